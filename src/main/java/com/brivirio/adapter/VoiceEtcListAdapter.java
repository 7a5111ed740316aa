/*
 * Binds VoiceEtcData items to RecyclerView rows that show a title, a lips count, a level-lock
 * label, a duration, a buy count and an adult marker. Each row shows one of two button layouts:
 * for type "S" items an on/off state found by comparing a stored preference with the item's file
 * name, and a play layout for other items. The lock overlay depends on shared state: nReadCid, set
 * through setReadData, is compared with each item's nLevel_cid. setCharge marks one item as
 * charged in the held list and rebinds only that row. Clicks on lay_touch and lay_button go to one
 * listener as type 0 or 1, with the position read from the view's tag.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.VoiceEtcData;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.util.List;

public class VoiceEtcListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VoiceEtcData> mlist = null;
    private LayoutInflater mInflater = null;
    private OnItemClickListener mOnItemClickListener;

    /**
     * nReadCid stays 0 until setReadData is called, so every uncharged item with a positive
     * nLevel_cid shows the lock until then.
     */
    private int nReadNo, nReadCid;
    private Activity activity;

    public VoiceEtcListAdapter(Activity activity, List<VoiceEtcData> list) {
        mInflater = LayoutInflater.from(activity);
        mlist = list;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params on the item layout's root element are not
        // applied.
        return new VoiceEtcHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_etc, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemViewType returns 1 whenever the list is non-null, so this branch runs for every
        // bound row.
        if (getItemViewType(position) == 1) {
            final VoiceEtcHolder h = (VoiceEtcHolder) holder;
            final VoiceEtcData data = mlist.get(position);

            h.lay_button.setTag(position);
            h.lay_touch.setTag(position);

            // All three button layouts are hidden first so a recycled holder drops the previous
            // row's state; the branches below then make one of them visible.
            h.lay_button_on.setVisibility(View.GONE);
            h.lay_button_off.setVisibility(View.GONE);
            h.lay_button_play.setVisibility(View.GONE);

            // strType must be non-null because equals is called on it.
            if (data.strType.equals("S")) {
                h.iv_play.setVisibility(View.VISIBLE);

                // The preference key is the pref_sms_alram string followed by nBid; its stored
                // value is compared with strFileName.
                String strUrl = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_sms_alram) + data.nBid);
                if (!TextUtils.isEmpty(strUrl)) {
                    // The on layout shows only when the stored value equals strFileName and the
                    // item is charged; a matching but uncharged item, a different value or an
                    // empty value all show the off layout.
                    if (strUrl.equals(data.strFileName)) {
                        if (data.isCharge) {
                            h.lay_button_on.setVisibility(View.VISIBLE);
                        } else {
                            h.lay_button_off.setVisibility(View.VISIBLE);
                        }
                    } else {
                        h.lay_button_off.setVisibility(View.VISIBLE);
                    }
                } else {
                    h.lay_button_off.setVisibility(View.VISIBLE);
                }
            } else {
                h.iv_play.setVisibility(View.GONE);
                h.lay_button_play.setVisibility(View.VISIBLE);
            }

            h.tv_lock.setText(UUtil.getString(activity, R.string.etc_lock, data.nLevel));
            if (data.isAdult) {
                h.iv_adult.setVisibility(View.VISIBLE);
            } else {
                h.iv_adult.setVisibility(View.GONE);
            }

            // Each number gets a fixed unit suffix through string concatenation.
            h.tv_play_sec.setText(data.nSec + "초");
            h.tv_payment_count.setText(data.nBuyCount + "건");

            // Charged items hide both the lips price and the lock; for an uncharged item with
            // nReadCid 2 and nLevel_cid 3, the lock shows, and with nLevel_cid 2 it is hidden.
            if (data.isCharge) {
                h.lay_lips.setVisibility(View.GONE);
                h.lay_lock.setVisibility(View.GONE);
            } else {
                h.lay_lips.setVisibility(View.VISIBLE);

                if (nReadCid < data.nLevel_cid) {
                    h.lay_lock.setVisibility(View.VISIBLE);
                } else {
                    h.lay_lock.setVisibility(View.GONE);
                }
            }

            h.tv_title.setText(data.strTitle);

            // Adding "" turns the int into a String; setText(int) would treat the number as a
            // string resource id.
            h.tv_lips.setText(data.nLips + "");
        }
    }

    @Override
    public int getItemCount() {
        if (mlist != null) {
            return mlist.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is null, getItemCount returns 0, so no position is requested in that case.
        if (mlist != null)
            return 1;
        else
            return position;
    }

    public class VoiceEtcHolder extends RecyclerView.ViewHolder {
        LinearLayout lay_button, lay_button_on, lay_button_off, lay_button_play, lay_lips;
        RelativeLayout lay_touch, lay_lock;
        TextView tv_title, tv_lips, tv_lock, tv_play_sec, tv_payment_count;
        ImageView iv_play, iv_adult;

        public VoiceEtcHolder(@NonNull View itemView) {
            super(itemView);
            lay_touch = itemView.findViewById(R.id.lay_touch);
            lay_lock = itemView.findViewById(R.id.lay_lock);
            lay_button = itemView.findViewById(R.id.lay_button);
            lay_button_on = itemView.findViewById(R.id.lay_button_on);
            lay_button_off = itemView.findViewById(R.id.lay_button_off);
            lay_button_play = itemView.findViewById(R.id.lay_button_play);
            lay_lips = itemView.findViewById(R.id.lay_lips);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_lips = itemView.findViewById(R.id.tv_lips);
            tv_lock = itemView.findViewById(R.id.tv_lock);
            tv_play_sec = itemView.findViewById(R.id.tv_play_sec);
            tv_payment_count = itemView.findViewById(R.id.tv_payment_count);
            iv_play = itemView.findViewById(R.id.iv_play);
            iv_adult = itemView.findViewById(R.id.iv_adult);

            // Both listeners are attached once per holder and read the position tag set in
            // onBindViewHolder, so a recycled holder reports its current row.
            lay_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nPos = (int) view.getTag();
                    mOnItemClickListener.onItemClick(1, nPos);
                }
            });

            lay_touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nPos = (int) view.getTag();
                    mOnItemClickListener.onItemClick(0, nPos);
                }
            });
        }
    }

    /**
     * Nothing is refreshed here; rows already bound keep their lock state until they are bound
     * again.
     */
    public void setReadData(int nNo, int nCid) {
        nReadNo = nNo;
        nReadCid = nCid;
    }

    public int getReadCid() {
        return nReadCid;
    }

    public void add(List<VoiceEtcData> test) {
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

    /**
     * getCount and getItem mirror getItemCount and list access for callers; RecyclerView itself
     * uses getItemCount.
     */
    public int getCount() {
        if (mlist != null) {
            return mlist.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A linear search keeps the first item whose nVeid matches. If there is no match, nothing
     * changes. A match at index 4 sets isCharge on that list entry and rebinds only row 4, which
     * then hides lips and lock.
     */
    public void setCharge(VoiceEtcData data) {
        int nIndex = -1;
        for (int i = 0; i < mlist.size(); i++) {
            if (data.nVeid == mlist.get(i).nVeid) {
                nIndex = i;
                break;
            }
        }

        if (nIndex > -1) {
            mlist.get(nIndex).isCharge = true;
            notifyItemChanged(nIndex);
        }

    }

    /**
     * Replaces the held reference, so setCharge, add and clear then work on the new list.
     */
    public void reload(List<VoiceEtcData> list) {
        mlist = list;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * type is 0 for a lay_touch click and 1 for a lay_button click; pos is the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int type, int pos);
    }
}
