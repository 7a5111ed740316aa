/*
 * Hosts one child ViewGroup as a horizontally scrolling strip. fillViewWithAdapter refills that
 * strip with one view per adapter item. setPosition marks one item with an indicator and
 * smooth-scrolls so that item sits in the middle of the screen. Any scroll change is forwarded to
 * an optional listener. The strip child must exist before setAdapter, and it must already be laid
 * out before setShow, because item widths come from its measured width.
 */
package com.brivirio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {

	private int prevIndex = 0;
	private int totalCount = 0;
	private int itemWidth = 0;
	private int bufItemWidth = 0;
	private Context context;

	public CenterLockHorizontalScrollview(Context context)
	{
		super(context);
		this.context = context;
	}

	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setSmoothScrollingEnabled(true);
	}

	/**
	 * The context argument is not used; views are built from the adapter alone.
	 */
	public void setAdapter(Context context, BaseAdapter adapter)
	{
		fillViewWithAdapter(adapter);
	}

	private void fillViewWithAdapter(BaseAdapter adapter)
	{
		int nChildCount = getChildCount();
		// If the strip child is not there yet, the call returns and the adapter is ignored;
		// nothing is retried later.
		if (nChildCount == 0)
		{
			return;
		}

		if (adapter != null)
		{
			ViewGroup parent = (ViewGroup)getChildAt(0);
			parent.removeAllViews();

			// totalCount is what setShow later divides by, so it must match the number of views
			// added below.
			totalCount = adapter.getCount();

			for(int i=0; i < adapter.getCount(); i++) 
			{
				View view = adapter.getView(i, null, parent);
				parent.addView(view);
			}
		}
	}

	public int getItemWidth()
	{
		return itemWidth;
	}
	public void setShow(boolean bShow, int nSetPos)
	{
		if (totalCount == 0)
			return;
		
		ViewGroup parent = (ViewGroup)getChildAt(0);
		int total = parent.getWidth();
		// Every item is assumed to have the same width, and integer division rounds it down; for
		// example, a width of 1000 shared by 3 items gives 333.
		itemWidth = total / totalCount;
		
		// Only the selected item's indicator (third child of its inner layout) is shown
		for (int i = 0; i < totalCount; i++) 
		{
			View item = ((ViewGroup)((ViewGroup)parent.getChildAt(i)).getChildAt(0)).getChildAt(2);
			if (nSetPos == i && bShow)
				item.setVisibility(View.VISIBLE);
			else
				item.setVisibility(View.GONE);
		}
	}
	public void setPosition(boolean bShow, int nSetPos)
	{
		setShow(bShow, nSetPos);
		// Casts the stored context, so the view must have been created with an AppCompatActivity.
		int width = ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getWidth();
		// Scroll so the selected item sits in the middle of the screen
		smoothScrollTo((itemWidth * nSetPos) - (width / 2) + (itemWidth / 2), 0);
		prevIndex = nSetPos;
	}

	public interface OnHorizontalScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnHorizontalScrollListener mOnHorizontalScrollListener;
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener runs before the superclass handles the scroll change.
		if (mOnHorizontalScrollListener != null) {
			mOnHorizontalScrollListener.onScrollChanged(l,t,oldl,oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnHorizontalScrollListener(OnHorizontalScrollListener l) {
		mOnHorizontalScrollListener=l;
	}
}
