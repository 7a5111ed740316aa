/*
 * Shows each string of its list as a row, colouring the row at index nPage with a highlight colour
 * and the others white. clear() and reload() work on the list passed in, so a full replacement
 * needs clear() then reload(). setPage() moves the highlight; -1, the start value, or any index
 * past the end highlights nothing.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirio.secretlove.R;

import java.util.ArrayList;

/**
 * ListView adapter of the viewer's transcript: one row per page of the chapter, the current page
 * highlighted.
 */
public class TextListAdapter extends BaseAdapter
{
    private ArrayList<String> mlist;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no row is highlighted until setPage is called.
     */
    private int nPage = -1;

    public TextListAdapter(Context context, ArrayList<String> list)
    {
        mInflater = LayoutInflater.from(context);
        mlist = list;
    }

    public void clear()
    {
        mlist.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces; without clear() first, the old rows stay ahead of the new
     * ones.
     */
    public void reload(ArrayList<String> list)
    {
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    public void setPage(int page)
    {
        nPage = page;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return mlist.size();
    }

    public Object getItem(int position)
    {
        return mlist.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_viewer_text, parent, false);

        TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
        tv_text.setText(mlist.get(position));
        // The colour is set both ways on every call, since a recycled row may still carry the
        // highlight from an earlier position.
        tv_text.setTextColor(position == nPage ? Color.parseColor("#FFD54F") : Color.WHITE);
        return convertView;
    }
}
