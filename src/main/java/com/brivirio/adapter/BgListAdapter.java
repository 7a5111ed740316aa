/*
 * Supplies ListView rows that show background images for BgData items and report taps by position
 * to a listener. Rows are reused through a ViewHolder kept as the row's tag. Each strBg value is
 * the name of an image in the app's assets and is loaded with Glide. add, deleteItem and clear
 * change the list passed to the constructor and then refresh the list.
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

import com.brivirio.data.BgData;
import com.brivirio.secretlove.R;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class BgListAdapter extends BaseAdapter {
	private List<BgData> mlist = null;
	private LayoutInflater mInflater = null;
	private RequestManager mGlide;
	public interface OnItemClickListener {
		public void onItemClick(int nPos);
	}
	private Activity activity;
	
	/**
	 * Keeps the caller's list reference, so changes made here show up in the caller's list.
	 */
	public BgListAdapter(Activity context, RequestManager glide, List<BgData> list) {
		mInflater = LayoutInflater.from(context);
		mlist = list;
		mGlide = glide;
		activity = context;
	}
	
	public void add(List<BgData> list) {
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
	
	
	public void init(int nWidth){

	}
	
	
	
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bg, null);
			holder = new ViewHolder();
			holder.iv_bg = (ImageView)convertView.findViewById(R.id.iv_bg);
			holder.lay_touch = (RelativeLayout)convertView.findViewById(R.id.lay_touch);
			convertView.setTag(holder);
			holder.lay_touch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(position);
				}
				
			});
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		BgData article_data = mlist.get(position);

		boolean nSetImage = true;
		if (!TextUtils.isEmpty((String)holder.iv_bg.getTag())) {
			if (holder.lay_touch.getTag().equals(article_data.strBg)) {
				nSetImage = false;
			}
		}
		
		
		// Rows whose strBg is empty hide the image view and load nothing.
		if (TextUtils.isEmpty(article_data.strBg)) {
			holder.iv_bg.setVisibility(View.GONE);
		} else {
			if (nSetImage) {
				holder.iv_bg.setVisibility(View.VISIBLE);
				mGlide.load("file:///android_asset/" + article_data.strBg).dontAnimate().into(holder.iv_bg);
				// The loaded asset name is recorded on the touch area's tag after each load.
				holder.lay_touch.setTag(article_data.strBg);
			}
		}
		
		
		
		return convertView;
	}
	
	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * Swaps in postList by reference and redraws every row from it.
	 */
	public void reload(List<BgData> postList) {
		this.mlist = postList;

		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
	
	
	
	static class ViewHolder {
		ImageView iv_bg;
		
		
		
		
		
		RelativeLayout lay_touch;
		
		
	}
}
