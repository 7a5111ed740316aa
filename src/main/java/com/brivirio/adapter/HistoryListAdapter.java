/*
 * Lists HistoryData entries in a RecyclerView. Each row shows a thumbnail, a title with an episode
 * index, a date, end and up badges, and the size that MyApplication.getDirectorySize returns for
 * its book. onBindViewHolder fills a HistoryHolder and loads the thumbnail through the shared
 * Glide RequestManager. It remembers the last URL on the date view, so a recycled row showing the
 * same image is not reloaded. Each row has two tap targets, the row body and a delete area, and
 * both report the row position through OnItemClickListener, told apart by kind.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.HistoryData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.brivirio.util.UDefine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.util.UUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<HistoryData> mlist = null;
	private LayoutInflater mInflater = null;

	private OnItemClickListener mOnItemClickListener = null;
	private RequestManager mGlide;
	private Context mContext;

	/**
	 * kind is 1 for a tap on the row body and 0 for a tap on the delete area. viewID is always 1
	 * here, and index is the adapter position.
	 */
	public interface OnItemClickListener {
		void onItemClick(int viewID, int kind, int index);
	}

	public HistoryListAdapter(Context context, RequestManager glide, List<HistoryData> list) {
		mInflater = LayoutInflater.from(context);
		mGlide = glide;
		mlist = list;
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, null));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder mholder, final int position) {

		final int itemViewType = getItemViewType(position);
		// With no list getItemCount is 0, so every bound row has view type 1.
		if (itemViewType == 1) {
			final HistoryHolder holder = (HistoryHolder) mholder;
			HistoryData data = mlist.get(position);
			// Both tap targets read these tags back as the index they report, so the tags are
			// refreshed on each bind of a recycled holder.
			holder.lay_board.setTag(position);
			holder.lay_delete.setTag(position);

			HistoryData bookInfo = mlist.get(position);
			// The size is looked up on every bind, and an empty result hides the whole size row
			// rather than showing an empty label.
			String size = MyApplication.getInstance().getDirectorySize(mContext, bookInfo.strBookID);
			if (TextUtils.isEmpty(size)) {
				holder.lay_size.setVisibility(View.GONE);
			} else {
				holder.lay_size.setVisibility(View.VISIBLE);
				holder.tv_ressize.setText(UUtil.getString(mContext, R.string.display_size, size));
			}
			// The title joins strTitle and the episode_index string formatted with strCIDIndex,
			// separated by a space.
			holder.tv_title.setText(bookInfo.strTitle + " " + UUtil.getString(mContext, R.string.episode_index, bookInfo.strCIDIndex));
			holder.tv_date.setText(bookInfo.strDate);

			// An empty image URL cancels any pending Glide load into iv_thumb and blanks it. It
			// also clears the tag, so a later non-empty URL is loaded.
			if (TextUtils.isEmpty(bookInfo.strImage)) {
				Glide.clear(holder.iv_thumb);
				holder.iv_thumb.setImageDrawable(null);
				holder.tv_date.setTag(null);
			} else {
				// tv_date's tag, not the image view's, caches the URL last requested for this
				// holder. Loads repeat only when that tag is empty or different.
				boolean isDownImage = false;
				if (TextUtils.isEmpty((String) holder.tv_date.getTag())) {
					isDownImage = true;
				} else if (!holder.tv_date.getTag().equals(bookInfo.strImage)) {
					isDownImage = true;
				}

				if (isDownImage) {
					// Corner radius is 50 when UDefine.isPhone is set and 15 otherwise; failures
					// show the noimage drawable.
					mGlide.load(bookInfo.strImage).error(R.drawable.noimage).dontAnimate().bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), UDefine.isPhone ? 50 : 15, 0)).into(holder.iv_thumb);
					holder.tv_date.setTag(bookInfo.strImage);
				}
			}

			// Both badges are set on every bind because a recycled holder keeps the previous row's
			// visibility.
			if (bookInfo.isEnd)
				holder.tv_end.setVisibility(View.VISIBLE);
			else
				holder.tv_end.setVisibility(View.GONE);

			if (bookInfo.isUp)
				holder.tv_up.setVisibility(View.VISIBLE);
			else
				holder.tv_up.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int position) {

		if (mlist != null) {
			return 1;
		} else {
			return position;
		}
	}
	@Override
	public int getItemCount() {
		if (mlist != null)
			return mlist.size();
		else
			return 0;
	}

	/**
	 * The adapter holds the caller's list reference, so these change that list in place and then
	 * redraw every row.
	 */
	public void add(List<HistoryData> list) {
		mlist.addAll(list);
		notifyDataSetChanged();
	}

	public void deleteItem(int arg) {
		mlist.remove(arg);
		notifyDataSetChanged();
	}

	public void clear() {
		mlist.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		if (mlist != null)
			return mlist.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}


	/**
	 * Swaps in a new list reference; later add, deleteItem and clear act on that list.
	 */
	public  void reload(List<HistoryData> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public class HistoryHolder extends RecyclerView.ViewHolder {
		RelativeLayout		lay_board, lay_delete;
		LinearLayout		lay_size;
		ImageView			iv_thumb;
		TextView			tv_ressize, tv_title, tv_date, tv_end, tv_up;

		public HistoryHolder(View v) {
			super(v);

			lay_board	=	(RelativeLayout) v.findViewById(R.id.lay_board);
			// The row body reports kind 1 with the position tagged in onBindViewHolder. The
			// listener field is read at tap time, so one set after binding still applies.
			lay_board.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mOnItemClickListener != null)
					{
						int idx	= (int) v.getTag();
						mOnItemClickListener.onItemClick(1, 1, idx);
					}
				}
			});
			lay_size	=	(LinearLayout) v.findViewById(R.id.lay_size);

			lay_delete	=	(RelativeLayout) v.findViewById(R.id.lay_delete);
			// The delete area reports kind 0 for the same position and removes nothing itself; the
			// listener must act, for example through deleteItem.
			lay_delete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mOnItemClickListener != null)
					{
						int idx	= (int) v.getTag();
						mOnItemClickListener.onItemClick(1, 0, idx);
					}
				}
			});
			tv_ressize	=	(TextView) v.findViewById(R.id.tv_ressize);
			tv_title	=	(TextView) v.findViewById(R.id.tv_title);
			tv_date		=	(TextView) v.findViewById(R.id.tv_date);
			iv_thumb	=	(ImageView) v.findViewById(R.id.iv_thumb);
			tv_end	=	(TextView) v.findViewById(R.id.tv_end);
			tv_up	=	(TextView) v.findViewById(R.id.tv_up);

		}
	}
}
