package com.brivirio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn with an outline: the text is drawn once stroked in the stroke
 * colour, then filled in the text colour on top.
 */
public class StrokeTextView extends TextView {
	private int nStrokeColor = Color.BLACK;
	private float fStrokeWidth;
	private boolean isStrokeDraw;

	public StrokeTextView(Context context) {
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		fStrokeWidth = 3 * getResources().getDisplayMetrics().density;
	}

	public void setStrokeColor(int color) {
		nStrokeColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		ColorStateList colors = getTextColors();
		// Changing the colour for the outline pass must not schedule another draw.
		isStrokeDraw = true;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(fStrokeWidth);
		setTextColor(nStrokeColor);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		setTextColor(colors);
		super.onDraw(canvas);
		isStrokeDraw = false;
	}

	@Override
	public void invalidate() {
		if (!isStrokeDraw)
			super.invalidate();
	}
}
