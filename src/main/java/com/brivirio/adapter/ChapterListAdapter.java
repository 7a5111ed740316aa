/*
 * Backs a ListView of a book's chapters with one item_chapter row per ChapterData, reusing row
 * views through a ViewHolder kept in the view tag. Each row shows its 1-based number and title, a
 * rating icon left of the title, a coin icon right of it when the chapter has a coin price and
 * nReadCoin is 0, and a CV marker. The chapter saved by the hosting BookDetailActivity, fetched by
 * setChapterID, is highlighted and read chapters are dimmed; until setChapterID runs the saved id
 * stays 0 and every title is white.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.activity.BookDetailActivity;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.ChapterData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.jijon.util.UUtil;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
    private List<ChapterData> mlist = null;
    private LayoutInflater mInflater = null;
    private Activity activity;
    private BookInfoData mBookInfoData;

    public ChapterListAdapter(Activity ctx, List<ChapterData> list, BookInfoData bookInfoData) {
        mInflater = LayoutInflater.from(ctx);
        this.activity = ctx;
        this.mlist = list;
        this.mBookInfoData = bookInfoData;
    }

    static class ViewHolder {
        RelativeLayout lay_number;
        TextView tv_number, tv_title;
        ImageView iv_cv;
    }

    /**
     * Saved chapter id; 0 means none, which turns off both the highlight and the read dimming in
     * getView.
     */
    private int nChapterID;

    public void init(int action) {

    }

    /**
     * Casts the activity, so the adapter must be created with a BookDetailActivity; nChapterID
     * changes only here, so this must be called before notifyDataSetChanged for the highlight to
     * move.
     */
    public void setChapterID() {
        nChapterID = UUtil.getInteger(((BookDetailActivity) activity).strSaveChapterID);
    }

    public void add(List<ChapterData> chapterDatas) {
        mlist.addAll(chapterDatas);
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

    @Override
    public int getCount() {
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when the ListView has none to recycle; its views are looked up
        // once and kept in the view's tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_chapter, null);
            ChapterListAdapter.ViewHolder viewHolder = new ChapterListAdapter.ViewHolder();

            viewHolder.lay_number = (RelativeLayout) view.findViewById(R.id.lay_number);
            viewHolder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.iv_cv = (ImageView) view.findViewById(R.id.iv_cv);

            view.setTag(viewHolder);
        }

        ChapterListAdapter.ViewHolder holder = (ChapterListAdapter.ViewHolder) view.getTag();
        ChapterData data = mlist.get(i);

        holder.tv_number.setText("" + (i + 1));
        holder.tv_title.setText(data.strTitle);

        int nDrawableID = 0;
        int nRatingID = 0;
        // The right-hand coin icon appears only for chapters with nCoin above 0 and nReadCoin of
        // 0; otherwise nDrawableID stays 0 and no icon is drawn.
        if (data.nCoin > 0) {

            if (data.nReadCoin == 0) {
                // Episodes inside the book's event range show the event's coin icon
                if (mBookInfoData != null && mBookInfoData.nEventStartEp <= (i + 1) && mBookInfoData.nEventEndEp >= (i + 1)) {
                    // The range includes both ends: with episodes 1 to 5, the third row (i = 2,
                    // episode 3) takes the event icon. Types 1 and 3 give coin_free, 2 gives half,
                    // and any other type falls back to the plain coin.
                    int nEvent = MyApplication.getInstance().getEventType(mBookInfoData.strEventType);
                    switch (nEvent) {
                        case 1:
                            nDrawableID = R.drawable.coin_free;
                            break;
                        case 2:
                            nDrawableID = R.drawable.half;
                            break;
                        case 3:
                            nDrawableID = R.drawable.coin_free;
                            break;
                        default:
                            nDrawableID = R.drawable.tic_coin;
                            break;
                    }
                } else {
                    nDrawableID = R.drawable.tic_coin;
                }
            }
        }

        // Rating 1 adds the keypoint icon and 19 the adult icon on the left; any other value
        // leaves that side empty.
        if (data.nRating == 1) {
            nRatingID = R.drawable.keypoint;
        } else if (data.nRating == 19) {
            nRatingID = R.drawable.adult;
        }

        holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(nRatingID, 0, nDrawableID, 0);

        // With no saved chapter every title is white; otherwise the saved chapter gets the focus
        // background and a yellow title, read chapters a dark title, and unread ones white.
        if (nChapterID == 0) {
            holder.tv_title.setTextColor(Color.parseColor("#FFFFFF"));
            holder.lay_number.setBackgroundResource(R.drawable.text_unfocus_background);
        } else {
            if (data.nChapterID == nChapterID) {
                holder.lay_number.setBackgroundResource(R.drawable.text_focus_background);
                holder.tv_title.setTextColor(Color.parseColor("#FFEA6B"));
            } else {
                if (data.nRead > 0) {
                    holder.lay_number.setBackgroundResource(R.drawable.text_unfocus_background);
                    holder.tv_title.setTextColor(Color.parseColor("#32353A"));
                } else {
                    holder.lay_number.setBackgroundResource(R.drawable.text_unfocus_background);
                    holder.tv_title.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        }

        // equals is called on strCv, so it must be non-null; only "Y" shows the CV icon.
        if (data.strCv.equals("Y")) {
            holder.iv_cv.setVisibility(View.VISIBLE);
        } else {
            holder.iv_cv.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Swaps in a new list reference; add, deleteItem and clear instead change the list the caller
     * passed in.
     */
    public void reload(List<ChapterData> list) {
        this.mlist = list;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
