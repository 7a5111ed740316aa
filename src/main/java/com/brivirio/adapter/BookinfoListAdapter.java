/*
 * Shows a numbered list of books in a RecyclerView, one item_books row per BookInfoData, using the
 * list the caller passes in without copying it. Binding turns each book's "Y" string flags into
 * badge visibility, draws an event icon beside the title, loads a rounded thumbnail through the
 * supplied Glide RequestManager, and spells the 1-based rank with digit images. Each bind stores
 * the row position as a tag on the row and play views, and their click handlers read that tag back
 * to report taps to the listener set by setOnItemClickListener. add, deleteItem and clear change
 * the shared list in place, while reload swaps in a new one.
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

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.BookInfoData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.util.UUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BookinfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's own list, so add, deleteItem and clear also change it for the caller;
     * it must be non-null before those are called, though getItemCount treats null as empty.
     */
    private List<BookInfoData> mlist = null;
    private LayoutInflater mInflater = null;
    private RequestManager mGlide;
    private Activity activity;

    /**
     * The two click handlers are attached once per holder and still report the right row after
     * recycling, because they read the position from the view tags that onBindViewHolder rewrites
     * on every bind.
     */
    public class BookInfoHolder extends RecyclerView.ViewHolder {
        LinearLayout lay_item;
        ImageView iv_num0;
        ImageView iv_num1;
        ImageView iv_num2;
        ImageView iv_play, iv_thumb;
        ImageView iv_us, iv_jp, iv_cn;
        TextView tv_genre;
        TextView tv_end, tv_new, tv_up;
        TextView tv_title, tv_name, tv_age, tv_job, tv_subscriber;
        RelativeLayout lay_season;
        TextView tv_season;

        public BookInfoHolder(View itemView) {
            super(itemView);
            lay_item = (LinearLayout) itemView.findViewById(R.id.lay_item);
            lay_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        // The tag is the position set in onBindViewHolder; action 1 with type 0
                        // reports a tap on the whole row.
                        int data = (int) v.getTag();
                        mOnItemClickListener.onItemClick(1, 0, data);
                    }
                }
            });

            iv_num0 = (ImageView) itemView.findViewById(R.id.iv_num0);
            iv_num1 = (ImageView) itemView.findViewById(R.id.iv_num1);
            iv_num2 = (ImageView) itemView.findViewById(R.id.iv_num2);

            iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
            iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        int data = (int) v.getTag();
                        // Same position tag, but type 1 marks a tap on the play button, which is
                        // visible only for books with a non-empty strSound.
                        mOnItemClickListener.onItemClick(1, 1, data);
                    }
                }
            });

            tv_genre = (TextView) itemView.findViewById(R.id.tv_genre);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            tv_job = (TextView) itemView.findViewById(R.id.tv_job);
            tv_end = (TextView) itemView.findViewById(R.id.tv_end);
            tv_new = (TextView) itemView.findViewById(R.id.tv_new);
            tv_up = (TextView) itemView.findViewById(R.id.tv_up);
            tv_subscriber = (TextView) itemView.findViewById(R.id.tv_subscriber);

            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);

            iv_us = (ImageView) itemView.findViewById(R.id.iv_icon_us);
            iv_jp = (ImageView) itemView.findViewById(R.id.iv_icon_jp);
            iv_cn = (ImageView) itemView.findViewById(R.id.iv_icon_cn);

            lay_season = (RelativeLayout) itemView.findViewById(R.id.lay_season);
            tv_season = (TextView) itemView.findViewById(R.id.tv_season);

        }
    }


    public BookinfoListAdapter(Activity activity, RequestManager glide, List<BookInfoData> list) {
        this.mInflater = LayoutInflater.from(activity);
        this.mGlide = glide;
        this.activity = activity;
        this.mlist = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookInfoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {

        if (getItemViewType(position) == 1) {
            BookInfoHolder holder = (BookInfoHolder) mHolder;

            BookInfoData data = mlist.get(position);

            // Tags are rewritten on each bind so a recycled holder reports its new position rather
            // than an earlier one.
            holder.lay_item.setTag(position);
            holder.iv_play.setTag(position);

            if (TextUtils.isEmpty(data.strSound))
                holder.iv_play.setVisibility(View.GONE);
            else
                holder.iv_play.setVisibility(View.VISIBLE);

            // equals is called on each flag field, so these strings must be non-null; any value
            // other than "Y" hides the view, which also resets a recycled row.
            if (data.strEnding.equals("Y"))
                holder.tv_end.setVisibility(View.VISIBLE);
            else
                holder.tv_end.setVisibility(View.GONE);

            if (data.strNew.equals("Y"))
                holder.tv_new.setVisibility(View.VISIBLE);
            else
                holder.tv_new.setVisibility(View.GONE);

            if (data.strUp.equals("Y"))
                holder.tv_up.setVisibility(View.VISIBLE);
            else
                holder.tv_up.setVisibility(View.GONE);

            if (data.strUS.equals("Y"))
                holder.iv_us.setVisibility(View.VISIBLE);
            else
                holder.iv_us.setVisibility(View.GONE);

            if (data.strJP.equals("Y"))
                holder.iv_jp.setVisibility(View.VISIBLE);
            else
                holder.iv_jp.setVisibility(View.GONE);

            if (data.strCN.equals("Y"))
                holder.iv_cn.setVisibility(View.VISIBLE);
            else
                holder.iv_cn.setVisibility(View.GONE);

            // A season id above zero shows the season label, e.g. nSeasonNo 2 gives "SEASON 2";
            // otherwise the label is hidden so a reused row drops an old season.
            if (data.nSeasonId > 0) {
                holder.lay_season.setVisibility(View.VISIBLE);
                holder.tv_season.setText("SEASON " + data.nSeasonNo);
            } else {
                holder.lay_season.setVisibility(View.GONE);
            }

            holder.tv_subscriber.setText(UUtil.getString(activity, R.string.display_subscriber, UUtil.getMoney(data.nSubScriber)));
            holder.tv_title.setText(data.strTitle);
            holder.tv_genre.setText(data.strGenreName);

            // Types 1 and 3 both put the free icon left of the title and 2 the half icon; any
            // other type clears the icon, which matters because holders are reused.
            int nEvent = MyApplication.getInstance().getEventType(data.strEventType);
            switch (nEvent) {
                case 1:
                    holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free, 0, 0, 0);
                    break;
                case 2:
                    holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.half, 0, 0, 0);
                    break;
                case 3:
                    holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free, 0, 0, 0);
                    break;
                default:
                    holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }

            // The thumbnail URL is cached in tv_name's tag to skip reloading the same image
            boolean bLoad = true;
            // With a thumbnail URL, the load is skipped only when tv_name's tag already holds that
            // exact URL, meaning this holder already requested the same image.
            if (!TextUtils.isEmpty(data.strThumb)) {
                if (!TextUtils.isEmpty((String) holder.tv_name.getTag()) && holder.tv_name.getTag().equals(data.strThumb))
                    bLoad = false;
                if (bLoad) {
                    // Corners are rounded with radius 25, noimage is shown if loading fails, and
                    // crossFade(0) swaps the image in without a visible fade.
                    mGlide.load(data.strThumb).skipMemoryCache(false).error(R.drawable.noimage).crossFade(0)
                            .bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 25, 0))
                            .into(holder.iv_thumb);
                    holder.tv_name.setTag(data.strThumb);
                }
            } else {
                // No thumbnail: cancel any pending Glide request, empty the image and drop the
                // cached URL, so a recycled row shows nothing and a later URL is not wrongly
                // skipped.
                Glide.clear(holder.iv_thumb);
                holder.iv_thumb.setImageDrawable(null);
                holder.tv_name.setTag(null);
            }

            holder.tv_name.setText(UUtil.getString(activity, R.string.bookinfo_name, data.strCterName));
            holder.tv_age.setText(UUtil.getString(activity, R.string.bookinfo_age, data.strCterAge) + UUtil.getString(activity, R.string.display_age));
            holder.tv_job.setText(UUtil.getString(activity, R.string.bookinfo_job, data.strJob));

            // The rank is position plus one, drawn from "num_" digit drawables with iv_num0 as
            // ones, iv_num1 as tens and iv_num2 as hundreds; e.g. position 124 gives 125, so
            // iv_num0 shows num_5, iv_num1 num_2 (125 / 10 % 10) and iv_num2 num_1.
            int number = position + 1;

            // A single digit uses only iv_num0, e.g. position 0 shows num_1, and the other two
            // views are hidden for reused rows.
            if (number < 10) {
                holder.iv_num0.setImageResource(UUtil.getResId("num_" + number, R.drawable.class));
                holder.iv_num1.setVisibility(View.GONE);
                holder.iv_num2.setVisibility(View.GONE);
            } else if (number < 100) {
                // Two digits, e.g. 42: iv_num0 gets num_2, iv_num1 gets num_4, and iv_num2 is
                // hidden.
                holder.iv_num1.setVisibility(View.VISIBLE);
                holder.iv_num2.setVisibility(View.GONE);
                holder.iv_num0.setImageResource(UUtil.getResId("num_" + number % 10, R.drawable.class));
                holder.iv_num1.setImageResource(UUtil.getResId("num_" + number / 10, R.drawable.class));
            } else {
                holder.iv_num1.setVisibility(View.VISIBLE);
                holder.iv_num2.setVisibility(View.VISIBLE);
                holder.iv_num0.setImageResource(UUtil.getResId("num_" + number % 10, R.drawable.class));
                holder.iv_num1.setImageResource(UUtil.getResId("num_" + number / 10 % 10, R.drawable.class));
                holder.iv_num2.setImageResource(UUtil.getResId("num_" + number / 100, R.drawable.class));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Yields 1 whenever a list exists, and onBindViewHolder binds only that type.
        return mlist != null ? 1 : position;
    }

    public void add(List<BookInfoData> list) {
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

    /**
     * Replaces the reference without copying, so later add, deleteItem and clear act on this new
     * list.
     */
    public void reload(List<BookInfoData> list) {
        this.mlist = list;
        notifyDataSetChanged();
    }

    /**
     * This adapter always passes action 1; type is 0 for a row tap and 1 for the play button, and
     * position is the row index from the view tag.
     */
    public interface OnItemClickListener {
        public void onItemClick(int action, int type, int position);
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
