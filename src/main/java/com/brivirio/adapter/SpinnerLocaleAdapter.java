/*
 * Feeds LocaleData items to a spinner, showing each item's locale text and a flag image taken from
 * its resource id. getView builds the collapsed view from item_spinner_dropdown and inflates it
 * anew on every call. getDropDownView builds the open-list rows from item_spinner and reuses them
 * through a ViewHolder, showing a top marker only on the first row and a bottom marker only on the
 * last. A flag that cannot be set is hidden.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirio.data.LocaleData;
import com.brivirio.secretlove.R;

import java.util.List;

public class SpinnerLocaleAdapter extends BaseAdapter {
    private List<LocaleData> mlist = null;
    private LayoutInflater mInflater = null;
    private Context mContext;
    private int nType, nMessageCount;

    public SpinnerLocaleAdapter(Context context, List<LocaleData> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mlist = list;
    }

    public void add(List<LocaleData> test) {
        mlist.addAll(test);
        notifyDataSetChanged();
    }

    public void deleteItem(int nPos) {
        mlist.remove(nPos);
        notifyDataSetChanged();
    }

    public void clear() {
        mlist.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mlist != null) {
            return mlist.size();
        } else {
            return 0;
        }
    }

    public void init(int type) {

    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new view; a flag hidden here cannot
        // carry over to another item.
        View v = mInflater.inflate(R.layout.item_spinner_dropdown, null);

        final LocaleData data = mlist.get(position);
        ImageView iv_locale_flag = v.findViewById(R.id.iv_flag);
        TextView tv_locale = v.findViewById(R.id.tv_flag);
        tv_locale.setText(data.strLocale);
        try {
            // A negative nResID hides the flag; a non-negative id that setImageResource rejects
            // (for example, with Resources.NotFoundException) is caught and hidden too.
            if (data.nResID > -1) {
                iv_locale_flag.setImageResource(data.nResID);
            } else {
                iv_locale_flag.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            iv_locale_flag.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the layout's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_spinner, null);
            holder = new ViewHolder();
            holder.iv_locale_flag = convertView.findViewById(R.id.iv_flag);
            holder.iv_top = convertView.findViewById(R.id.iv_top);
            holder.iv_bottom = convertView.findViewById(R.id.iv_bottom);

            holder.tv_locale = convertView.findViewById(R.id.tv_flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LocaleData data = mlist.get(position);

        holder.tv_locale.setText(data.strLocale);

        // The first-row case is checked first, so a one-item list shows only the top marker; with
        // three items, index 1 shows neither marker and index 2 shows the bottom one.
        if (position == 0) {
            holder.iv_top.setVisibility(View.VISIBLE);
            holder.iv_bottom.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            holder.iv_top.setVisibility(View.GONE);
            holder.iv_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.iv_top.setVisibility(View.GONE);
            holder.iv_bottom.setVisibility(View.GONE);
        }

        try {
            // There is no nResID > -1 check here; any exception from setImageResource hides the
            // flag.
            holder.iv_locale_flag.setImageResource(data.nResID);
        } catch (Exception e) {
            holder.iv_locale_flag.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Replaces the held reference, so getCount and the last-row check in getDropDownView then use
     * the new list's size.
     */
    public void reload(List<LocaleData> list) {
        mlist = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView iv_locale_flag, iv_top, iv_bottom;
        TextView tv_locale;
    }
}
