/*
 * Binds rows for other apps, each with a thumbnail, title, help text and coin and lips counts,
 * into a list widget. The caller's list is kept by reference, edited in place by add, deleteItem
 * and clear, and redrawn with notifyDataSetChanged. getView reuses rows through a ViewHolder and
 * caches the last thumbnail string in the title's tag to avoid reloading it. It also asks the
 * package manager whether each app can be launched and, when it can, marks the item's isDownApp
 * flag and shows the freeapp_btn text instead of the counts. Taps on the row body and on the
 * button both report the bound position to one OnItemClickListener, told apart by a type of 0 or
 * 1.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.FreeAppData;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.bumptech.glide.RequestManager;
import com.jijon.util.UUtil;

import java.util.List;

/*
무료 앱 리스트 어댑터
 */
public class FreeAppListAdapter extends BaseAdapter {

    private List<FreeAppData> mlist =  null;
    private LayoutInflater mInflater  = null;
    private OnItemClickListener mOnItemClickListener;
    private RequestManager mGlide;
    /**
     * Selected position kept only for callers through setIndex and getIndex; getView never reads
     * it, though setIndex still redraws every row.
     */
    private int nSelectedIndex = 0;
    private Activity mActivity;

    public FreeAppListAdapter(Activity pActivity, RequestManager pGlide, List<FreeAppData> pList) {
        mInflater = LayoutInflater.from(pActivity);
        mGlide = pGlide;
        mlist = pList;
        mActivity = pActivity;
    }

    public void add(List<FreeAppData> pList) {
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

    @Override
    public int getCount() {
        return null != mlist ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int pPosition) {
        return mlist.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    public void setIndex(int pIndex) {
        nSelectedIndex = pIndex;
        notifyDataSetChanged();
    }

    public int getIndex() {
        return nSelectedIndex;
    }

    @Override
    public View getView(final int pPosition, View pConverView, final ViewGroup pParent) {
        ViewHolder Holder = null;

        if(null == pConverView) {
            pConverView = mInflater.inflate(R.layout.item_free_app, null);
            Holder = new ViewHolder();
            Holder.lay_board = (RelativeLayout)pConverView.findViewById(R.id.lay_board);
            // Both click listeners are attached once per inflated row and read the position from
            // the clicked view's tag, which is rewritten on every bind; with no listener set, taps
            // do nothing.
            Holder.lay_board.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        int nIndex = (int)view.getTag();
                        // Type 0 marks a tap on the row body.
                        mOnItemClickListener.onItemClick(0, nIndex);
                    }
                }
            });

            Holder.lay_button = (LinearLayout)pConverView.findViewById(R.id.lay_button);
            Holder.lay_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        int nIndex = (int)view.getTag();
                        // Type 1 marks a tap on the button area.
                        mOnItemClickListener.onItemClick(1, nIndex);
                    }
                }
            });

            Holder.tv_title = (TextView)pConverView.findViewById(R.id.tv_title);
            Holder.tv_help = (TextView)pConverView.findViewById(R.id.tv_help);
            Holder.tv_coin = (TextView)pConverView.findViewById(R.id.tv_coin);
            Holder.tv_lips = (TextView)pConverView.findViewById(R.id.tv_lips);
            Holder.iv_thumb = (ImageView)pConverView.findViewById(R.id.iv_thumb);
            pConverView.setTag(Holder);
        }
        else {
            Holder = (FreeAppListAdapter.ViewHolder)pConverView.getTag();
        }

        // Both clickable views get the current position so a recycled row reports the right item.
        Holder.lay_board.setTag(pPosition);
        Holder.lay_button.setTag(pPosition);
        FreeAppData item = mlist.get(pPosition);
        boolean bThumb = true;
        // With no thumbnail, the image and the cached string are cleared so the next item with a
        // thumbnail on this row loads it.
        if (TextUtils.isEmpty(item.strThumb)) {
            Holder.iv_thumb.setImageDrawable(null);
            Holder.tv_title.setTag(null);
        }
        else {
            // tv_title's tag holds the thumbnail string last loaded into this row; when it matches
            // strThumb, the current image is kept and no load is made.
            String thumb = (String)Holder.tv_title.getTag();
            if (!TextUtils.isEmpty(thumb)) {
                if (Holder.tv_title.getTag().equals(item.strThumb)) {
                    bThumb = false;
                }
            }
            if (bThumb) {
                // R.drawable.noimage is passed to Util.setDefaultImage with the thumbnail string.
                // The tag is set afterwards so a rebind with the same thumbnail is skipped.
                Util.setDefaultImage(mActivity, mGlide, Holder.iv_thumb, item.strThumb, R.drawable.noimage);
                Holder.tv_title.setTag(item.strThumb);
            }
        }
        Holder.tv_title.setText(item.strTitle);
        Holder.tv_help.setText(item.strHelp);

        // State 0 shows the counts unless the app is found installed, and state 1 shows the
        // freeapp_btn text with the lips label hidden. Any other state leaves the coin and lips
        // views as the recycled row last had them.
        if (item.state == 0) {
            // Each count is joined to a localized suffix, for example nCoin 30 gives "30" followed
            // by the use_count_coin_title string; a count of 0 or less hides its label.
            Holder.tv_coin.setText(item.nCoin + UUtil.getString(mActivity, R.string.use_count_coin_title));
            Holder.tv_lips.setText(item.nLips + UUtil.getString(mActivity, R.string.use_count_lips_title));
            if (item.nCoin > 0)
                Holder.tv_coin.setVisibility(View.VISIBLE);
            else
                Holder.tv_coin.setVisibility(View.GONE);
            if (item.nLips > 0)
                Holder.tv_lips.setVisibility(View.VISIBLE);
            else
                Holder.tv_lips.setVisibility(View.GONE);
            // getLaunchIntentForPackage returns null when no launchable app has that package, so
            // addFlags throws and the catch keeps intent null; any other failure in the lookup
            // ends the same way.
            Intent intent = null;
            try {
                intent = mActivity.getPackageManager().getLaunchIntentForPackage(item.strPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            catch (Exception e) {
                intent = null;
            }
            // A launchable app overrides the counts: only the coin view stays visible, showing
            // freeapp_btn. isDownApp is set on the shared data object while drawing, so callers
            // see it only after that row has been bound.
            if (intent != null) {
                item.isDownApp = true;
                Holder.tv_coin.setText(UUtil.getString(mActivity, R.string.freeapp_btn));
                Holder.tv_coin.setVisibility(View.VISIBLE);
                Holder.tv_lips.setVisibility(View.GONE);
            }
        }
        else if (item.state == 1) {
            Holder.tv_coin.setText(UUtil.getString(mActivity, R.string.freeapp_btn));
            Holder.tv_coin.setVisibility(View.VISIBLE);
            Holder.tv_lips.setVisibility(View.GONE);
        }

        return pConverView;
    }

/*****************************************************************************/
    public void init(int mainCharge) {

    }

    //리스트 데이터 리로드
    public void reload(List<FreeAppData> pList) {
        // Replaces the list reference; later edits act on pList.
        mlist = pList;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

/*****************************************************************************/
    public interface OnItemClickListener {
        /**
         * type is 0 for a body tap and 1 for a button tap; position comes from the tapped view's
         * tag.
         */
        void onItemClick(int type, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

/*****************************************************************************/
    static class ViewHolder {
        RelativeLayout lay_board;
        ImageView iv_thumb;
        TextView tv_title;
        TextView tv_help;
        TextView tv_coin;
        TextView tv_lips;
        LinearLayout lay_button;
    }
}
