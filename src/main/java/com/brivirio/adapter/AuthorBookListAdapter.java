/*
 * Supplies ListView rows for a list of BookInfoData. Each row shows a title with an optional event
 * icon, labels for ended, new and updated books, a season badge and a thumbnail with rounded
 * corners. getView reuses inflated rows through a ViewHolder stored as the row's tag. The title
 * view's tag remembers the last thumbnail URL so a recycled row showing the same book skips the
 * image load. Taps on a row's touch area pass its position to the listener, which must be set
 * before any row is tapped. add, deleteItem and clear change the caller's list in place.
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

import com.brivirio.data.BookInfoData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.bumptech.glide.RequestManager;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AuthorBookListAdapter extends BaseAdapter {
	private List<BookInfoData> mlist = null;
	private LayoutInflater mInflater = null;
	private RequestManager mGlide;
	public interface OnItemClickListener {
		public void onItemClick(int nPos);
	}
	private Activity activity;
	
	public AuthorBookListAdapter(Activity context, RequestManager glide, List<BookInfoData> list) {
		mInflater = LayoutInflater.from(context);
		mGlide = glide;

		mlist = list;
		
		activity = context;
	}
	
	public void add(List<BookInfoData> list) {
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
	
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}
	public Object getItem(int position) {
		return mlist.get(position);
	}
	public long getItemId(int position) {
		return position;
	}	
	
	public void init(int nWidth){}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_authorbook, null);
			holder = new ViewHolder();
			holder.iv_book = (ImageView)convertView.findViewById(R.id.iv_book);
			holder.tv_end = (TextView)convertView.findViewById(R.id.tv_end);
			holder.tv_new = (TextView)convertView.findViewById(R.id.tv_new);
			holder.tv_up = (TextView)convertView.findViewById(R.id.tv_up);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.lay_touch = (RelativeLayout)convertView.findViewById(R.id.lay_touch);
            holder.lay_season = (RelativeLayout) convertView.findViewById(R.id.lay_season);
            holder.tv_season = (TextView) convertView.findViewById(R.id.tv_season);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The listener is recreated on every getView, so the captured position always matches the
		// row currently shown, even after recycling.
		holder.lay_touch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mOnItemClickListener.onItemClick(position);

			}

		});
		
		
		BookInfoData book_data = mlist.get(position);
		holder.tv_title.setText(book_data.strTitle);
		
		// The application maps strEventType to a number: 1 shows the free icon, 2 the half icon,
		// and any other value clears the icon so a recycled row does not keep an old one.
		switch (MyApplication.getInstance().getEventType(book_data.strEventType)) {
			case 1:
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free, 0, 0, 0);
				break;
			case 2:
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.half, 0, 0, 0);
				break;
			default:
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
		}
		
		
		// strEnding, strNew and strUp have equals called on them directly, so they must not be
		// null.
		if (book_data.strEnding.equals("Y")) {
			holder.tv_end.setVisibility(View.VISIBLE);
		} else {
			holder.tv_end.setVisibility(View.GONE);
		}
		
		if (book_data.strNew.equals("Y")) {
			holder.tv_new.setVisibility(View.VISIBLE);
		} else {
			holder.tv_new.setVisibility(View.GONE);
		}

		if (book_data.strUp.equals("Y")) {
			holder.tv_up.setVisibility(View.VISIBLE);
		} else {
			holder.tv_up.setVisibility(View.GONE);
		}

		// The badge appears only for a positive nSeasonId, but its text comes from nSeasonNo; for
		// example, nSeasonNo 2 shows "SEASON 2".
		if(book_data.nSeasonId  > 0 ) {
			holder.lay_season.setVisibility(View.VISIBLE);
			holder.tv_season.setText("SEASON " + book_data.nSeasonNo);
		}else{
			holder.lay_season.setVisibility(View.GONE);
		}
		
		// Clearing the tag as well makes sure a later book with a thumbnail gets loaded into this
		// recycled row.
		if (TextUtils.isEmpty(book_data.strThumb)) {
			holder.iv_book.setImageDrawable(null);
			holder.tv_title.setTag(null);
		} else {
			
			boolean nSetImage = true;
			if (!TextUtils.isEmpty((String)holder.tv_title.getTag())) {
				if (holder.tv_title.getTag().equals(book_data.strThumb)) {
					nSetImage = false;
				}
			}
			
			if (nSetImage) {


				// Corners are rounded with radius 30 and margin 0, and the transformation draws
				// its bitmaps from a new CustomBitmapPool.
				mGlide.load(book_data.strThumb).dontAnimate().error(R.drawable.noimage).bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 30, 0)).into(holder.iv_book);
				holder.tv_title.setTag(book_data.strThumb);
			}
			
		}
		
		return convertView;
	}
	private OnItemClickListener mOnItemClickListener;
	
	public void reload(List<BookInfoData> postList) {
		this.mlist = postList;

		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
	/**
	 * Caches the row's child views so they are looked up only once, when the row is inflated.
	 */
	static class ViewHolder {
		ImageView iv_book;
		TextView tv_end;
		TextView tv_new;
		TextView tv_up;
		TextView tv_title;
		TextView tv_season;
		RelativeLayout lay_touch;
		RelativeLayout lay_season;
	}
}
