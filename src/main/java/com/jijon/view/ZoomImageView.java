/*
 * Keeps its own Matrix, copied from the fitted image matrix on the first touch after an image is
 * set. That touch also switches to MATRIX scale type and records the fitted scale as fBaseScale.
 * Pinches scale around the focus point, with the zoom over fBaseScale kept between 1 and MAX_ZOOM.
 * A one-finger move pans only while zoomed in. Setting an image restores FIT_CENTER, so the next
 * touch captures the new fit.
 */
package com.jijon.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView shown fitted, that the user pinches to zoom (1x to 4x) and drags when zoomed. A new
 * image is shown fitted again. A tap still clicks.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private final Matrix mMatrix = new Matrix();
	private final float[] fValues = new float[9];
	private float fBaseScale = 1f;
	private float fLastX, fLastY;
	private ScaleGestureDetector mScaleDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = getScale() / fBaseScale;
				// s is clamped so that zoom times s stays within 1 to MAX_ZOOM: at zoom 3, a
				// factor of 2 becomes 4/3, giving exactly 4x.
				float s = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				mMatrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		setScaleType(ScaleType.FIT_CENTER);
	}

	private float getScale() {
		mMatrix.getValues(fValues);
		// Only MSCALE_X is read, since scaling here uses equal x and y factors.
		return fValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) return super.onTouchEvent(event);
		if (getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(getImageMatrix());
			fBaseScale = getScale();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				fLastX = event.getX();
				fLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > fBaseScale) {
					mMatrix.postTranslate(event.getX() - fLastX, event.getY() - fLastY);
					setImageMatrix(mMatrix);
				}
				fLastX = event.getX();
				fLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When a finger lifts, the last position moves to the finger that stays, so the
				// next move does not jump.
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				fLastX = event.getX(keep);
				fLastY = event.getY(keep);
				break;
		}
		// super still runs so taps click, but true is returned so the view keeps receiving the
		// gesture.
		super.onTouchEvent(event);
		return true;
	}
}
