/*
 * Lists SNS link options in a RecyclerView. Each item_freelink row shows an icon, a padded title
 * and subtitle, and either an off layout or an on layout chosen by the item's isSns flag. The
 * caller's list is kept by reference and edited in place by add, deleteItem, clear and setSns.
 * setSns changes one entry's flag and redraws just that row. A tap on a row's background reports
 * the position saved in its tag at the last bind to the registered listener.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.FreeLinkData;
import com.brivirio.secretlove.R;
import com.jijon.util.UUtil;

import java.util.List;

/*
SNS 연동 리스트 어댑터
 */
public class FreeLinkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FreeLinkData> mlist =  null;
    private LayoutInflater mInflater  = null;
    private OnItemClickListener mOnItemClickListener;
    private Context context;

    public FreeLinkListAdapter(Context pActivity, List<FreeLinkData> pList) {
        context = pActivity;
        mInflater = LayoutInflater.from(context);
        mlist = pList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freelink, null);
        return new FreelinkHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType yields 1 whenever the list exists, and a null list has no rows, so every
        // bind takes this branch.
        if (getItemViewType(position) == 1) {
            FreelinkHolder myHolder = (FreelinkHolder) holder;

            FreeLinkData item = mlist.get(position);
            // Rewritten on every bind so the holder's listener reports the row it currently shows.
            myHolder.lay_background.setTag(Integer.valueOf(position));
            FreeLinkData temp = mlist.get(position);

            // Title and subtitle are padded with one space on each side, so "Join" is shown as "
            // Join ".
            myHolder.tv_sns_title.setText(" " + temp.strTitle + " ");
            myHolder.tv_sns_subtitle.setText(" " + temp.strSubTitle + " ");
            myHolder.iv_sns_icon.setImageResource(temp.nResId);
            // Exactly one of lay_off and lay_on is visible: lay_on when isSns is true, lay_off
            // otherwise.
            myHolder.lay_off.setVisibility((temp.isSns) ? View.GONE : View.VISIBLE);
            myHolder.lay_on.setVisibility((temp.isSns) ? View.VISIBLE : View.GONE);
            // Every row shows the number 2 joined to the use_count_coin_title string, whatever the
            // item holds.
            myHolder.tv_face_on.setText("2"+UUtil.getString(context,R.string.use_count_coin_title));
        }
    }

    @Override
    public int getItemCount() {
        return null != mlist ? mlist.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (mlist != null) ? 1 : position;
    }

    public void add(List<FreeLinkData> pList) {
        mlist.addAll(pList);
        notifyDataSetChanged();
    }

    public void deleteItem(int pIndex) {
        mlist.remove(pIndex);
        notifyDataSetChanged();
    }

    public void clear() {
        mlist.clear();

        notifyDataSetChanged();
    }

    public void setSns(boolean pSns, int pIndex) {
        // Changes the shared data object itself, so the caller's list sees the new flag; pIndex
        // must lie within 0..size-1.
        mlist.get(pIndex).isSns = pSns;
        // Rebinding this one row swaps the on and off layouts.
        notifyItemChanged(pIndex);
    }

    public Object getItem(int pPosition) {
        return mlist.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

/*****************************************************************************/
    //리스트 데이터 리로드
    public void reload(List<FreeLinkData> pList) {
        mlist = pList;
        notifyDataSetChanged();
    }

/*****************************************************************************/
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

/*****************************************************************************/
    public class FreelinkHolder extends RecyclerView.ViewHolder {
        LinearLayout lay_background;
        ImageView iv_sns_icon;
        TextView tv_sns_title;
        TextView tv_sns_subtitle;
        TextView tv_face_on;
        RelativeLayout lay_off;
        LinearLayout lay_on;

        public FreelinkHolder(View pItem) {
            super(pItem);
            lay_background = (LinearLayout)pItem.findViewById(R.id.lay_background);
            iv_sns_icon = (ImageView)pItem.findViewById(R.id.iv_sns_icon);
            tv_sns_title = (TextView) pItem.findViewById(R.id.tv_sns_title);
            tv_sns_subtitle = (TextView) pItem.findViewById(R.id.tv_sns_subtitle);
            tv_face_on = (TextView) pItem.findViewById(R.id.tv_face_on);
            lay_off = (RelativeLayout) pItem.findViewById(R.id.lay_off);
            lay_on = (LinearLayout) pItem.findViewById(R.id.lay_on);

            // Set once per holder; it reads the Integer tag from the latest bind, and with no
            // listener set the tap is ignored.
            lay_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        int nIndex = (int)view.getTag();
                        mOnItemClickListener.onItemClick(nIndex);
                    }
                }
            });
        }
    }
}
