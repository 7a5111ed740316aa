/*
 * Shows a list of CoinChargeData rows in the item_coin_info layout, which it shares with the coin
 * use list. The caller's list is held by reference; add() appends a further page to it and tells
 * the list view to redraw. Each row sums the paid and free amounts into one number, so the row
 * does not tell them apart.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirio.data.CoinChargeData;
import com.brivirio.secretlove.R;

import java.util.List;

/**
 * ListView adapter of the coin charge history: the product, the coins and lips charged, the store and the date.
 */
public class CoinChargeInfoListAdapter extends BaseAdapter
{
    private List<CoinChargeData> mlist;
    private LayoutInflater mInflater;

    public CoinChargeInfoListAdapter(Activity activity, List<CoinChargeData> list)
    {
        mInflater = LayoutInflater.from(activity);
        mlist = list;
    }

    /**
     * Appends to the same list the constructor received, so the caller's list grows too; a null
     * argument throws from addAll.
     */
    public void add(List<CoinChargeData> list)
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

        // Example: nCoin 100 with nFreeCoin 20 shows 120; the empty-string concatenation turns the
        // int sum into text, because setText with an int would be read as a resource id.
        CoinChargeData data = mlist.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.strTitle);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(data.strDate);
        ((TextView) convertView.findViewById(R.id.tv_coin)).setText((data.nCoin + data.nFreeCoin) + "");
        ((TextView) convertView.findViewById(R.id.tv_lips)).setText((data.nLips + data.nFreeLips) + "");
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(data.strStoreCodeName);
        return convertView;
    }
}
