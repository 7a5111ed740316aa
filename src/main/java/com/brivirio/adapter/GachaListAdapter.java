/*
 * Shows gacha banners from a list of BookInfoData in a RecyclerView. The first row gets its own
 * banner art and caption, and each later row gets the regular art with a caption chosen by
 * nMyGachaCnt. onBindViewHolder fills each GachaHolder, sizes its card once after layout, and
 * loads the banner image through the shared Glide RequestManager, skipping the load when the
 * recycled holder already shows the same URL. Taps are reported through OnItemClickListener with
 * the row position that bind stores on the card.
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
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.bumptech.glide.RequestManager;
import com.jijon.util.UUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GachaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<BookInfoData> mlist = null;
	private LayoutInflater mInflater = null;

	/**
	 * Public, so callers can also assign it directly. Holders read it at tap time, so a listener
	 * set after binding still receives taps.
	 */
	public OnItemClickListener mOnItemClickListener = null;
	private RequestManager mGlide;
	private Activity activity;
	private int nGvWidth;

	/**
	 * Here viewID is 1 and kind is 0 for every card tap, and index is the adapter position stored
	 * on the tapped card.
	 */
	public interface OnItemClickListener {
		void onItemClick(int viewID, int kind, int index);
	}

	public GachaListAdapter(Activity activity, RequestManager glide, List<BookInfoData> list) {
		mInflater = LayoutInflater.from(activity);
		mGlide = glide;
		mlist = list;
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GachaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gacha, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder mholder, final int position) {

		// getItemViewType returns 1 whenever the list exists, and with no list getItemCount is 0,
		// so this branch runs for every bound row.
		final int itemViewType = getItemViewType(position);
		if (itemViewType == 1) {
			final GachaHolder holder = (GachaHolder) mholder;
			final BookInfoData data = mlist.get(position);
			// The click listener in GachaHolder reads this tag back as the index it reports, so it
			// is reset on every bind of a recycled holder.
			holder.lay_gacha.setTag(position);

			if (position == 0) {
				holder.iv_link_top.setBackgroundResource(R.drawable.btn_gacha_2);  // 1~4성 배너
				holder.lay_link_bottom.setBackgroundResource(R.drawable.btn_gacha_3);
			} else {
				holder.iv_link_top.setBackgroundResource(R.drawable.btn_gacha_0);  // 일반 배너
				holder.lay_link_bottom.setBackgroundResource(R.drawable.btn_gacha_1);
			}

			// tv_link_text's tag remembers the image URL last loaded into this holder, and a
			// reload happens only when that tag is empty or differs.
			boolean isDownImage = false;
			if (TextUtils.isEmpty((String) holder.tv_link_text.getTag())) {
				isDownImage = true;
			} else if (!holder.tv_link_text.getTag().equals(data.strGachaImg)) {
				isDownImage = true;
			}

			// While lay_touch is not visible, the card width is set once after layout, when
			// iv_gacha has a measured height. Making lay_touch visible afterwards stops later
			// binds from posting again.
			if (holder.lay_touch.getVisibility() != View.VISIBLE)
			{
				holder.lay_gacha.post(new Runnable() {
					@Override
					public void run() {
						// Card width is the image height divided by 1.3, e.g. a 390 px tall image
						// gives a 300 px wide card; the height fills the parent.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(holder.iv_gacha.getHeight() / 1.3f), RecyclerView.LayoutParams.MATCH_PARENT);
						holder.lay_gacha.setLayoutParams(params);
						holder.lay_touch.setVisibility(View.VISIBLE);
					}
				});
			}

			if (isDownImage) {
				// The decode size is half the longer screen side. 1920x1080 gives 960, which is at
				// least 460, so Glide picks the size itself. 800x480 gives 400, so the image is
				// forced to 400x400.
				int nWidth = 0;
				if (UUtil.PX_WIDTH > UUtil.PX_HEIGHT)
					nWidth = UUtil.PX_WIDTH;
				else
					nWidth = UUtil.PX_HEIGHT;

				nWidth /= 2;
				if (nWidth < 460) {
					// Corners are rounded with radius 10 and no margin, a half-size thumbnail
					// shows first, and failures show the noimage drawable.
					mGlide.load(data.strGachaImg).dontAnimate().error(R.drawable.noimage).override(nWidth, nWidth).bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 10, 0)).thumbnail(0.5f).into(holder.iv_gacha);
				} else {
					mGlide.load(data.strGachaImg).dontAnimate().error(R.drawable.noimage).bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 10, 0)).thumbnail(0.5f).into(holder.iv_gacha);
				}

				// Recorded as soon as the load starts, so the next bind of this holder with the
				// same URL skips reloading.
				holder.tv_link_text.setTag(data.strGachaImg);
			}

			// Only the first row gets the fixed caption. Other rows switch caption when
			// nMyGachaCnt is above zero, which setMycount sets to 1.
			if (position == 0) {
				holder.tv_link_text.setText("1~4성 또는 3~4성");
			} else {
				if (data.nMyGachaCnt > 0)
					holder.tv_link_text.setText("1회 또는 10회");
				else
					holder.tv_link_text.setText("최초 1회 무료");
			}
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
	 * The adapter holds the list reference given to the constructor or reload, so these change
	 * that list in place and then redraw every row.
	 */
	public void add(List<BookInfoData> list) {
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

	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Finds the first element for which data.equals returns true, sets its nMyGachaCnt to 1 and
	 * refreshes once; with no match nothing changes.
	 */
	public void setMycount(BookInfoData data) {
		for (BookInfoData bd : mlist) {
			if (data.equals(bd)) {
				bd.nMyGachaCnt = 1;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Swaps in a new list reference; later add, deleteItem and clear act on that list.
	 */
	public  void reload(List<BookInfoData> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public class GachaHolder extends RecyclerView.ViewHolder {
		RelativeLayout		lay_link_bottom, lay_gacha;
		TextView 			tv_link_text;
		ImageView			iv_link_top, iv_gacha;
		LinearLayout		lay_touch;

		public GachaHolder(View v) {
			super(v);

			lay_link_bottom = 	(RelativeLayout) v.findViewById(R.id.lay_link_bottom);
			lay_gacha 		= 	(RelativeLayout) v.findViewById(R.id.lay_gacha);
			tv_link_text 	= 	(TextView) v.findViewById(R.id.tv_link_text);
			iv_link_top 	= 	(ImageView) v.findViewById(R.id.iv_link_top);
			iv_gacha 		= 	(ImageView) v.findViewById(R.id.iv_gacha);
			lay_touch  		= 	(LinearLayout) v.findViewById(R.id.lay_touch);

			// The tag is the Integer position set in onBindViewHolder, unboxed here and passed as
			// index.
			lay_gacha.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mOnItemClickListener != null)
					{
						int idx	= (int) v.getTag();
						mOnItemClickListener.onItemClick(1, 0, idx);
					}
				}
			});
		}
	}
}
