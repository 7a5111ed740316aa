/*
 * Binds free-charge options to a RecyclerView, one item_freecharge row per entry with background,
 * icon and title, plus a point badge only on entries whose strCode is "ADS". The caller's list is
 * held by reference. add, deleteItem and clear edit it in place and redraw everything. setAdsPoint
 * finds the first ADS entry, stores the new point value on it and redraws only that row. Each
 * holder wires its own click listener, which reports the position saved in the background view's
 * tag at the last bind.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.FreeChargeData;
import com.brivirio.secretlove.R;
import com.jijon.util.UUtil;

import java.util.List;

/*
무료 충전소 리스트 어댑터
 */
public class FreeChargeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FreeChargeData> mlist =  null;
    private LayoutInflater mInflater  = null;
    private OnItemClickListener mOnItemClickListener;
    private Context context;

    public FreeChargeListAdapter(Context pActivity, List<FreeChargeData> pList) {
        context = pActivity;
        mInflater = LayoutInflater.from(context);
        mlist = pList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freecharge, null);
        return new FreeChargeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType yields 1 whenever the list exists, and a null list has no rows to bind,
        // so every bind takes this branch.
        if (getItemViewType(position) == 1) {
            FreeChargeHolder myHolder = (FreeChargeHolder)holder;

            FreeChargeData item = mlist.get(position);
            // Position saved for the holder's click listener and rewritten on each bind, so a
            // recycled holder reports its current row.
            myHolder.lay_background.setTag(Integer.valueOf(position));
            FreeChargeData temp = mlist.get(position);
            myHolder.lay_background.setBackgroundResource(temp.nBgResId);
            myHolder.tv_free_text.setText(temp.strTitle);
            myHolder.iv_free_icon.setImageResource(temp.nResId);
            // ADS entries get right padding on the icon and a visible badge, for example nPoint 50
            // shows " +50 ". Other entries get top padding and a hidden badge. Because setPadding
            // sets all four sides, a recycled holder drops the other case's padding.
            if (temp.strCode.equals("ADS")) {
                myHolder.iv_free_icon.setPadding(0, 0, UUtil.getDptoPx(context, 5), 0);
                myHolder.tv_point.setVisibility(View.VISIBLE);
                myHolder.tv_point.setText(" +" + temp.nPoint + " ");
            }
            else {
                myHolder.iv_free_icon.setPadding(0, UUtil.getDptoPx(context, 5), 0, 0);
                myHolder.tv_point.setVisibility(View.GONE);
            }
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

    /**
     * 무료충전소 광고 포인트
     */
    public void setAdsPoint(int nPoint) {
        // Linear scan that stops at the first ADS entry, so any later ADS entries keep their old
        // points; with none found, nothing changes and no redraw is asked for.
        int nIndex = -1;
        for (int i = 0; i < mlist.size(); ++i) {
            FreeChargeData item = mlist.get(i);
            if (item.strCode.equals("ADS")) {
                nIndex = i;
                break;
            }
        }
        if (nIndex > -1) {
            mlist.get(nIndex).nPoint = nPoint;
            // Only this row is rebound, which rewrites the badge text.
            notifyItemChanged(nIndex);
        }
    }

    public void add(List<FreeChargeData> pList) {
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

    public Object getItem(int pPosition) {
        return mlist.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // Ids equal positions, so an id does not follow its item when earlier items are removed.
        return pPosition;
    }

/*****************************************************************************/
    //리스트 데이터 리로드
    public void reload(List<FreeChargeData> pList) {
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
    public class FreeChargeHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay_background;
        ImageView iv_free_icon;
        TextView tv_free_text;
        TextView tv_point;

        public FreeChargeHolder(View pItem) {
            super(pItem);
            lay_background = (RelativeLayout)pItem.findViewById(R.id.lay_background);
            iv_free_icon = (ImageView)pItem.findViewById(R.id.iv_free_icon);
            tv_free_text = (TextView) pItem.findViewById(R.id.tv_free_text);
            tv_point = (TextView) pItem.findViewById(R.id.tv_point);
            // Badge starts hidden; onBindViewHolder shows it again for ADS entries.
            tv_point.setVisibility(View.GONE);
            lay_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Reads the Integer tag written in onBindViewHolder; with no listener set,
                        // the tap is ignored.
                        int nIndex = (int)view.getTag();
                        mOnItemClickListener.onItemClick(nIndex);
                    }
                }
            });
        }
    }
}
