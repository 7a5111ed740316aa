/*
 * Binds CardData items into square grid cells for a RecyclerView. Each cell shows a thumbnail, a
 * level badge loaded from the assets, a voice icon, a "not opened" overlay and a new badge.
 * setWidth fixes the cell side once, before binding. Binding keeps the last thumbnail URL in a
 * view tag and skips reloading images when a recycled cell already shows the same card. Taps
 * report the cell position through OnItemClickListener. add, deleteItem and clear change the list
 * in place, reload replaces it, and each of them triggers a full refresh.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.CardData;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class AllCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list reference, so add, deleteItem and clear also change the caller's
     * list.
     */
    private List<CardData> mlist = null;
    private LayoutInflater mInflater = null;
    private RequestManager mGlide;
    public interface OnItemClickListener {
        /**
         * In this adapter the holder always passes 1 and 0 as the first two arguments, with the
         * tapped position last.
         */
        public void onItemClick(int second, int first, int nPos);
    }

    private Activity activity;
    /**
     * Stays 0 until setWidth runs; it is used as both the width and the height of each cell.
     */
    private int nGvWidth;

    public AllCardListAdapter(Activity context, RequestManager glide, List<CardData> list) {
        mInflater = LayoutInflater.from(context);
        mGlide = glide;

        mlist = list;

        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AllCardHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_allcard, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // getItemViewType returns 1 whenever the list is non-null, so every bound row goes through
        // this branch.
        if (getItemViewType(position) == 1) {
            AllCardHolder holder = (AllCardHolder) baseHolder;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nGvWidth, this.nGvWidth);
            holder.lay_background.setLayoutParams(layoutParams);

            CardData article_data = mlist.get(position);


            // The position is stored on the card view so the click listener can read it at tap
            // time.
            holder.lay_card.setTag(position);
            boolean nSetImage = true;
            // lay_background's tag holds the URL of the thumbnail already loaded. A match skips
            // both the thumbnail load and the level badge load.
            if (!TextUtils.isEmpty((String) holder.lay_background.getTag())) {
                if (holder.lay_background.getTag().equals(article_data.strThumb)) {
                    nSetImage = false;
                }
            }


            if (TextUtils.isEmpty(article_data.strSound)) {
                holder.iv_voice.setVisibility(View.GONE);
            } else {
                holder.iv_voice.setVisibility(View.VISIBLE);
            }


            if (nSetImage) {

                mGlide.load(article_data.strThumb).dontAnimate().error(R.drawable.noimage).into(holder.iv_card);
                holder.lay_background.setTag(article_data.strThumb);

                String strLevel;
                // Levels 1 to 3 each have their own badge; any other value, such as 0 or 5, gets
                // the level 4 badge.
                if (article_data.nLevel == 1) {
                    strLevel = "file:///android_asset/" + "gacha_level_1.png";
                } else if (article_data.nLevel == 2) {
                    strLevel = "file:///android_asset/" + "gacha_level_2.png";
                } else if (article_data.nLevel == 3) {
                    strLevel = "file:///android_asset/" + "gacha_level_3.png";
                } else {
                    strLevel = "file:///android_asset/" + "gacha_level_4.png";
                }

                mGlide.load(strLevel).dontAnimate().into(holder.iv_level);
            }

            // strOpen and strNew have equals called on them directly, so they must not be null.
            if (article_data.strOpen.equals("Y")) {
                holder.iv_empty.setVisibility(View.GONE);
            } else {
                holder.iv_empty.setVisibility(View.VISIBLE);
            }

            if (article_data.strNew.equals("Y")) {
                holder.iv_new.setVisibility(View.VISIBLE);
            } else {
                holder.iv_new.setVisibility(View.GONE);
            }



        }
    }

    @Override
    public int getItemCount() {
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mlist != null ? 1 : position;
    }

    public void add(List<CardData> list) {
        mlist.addAll(list);
        notifyDataSetChanged();

    }

    public void deleteItem(int nIndex) {
        mlist.remove(nIndex);
        notifyDataSetChanged();
    }

    public void clear() {
        mlist.clear();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only takes effect while nGvWidth is below 1, so later calls are ignored. With integer
     * division a 1080 px width gives 154 px cells, or 135 px when Util.isLowLoad() is true. Any
     * width under 7 yields 0, which lets the next call compute again.
     */
    public void setWidth(int nWidth) {
        if (this.nGvWidth < 1) {
            this.nGvWidth = nWidth / (Util.isLowLoad() ? 8 : 7);
        }


    }

    /**
     * Replaces the list reference instead of copying, so later add/deleteItem/clear calls change
     * postList.
     */
    public void reload(List<CardData> postList) {
        this.mlist = postList;

        notifyDataSetChanged();
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }



    public class AllCardHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay_background;
        RelativeLayout lay_card;
        ImageView iv_card;
        ImageView iv_empty;
        ImageView iv_level;
        ImageView iv_voice;
        ImageView iv_new;
        public AllCardHolder(View v) {
            super(v);
            lay_background = (RelativeLayout) v.findViewById(R.id.lay_background);
            lay_card = (RelativeLayout) v.findViewById(R.id.lay_card);
            // Attached once per holder. It reads the position from the tag at tap time, so it
            // stays correct after the holder is rebound to another row.
            lay_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        int nPos = (int) v.getTag();
                        mOnItemClickListener.onItemClick(1, 0, nPos);
                    }

                }

            });


            iv_empty = (ImageView) v.findViewById(R.id.iv_empty);
            // The overlay image is loaded once when the holder is created and is never reloaded
            // during binding.
            mGlide.load("file:///android_asset/" + "gacha_noimage.png").dontAnimate().into(iv_empty);

            iv_card = (ImageView) v.findViewById(R.id.iv_card);
            iv_level = (ImageView) v.findViewById(R.id.iv_level);
            iv_voice = (ImageView) v.findViewById(R.id.iv_voice);
            iv_new = (ImageView) v.findViewById(R.id.iv_new);
        }
    }


}
