/*
 * Fills an AdapterView with GalleryData rows, each showing a model image and a coin count drawn as
 * digit images. getView reuses recycled rows through a ViewHolder kept in the row's tag. It skips
 * reloading the model image when the row already shows the same URL. A row's lay_gallery view is
 * shown only for entries with a positive coin count whose strCharge is "N". InitImageTask decodes
 * a downsampled bitmap from a file path in the background and puts it into an ImageView.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivirio.data.GalleryData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.util.UUtil;

import java.util.HashMap;
import java.util.List;

public class GalleryListAdapter extends BaseAdapter {

	private List<GalleryData> mlist = null;
	private LayoutInflater mInflater = null;

	HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	private RequestManager mGlide;
	private Activity activity;

	public GalleryListAdapter(Activity activity, RequestManager glide, List<GalleryData> list) {
		mInflater = LayoutInflater.from(activity);
		mGlide = glide;
		this.activity = activity;
		mlist = list;
	}

	public void add(List<GalleryData> list) {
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

	@Override
	public int getCount() {
		if (mlist != null)
			return mlist.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when there is nothing to recycle. Its views are looked up
		// once and cached in a ViewHolder on the row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gallery, null);

			holder = new ViewHolder();

			// lay_gallery is bound to the view with id lay_secret.
			holder.lay_gallery 	= (RelativeLayout) convertView.findViewById(R.id.lay_secret);
			holder.iv_model 	= (ImageView) convertView.findViewById(R.id.iv_model);
			holder.iv_num_0 	= (ImageView) convertView.findViewById(R.id.iv_num_0);
			holder.iv_num_1 	= (ImageView) convertView.findViewById(R.id.iv_num_1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GalleryData data = mlist.get(position);

		// The coin count is split into tens and ones digit images. 27 uses num_2 and num_7; 5 uses
		// num_0 and num_5, and the tens image is then hidden below.
		holder.iv_num_0.setImageResource(UUtil.getResId("num_" + data.nCoin/10, R.drawable.class));
		holder.iv_num_1.setImageResource(UUtil.getResId("num_" + data.nCoin%10, R.drawable.class));

		if (data.nCoin < 10)
			holder.iv_num_0.setVisibility(View.GONE);
		else
			holder.iv_num_0.setVisibility(View.VISIBLE);

		// An empty URL cancels any pending Glide load into this view, so a late result cannot land
		// on the recycled row. It then shows the empty drawable and clears the tag, so the next
		// non-empty URL loads.
		if (TextUtils.isEmpty(data.strModelUrl)) {
			Glide.clear(holder.iv_model);
			holder.iv_model.setImageResource(R.drawable.empty);
			holder.lay_gallery.setTag(null);
		} else {
			// lay_gallery's tag holds the model URL last loaded into this row; the load repeats
			// only when that tag is empty or different.
			boolean isDownModel = false;
			if (TextUtils.isEmpty((String) holder.lay_gallery.getTag())) {
				isDownModel = true;
			} else if (!holder.lay_gallery.getTag().equals(data.strModelUrl)) {
				isDownModel = true;
			}

			if (isDownModel) {
				// The path is the prefix UDefine.RES_PATH returns for the row's strBookID,
				// followed by strModelUrl.
				mGlide.load(UDefine.RES_PATH(activity, data.strBookID) + data.strModelUrl).dontAnimate().into(holder.iv_model);
				holder.lay_gallery.setTag(data.strModelUrl);
			}
		}
		// Visibility is set on every bind because a recycled row keeps the previous row's state.
		if (data.nCoin > 0 && data.strCharge.equals("N"))
			holder.lay_gallery.setVisibility(View.VISIBLE);
		else
			holder.lay_gallery.setVisibility(View.GONE);

		return convertView;
	}

	static class ViewHolder {
		ImageView				iv_model, iv_num_0, iv_num_1;
		RelativeLayout			lay_gallery;
	}

	/**
	 * Replaces the list reference; add, deleteItem and clear then change that list in place.
	 */
	public  void reload(List<GalleryData> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	public void init(int value) {
	
	}

	public class InitImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;

		public InitImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * The first decode reads only the image bounds. The second decodes at a quarter of the
		 * width and height, so a 2000x1600 file becomes 500x400, using about a sixteenth of the
		 * pixels.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			try {
				String imagePath = params[0];
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);

				options.inSampleSize = 4;
				options.inJustDecodeBounds = false;

				bitmap = BitmapFactory.decodeFile(imagePath, options);
			} catch (Exception e) {
			}

			// Any failure leaves bitmap null, and onPostExecute then sets that null on the
			// ImageView, clearing it.
			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
