/*
 * Shows a list of CoinUseData rows in the same item_coin_info layout as the charge history. The
 * list passed in is kept by reference; add() appends a further page and asks the list view to
 * redraw. Each row prefers strShowTitle and falls back to strTitle when it is null or empty, and
 * shows paid plus free amounts as one number.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirio.data.CoinUseData;
import com.brivirio.secretlove.R;

import java.util.List;

/**
 * ListView adapter of the coin use history: what was bought, the coins and lips spent, the kind of use and the date.
 */
public class CoinUseInfoListAdapter extends BaseAdapter
{
    private List<CoinUseData> mlist;
    private LayoutInflater mInflater;

    public CoinUseInfoListAdapter(Activity activity, List<CoinUseData> list)
    {
        mInflater = LayoutInflater.from(activity);
        mlist = list;
    }

    /**
     * Grows the caller's own list rather than a copy, then notifies so getCount and the rows pick
     * up the new entries.
     */
    public void add(List<CoinUseData> list)
    {
        mlist.addAll(list);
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
            convertView = mInflater.inflate(R.layout.item_coin_info, parent, false);

        // Example: strShowTitle "" with strTitle set shows strTitle; nLips 3 with nFreeLips 2
        // shows 5. The sums become strings before setText, since an int would be taken as a
        // resource id.
        CoinUseData data = mlist.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(data.strShowTitle) ? data.strTitle : data.strShowTitle);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(data.strDate);
        ((TextView) convertView.findViewById(R.id.tv_coin)).setText((data.nCoin + data.nFreeCoin) + "");
        ((TextView) convertView.findViewById(R.id.tv_lips)).setText((data.nLips + data.nFreeLips) + "");
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(data.strTypeName);
        return convertView;
    }
}
