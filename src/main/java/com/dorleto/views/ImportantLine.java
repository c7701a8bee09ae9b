/*
 * Draws one vertical line with round ends down the middle of a small view, in a color set through
 * setColor. onMeasure picks the size, 5dp by 22dp unless the parent dictates otherwise, and keeps
 * a quarter of the height as an inset so the line spans only the middle half.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.utils.DimensionUtils;

public class ImportantLine extends View {
	private final Paint linePaint;
	private int inset;

	public ImportantLine(Context context) {
		this(context, null);
	}

	public ImportantLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		int strokeWidth = DimensionUtils.dpToPx(getContext(), 4);
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		// With round caps, each end reaches half the 4dp stroke beyond its endpoint.
		linePaint.setStrokeWidth(strokeWidth);
	}

	public void setColor(int color) {
		linePaint.setColor(color);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2;
		int startY = getHeight() - inset;
		int stopY = inset;
		canvas.drawLine(cx, startY, cx, stopY, linePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		// A height of 44 gives an inset of 11, so the line runs from y 33 up to y 11.
		inset = height / 4;
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int width = DimensionUtils.dpToPx(getContext(), 5);

		return resolveMeasuredSize(measureSpec, width);
	}

	private int measureHeight(int measureSpec) {
		int h = DimensionUtils.dpToPx(getContext(), 22);

		return resolveMeasuredSize(measureSpec, h);
	}

	/**
	 * AT_MOST takes the smaller of the wanted size and the limit, EXACTLY takes the limit, and
	 * UNSPECIFIED or any other mode takes the wanted size.
	 */
	private int resolveMeasuredSize(int measureSpec, int rawSize) {
		int result;

		int specSize = View.MeasureSpec.getSize(measureSpec);
		int specMode = View.MeasureSpec.getMode(measureSpec);

		switch (specMode) {
			case View.MeasureSpec.AT_MOST: {
				result = Math.min(rawSize, specSize);
			}
			break;
			case View.MeasureSpec.EXACTLY: {
				result = specSize;
			}
			break;
			case View.MeasureSpec.UNSPECIFIED:
			default: {
				result = rawSize;
			}
		}

		return result;
	}
}
