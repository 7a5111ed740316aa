/*
 * Displays collectible cards in a RecyclerView from a CardData list the caller keeps sharing. A
 * card whose strOpen is "Y" hides the iv_empty view and loads into iv_card, either from a remote
 * URL on low-load devices or from image bytes Util decrypts from the GACHA_PATH folder; any other
 * card shows iv_empty. Each bind tags the touch area with the row position, which the click
 * handler passes to the listener.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.CardData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CardData> mlist = null;
    private LayoutInflater mInflater = null;

    private RequestManager mGlide;
    private Activity activity;

    HashMap<String, Bitmap> map = new HashMap<>();

    public class CardHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay_touch;
        ImageView iv_empty;
        ImageView iv_card;

        public CardHolder(View itemView) {
            super(itemView);

            lay_touch = (RelativeLayout) itemView.findViewById(R.id.lay_touch);

            ViewGroup.LayoutParams LP = lay_touch.getLayoutParams();
            if (Util.isLowLoad()) {

                // Shrink the card to 70% on low-end devices
                int width = LP.width * 70 / 100;
                int height = LP.height * 70 / 100;

                // Integer math truncates, e.g. 301 by 400 becomes 210 by 280; the new params carry
                // only this width and height.
                RelativeLayout.LayoutParams chageVideo = new RelativeLayout.LayoutParams(width, height);

                lay_touch.setLayoutParams(chageVideo);

            }

            iv_empty = (ImageView) itemView.findViewById(R.id.iv_empty);

            iv_card = (ImageView) itemView.findViewById(R.id.iv_card);

            lay_touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position set in onBindViewHolder; the listener is called without a
                    // null check, so setOnItemClickListener must run before any card can be
                    // tapped.
                    int data = (int) v.getTag();
                    mOnItemClickListener.onItemClick(data);
                }
            });
        }
    }

    public CardListAdapter(Activity activity, RequestManager glide, List<CardData> list) {
        this.mInflater = LayoutInflater.from(activity);
        this.mGlide = glide;
        this.mlist = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        if (getItemViewType(position) == 1) {
            CardHolder holder = (CardHolder) mHolder;
            CardData data = mlist.get(position);

            holder.lay_touch.setTag(position);

            // iv_empty's tag is compared with strThumb to decide whether iv_card needs a new load;
            // an empty tag always forces one.
            String strTag = (String) holder.iv_empty.getTag();
            if (data.strOpen.equals("Y")) {

                boolean bLoad = false;

                if (TextUtils.isEmpty(strTag) || !holder.iv_empty.getTag().equals(data.strThumb))
                    bLoad = true;

                if (bLoad) {
                    holder.iv_empty.setVisibility(View.GONE);
                    // Low-load devices fetch strUrl plus strImage2 over the network, with no
                    // animation and a 30% size thumbnail shown first.
                    if (Util.isLowLoad()) {
                        mGlide
                                .load(data.strUrl + data.strImage2)
                                .dontAnimate()
                                .thumbnail(0.3f)
                                .into(holder.iv_card);
                    } else {

                        // Other devices decrypt strImage from the gacha folder into bytes and load
                        // those with both memory and disk caching off, so Glide keeps no cached
                        // copy of the decrypted image.
                        byte[] decrypt = Util.getDecryptionImageData(UDefine.GACHA_PATH(activity), data.strImage);
                        mGlide
                                .load(decrypt)
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .thumbnail(0.3f)
                                .into(holder.iv_card);
                    }

                    holder.iv_empty.setTag(data.strImage);
                }


            } else {
                // Cards whose strOpen is not "Y" show the iv_empty view instead.
                holder.iv_empty.setVisibility(View.VISIBLE);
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

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when earlier items are added or
        // removed.
        return position;
    }

    /**
     * add, deleteItem and clear change the caller's list in place, so it must be non-null; reload
     * swaps the reference instead.
     */
    public void add(List<CardData> list) {
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        mlist.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mlist.clear();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    public void reload(List<CardData> list) {
        this.mlist = list;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
