/*
 * Fills a day grid from a list of CarlenderData, where list position i is day i + 1. getView
 * reuses a recycled cell when one is given, labels the day, builds the reward text from the
 * entry's nType and shows the attendance mark only when strAttend is "Y". The adapter keeps the
 * caller's list itself rather than a copy, so the count and the cells follow that list.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirio.data.CarlenderData;
import com.brivirio.secretlove.R;

import java.util.List;

/**
 * GridView adapter of the attendance calendar: one cell per day with its reward and, once
 * attended, the attendance mark.
 */
public class CarlenderListAdapter extends BaseAdapter
{
    private List<CarlenderData> mlist;
    private LayoutInflater mInflater;

    public CarlenderListAdapter(Activity activity, List<CarlenderData> list)
    {
        mInflater = LayoutInflater.from(activity);
        mlist = list;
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
        // A cell is inflated only when there is no recycled one; a reused cell keeps its old texts
        // until each is set again below, which is why every field is rewritten on each call.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_carlender_day, parent, false);

        CarlenderData data = mlist.get(position);
        ((TextView) convertView.findViewById(R.id.tv_day)).setText((position + 1) + "일");

        String strReward;
        // Any nType other than the three named ones falls through to a coin-only label, while
        // ATTEND_CL gets two lines, nCoin above nLips.
        if (data.nType == CarlenderData.ATTEND_LIOS)
            strReward = "문자 " + data.nLips;
        else if (data.nType == CarlenderData.ATTEND_CL)
            strReward = "코인 " + data.nCoin + "\n문자 " + data.nLips;
        else if (data.nType == CarlenderData.ATTEND_RANDOM)
            strReward = "랜덤";
        else
            strReward = "코인 " + data.nCoin;
        ((TextView) convertView.findViewById(R.id.tv_reward)).setText(strReward);

        // INVISIBLE rather than GONE keeps the mark's space, so cells with and without attendance
        // lay out alike; any strAttend but "Y", null included, hides it.
        convertView.findViewById(R.id.tv_attend).setVisibility("Y".equals(data.strAttend) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
