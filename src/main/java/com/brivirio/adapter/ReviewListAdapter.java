/*
 * Binds ReviewData items to ListView rows from item_review. Each row holds a left and a right
 * layout, and only one of them is shown, chosen by the item's nPosition. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag, fills in the visible side's nickname, date
 * and text, and loads that side's image with Glide from the setUrl prefix followed by strImage.
 * add, deleteItem, clear and reload change the list and redraw it with notifyDataSetChanged.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.ReviewData;
import com.brivirio.secretlove.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class ReviewListAdapter extends BaseAdapter
{
    private Activity activity;
    private RequestManager mGlide;
    private String IMAGE_URL = "";
    private List<ReviewData> mlist = null;
    private LayoutInflater mInflater = null;

    /**
     * When act is null no field is set, so mlist stays null and getCount reports 0 rows.
     */
    public ReviewListAdapter(Activity act, RequestManager glide, List<ReviewData> list)
    {
        if (act != null)
        {
            activity = act;
            mGlide = glide;
            mInflater = LayoutInflater.from(activity);
            mlist = list;
        }
    }

    public void init(int position)
    {
    }

    /**
     * The prefix is read at bind time, so rows bound after this call use the new value, while rows
     * already on screen keep their images until they rebind.
     */
    public void setUrl(String strUrl)
    {
        IMAGE_URL = strUrl;
    }

    public void add(List<ReviewData> list)
    {
        // A null list is ignored, and a non-null one is appended to the list given to the
        // constructor, which must itself be non-null.
        if (null != list)
        {
            mlist.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(int position)
    {
        mlist.remove(position);
        notifyDataSetChanged();
    }

    public void clear()
    {
        mlist.clear();
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return null != mlist ? mlist.size() : 0;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public Object getItem(int position)
    {
        return mlist.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means ListView has no row to recycle, so the layout is inflated and
        // its views are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_review, null);

            holder = new ViewHolder();
            holder.lay_left = (RelativeLayout) convertView.findViewById(R.id.lay_left);
            holder.lay_right = (RelativeLayout) convertView.findViewById(R.id.lay_right);
            holder.tv_nick_left = (TextView) convertView.findViewById(R.id.tv_nick_left);
            holder.tv_nick_right = (TextView) convertView.findViewById(R.id.tv_nick_right);
            holder.tv_date_left = (TextView) convertView.findViewById(R.id.tv_date_left);
            holder.tv_date_right = (TextView) convertView.findViewById(R.id.tv_date_right);
            holder.tv_review_left = (TextView) convertView.findViewById(R.id.tv_review_left);
            holder.tv_review_right = (TextView) convertView.findViewById(R.id.tv_review_right);
            holder.iv_cter_left = (ImageView) convertView.findViewById(R.id.iv_cter_left);
            holder.iv_cter_right = (ImageView) convertView.findViewById(R.id.iv_cter_right);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReviewData data = mlist.get(position);

        // nPosition 0 uses the left side and any other value uses the right side. The unused side
        // is hidden explicitly because a recycled row may have shown it.
        if (data.nPosition == 0)
        {
            holder.lay_right.setVisibility(View.GONE);
            holder.lay_left.setVisibility(View.VISIBLE);

            holder.tv_nick_left.setText(data.strNick);
            holder.tv_date_left.setText(data.strDate);
            holder.tv_review_left.setText(data.strText);

            if (TextUtils.isEmpty(data.strImage))
            {
                // Glide.clear cancels any request still bound to this view from the row's earlier
                // item, so a late result cannot replace the placeholder.
                Glide.clear(holder.iv_cter_left);
                holder.iv_cter_left.setImageResource(R.drawable.no_thumbnail);
            }
            else
            {
                mGlide.load(IMAGE_URL + data.strImage).into(holder.iv_cter_left);
            }
        }
        else
        {
            holder.lay_left.setVisibility(View.GONE);
            holder.lay_right.setVisibility(View.VISIBLE);

            holder.tv_nick_right.setText(data.strNick);
            holder.tv_date_right.setText(data.strDate);
            holder.tv_review_right.setText(data.strText);

            if (TextUtils.isEmpty(data.strImage))
            {
                Glide.clear(holder.iv_cter_right);
                // On the right side, an item with nPosition 2 and no image shows the app icon, and
                // any other value shows no_thumbnail.
                if (data.nPosition == 2)
                {
                    holder.iv_cter_right.setImageResource(R.mipmap.icon);
                }
                else
                {
                    holder.iv_cter_right.setImageResource(R.drawable.no_thumbnail);
                }
            }
            else
            {
                mGlide.load(IMAGE_URL + data.strImage).into(holder.iv_cter_right);
            }
        }

        return convertView;
    }

    public void reload(List<ReviewData> list)
    {
        // Replaces the list reference, so later add, deleteItem and clear calls act on the new
        // list.
        mlist = list;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        RelativeLayout lay_left;
        RelativeLayout lay_right;
        TextView tv_nick_left;
        TextView tv_nick_right;
        TextView tv_date_left;
        TextView tv_date_right;
        TextView tv_review_left;
        TextView tv_review_right;
        ImageView iv_cter_left;
        ImageView iv_cter_right;
    }
}
