/*
 * Feeds a list widget with decoration items, inflating one item_bg row per entry and binding its
 * new, charge and border flags plus a background image loaded through Glide from a per-book
 * resource folder. The caller's list is held by reference. add, deleteItem and clear edit it in
 * place and then redraw, while reload swaps in a different list. getView reuses rows through a
 * ViewHolder kept in each row's tag. Row taps reach the registered OnItemClickListener with the
 * bound position, so setOnItemClickListener must be called before any row can be tapped.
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

import com.brivirio.data.DecoData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.List;

/*
꾸며주기 아이템 목록 어댑터
 */
public class DecoListAdapter extends BaseAdapter {

    /**
     * Backing list shared with the caller; getCount treats null as empty, but every other method
     * dereferences it directly.
     */
    private List<DecoData> mlist =  null;
    private LayoutInflater mInflater  = null;
    private OnItemClickListener mOnItemClickListener;
    private RequestManager mGlide;
    private Activity activity;

    public DecoListAdapter(Activity pActivity, RequestManager pGlide, List<DecoData> pList) {
        mInflater = LayoutInflater.from(pActivity);
        mGlide = pGlide;
        mlist = pList;
        activity = pActivity;
    }

    /**
     * Appends all given items in order and redraws; duplicates are kept.
     */
    public void add(List<DecoData> pList) {
        mlist.addAll(pList);
        notifyDataSetChanged();
    }

    /**
     * Removing shifts later items down by one, and the redraw rebinds row tags to the new
     * positions; an index outside 0..size-1 throws from the list.
     */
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
        // A null list yields 0 rows, so the widget draws nothing instead of failing.
        return null != mlist ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int pPosition) {
        return mlist.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // The position doubles as the id, so an id does not follow its item after add or
        // deleteItem.
        return pPosition;
    }

    @Override
    public View getView(final int pPosition, View pConverView, final ViewGroup pParent) {
        ViewHolder Holder = null;

        if(null == pConverView) {
            pConverView = mInflater.inflate(R.layout.item_bg, null);
            Holder = new ViewHolder();
            Holder.iv_bg = (ImageView)pConverView.findViewById(R.id.iv_bg);
            Holder.iv_rect = (ImageView)pConverView.findViewById(R.id.iv_rect);
            Holder.iv_new = (ImageView)pConverView.findViewById(R.id.iv_new);
            Holder.lay_nocharge = (RelativeLayout)pConverView.findViewById(R.id.lay_nocharge);
            Holder.tv_title = (TextView)pConverView.findViewById(R.id.tv_title);
            Holder.lay_touch = (RelativeLayout)pConverView.findViewById(R.id.lay_touch);
            pConverView.setTag(Holder);

            // The listener is attached only when a row is first inflated, and it passes the
            // position stored in lay_touch's tag when the row was last bound.
            Holder.lay_touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p_view) {
                    mOnItemClickListener.onItemClick((Integer) p_view.getTag());
                }
            });
        }
        else {
            Holder = (DecoListAdapter.ViewHolder)pConverView.getTag();
        }

        // Rewritten on every bind so a recycled row reports its current position when tapped.
        Holder.lay_touch.setTag(pPosition);
        DecoData item = mlist.get(pPosition);
        boolean bThumb = true;
        // iv_rect's tag remembers the image name last loaded into this row, and a match with
        // strImage skips the Glide load. For example, a row last bound to "a.png" and rebound to
        // another "a.png" item leaves bThumb false and keeps its drawn bitmap.
        String image = (String)Holder.iv_rect.getTag();
        if (!TextUtils.isEmpty(image)) {
            if (Holder.iv_rect.getTag().equals(item.strImage)) {
                bThumb = false;
            }
        }

        // Charged items hide the lay_nocharge layer; uncharged items show it.
        if (item.isCharge) {
            Holder.lay_nocharge.setVisibility(View.GONE);
        }
        else {
            Holder.lay_nocharge.setVisibility(View.VISIBLE);
        }

        if (item.isNew) {
            Holder.iv_new.setVisibility(View.VISIBLE);
        }
        else {
            Holder.iv_new.setVisibility(View.GONE);
        }

        //배경 테두리
        if (TextUtils.isEmpty(item.strImage)) {
            // With no image, the cached name is cleared so a later item with an image on this row
            // loads again.
            Holder.iv_bg.setVisibility(View.GONE);
            Holder.iv_rect.setTag(null);
        }
        else if (bThumb) {
            Holder.iv_bg.setVisibility(View.VISIBLE);
            // Loads the file named strImage inside the folder UDefine.RES_PATH gives for the
            // item's book id, decoded as a bitmap into iv_bg.
            mGlide.load(new File(UDefine.RES_PATH(activity, item.strBookID), item.strImage)).asBitmap().into(Holder.iv_bg);
            Holder.iv_rect.setTag(item.strImage);
        }

        // Type "G" hides the iv_rect border and any other type shows it; strType must be non-null
        // because equals is called on it.
        if (item.strType.equals("G")) {
            Holder.iv_rect.setVisibility(View.GONE);
        }
        else {
            Holder.iv_rect.setVisibility(View.VISIBLE);
        }

        return pConverView;
    }

/*****************************************************************************/
    public void init(int mainCharge) {

    }

    //리스트 데이터 리로드
    public void reload(List<DecoData> pList) {
        // The reference is replaced, not copied, so later add, deleteItem and clear act on pList
        // itself.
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
         * position is the adapter position read from the tapped row's tag.
         */
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

/*****************************************************************************/
    static class ViewHolder {
        ImageView iv_bg;
        ImageView iv_rect;
        ImageView iv_new;
        RelativeLayout lay_nocharge;
        TextView tv_title;
        RelativeLayout lay_touch;
    }
}
