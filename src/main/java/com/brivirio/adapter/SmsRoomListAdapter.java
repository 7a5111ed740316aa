/*
 * Binds a list of SmsListData items into list rows and reuses inflated rows through a ViewHolder
 * kept in each row's tag. Each row can show a new-item marker, a rounded thumbnail loaded with
 * Glide, a name, text and a date cut to ten characters. Clicks on the two row regions go to one
 * OnItemClickListener as type 0 or 1, together with the row position read from that region's tag
 * at click time. The adapter holds the list object it is given, not a copy, so add, deleteItem and
 * clear change the caller's list, and reload swaps in a new one.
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

import com.brivirio.data.SmsListData;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SmsRoomListAdapter extends BaseAdapter {
    /**
     * Only getCount treats a null list as empty.
     */
    private List<SmsListData> mlist = null;
    private LayoutInflater mInflater = null;
    private OnItemClickListener mOnItemClickListener;
    private RequestManager mGlide;
    private Activity activity;

    public SmsRoomListAdapter(Activity activity, RequestManager glide, List<SmsListData> list) {
        this.activity = activity;
        mGlide = glide;
        mInflater = LayoutInflater.from(activity);
        mlist = list;
    }

    public void add(List<SmsListData> test) {
        mlist.addAll(test);
        notifyDataSetChanged();
    }

    /**
     * nPos must be a valid index, because List.remove(int) throws IndexOutOfBoundsException
     * otherwise.
     */
    public void deleteItem(int nPos) {
        mlist.remove(nPos);
        notifyDataSetChanged();
    }

    public void clear() {
        mlist.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mlist != null) {
            return mlist.size();
        } else {
            return 0;
        }
    }

    public void init(int type) {

    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after deleteItem every later row's id shifts down by
        // one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The views are looked up and the click listeners attached only when a fresh row is
        // inflated; recycled rows reuse the holder and the listeners from that first pass.
        if (convertView == null) {
            // With a null parent, the inflater does not apply layout params set on the layout's
            // root element.
            convertView = mInflater.inflate(R.layout.item_sms_room, null);

            holder = new ViewHolder();

            holder.lay_board = convertView.findViewById(R.id.lay_board);
            holder.lay_roomout = convertView.findViewById(R.id.lay_roomout);
            holder.iv_thumb = convertView.findViewById(R.id.iv_thumb);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_contents = convertView.findViewById(R.id.tv_contents);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.iv_new = convertView.findViewById(R.id.iv_new);

            convertView.setTag(holder);

            holder.lay_board.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener == null)
                        return;
                    // The position comes from the tag at click time, not from the captured
                    // position, so a recycled row reports the item it shows now.
                    int nPos = (int) view.getTag();
                    mOnItemClickListener.onItemClick(0, nPos);
                }
            });

            holder.lay_roomout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener == null)
                        return;
                    int nPos = (int) view.getTag();
                    mOnItemClickListener.onItemClick(1, nPos);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both tags must be reset on every bind because the listeners were attached only once, at
        // inflation.
        holder.lay_board.setTag(position);
        holder.lay_roomout.setTag(position);
        SmsListData data = mlist.get(position);
        if (data.isNew) {
            holder.iv_new.setVisibility(View.VISIBLE);
        } else {
            holder.iv_new.setVisibility(View.GONE);
        }

        // Clearing the Glide request stops an earlier load from landing in a recycled row, and
        // nulling the tag makes the next non-empty URL load again.
        if (TextUtils.isEmpty(data.strImage)) {
            Glide.clear(holder.iv_thumb);
            holder.iv_thumb.setImageDrawable(null);
            holder.tv_name.setTag(null);
        } else {
            // tv_name's tag holds the image URL last loaded into this row; skip reloading the same one
            boolean bFlag = true;
            // If a recycled row last loaded URL "x" and this item's strImage is also "x", bFlag
            // becomes false and no request is made; any other URL gets a new load.
            if (!TextUtils.isEmpty((String) holder.tv_name.getTag())) {
                if (holder.tv_name.getTag().equals(data.strImage))
                    bFlag = false;
            }
            if (bFlag) {
                mGlide.load(data.strImage)
                        .dontAnimate()
                        .error(R.drawable.noimage)
                        .bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 40, 0))
                        .into(holder.iv_thumb);
                // The tag records the URL just requested, so the next bind of the same image in
                // this row skips the load.
                holder.tv_name.setTag(data.strImage);
            }
        }
        holder.tv_name.setText(data.strName + " ");
        holder.tv_contents.setText(data.strText);
        // strDate must be non-null; a 16-character value shows only characters 0 to 9, and a value
        // of 10 characters or fewer is shown whole.
        if (data.strDate.length() > 10) {
            holder.tv_date.setText(data.strDate.substring(0, 10));
        } else {
            holder.tv_date.setText(data.strDate);
        }

        return convertView;
    }

    /**
     * Replaces the held reference, so later add, deleteItem and clear calls change the new list.
     */
    public void reload(List<SmsListData> list) {
        mlist = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * type is 0 for a lay_board click and 1 for a lay_roomout click; pos is the adapter position
     * of that row.
     */
    public interface OnItemClickListener {
        void onItemClick(int type, int pos);
    }

    static class ViewHolder {
        RelativeLayout lay_board, lay_roomout;
        ImageView iv_thumb, iv_new;
        TextView tv_name, tv_contents, tv_date;
    }
}
