/*
 * Draws a centered row of filled dots, one per ViewPager page, with the current page's dot in the
 * selected color. setViewPager registers this view as the pager's page-change listener, reads the
 * page count and works out the row width. onMeasure turns that width and the dot height plus
 * paddings into the view size, and page selections trigger a redraw. setViewPager should run
 * before layout, because measuring uses the width it computes.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.utils.DimensionUtils;

public class CirPageIndicator extends View implements ViewPager.OnPageChangeListener
{
	public final static int selectedColor = Color.parseColor("#FFAB9F");
	public final static int normalColor = Color.parseColor("#FFFFFF");

	private int pageCount = 0;
	private int viewWidth = 0;
	/**
	 * Width of the whole dot row: n dots of diameter 2r plus n-1 gaps between them; it stays 0
	 * until setViewPager runs.
	 */
	private int totalWidth = 0;
	private int currentPage = 0;

	private int dotSpacing = DimensionUtils.dpToPx(getContext(), 10);
	private int dotRadius = DimensionUtils.dpToPx(getContext(), 3); // 实心圆的半径

	private int paddingTop = DimensionUtils.dpToPx(getContext(), 2);
	private int paddingBottom = DimensionUtils.dpToPx(getContext(), 10); // 到底部的距离

	private Paint normalPaint = new Paint();
	private Paint selectedPaint;

	public CirPageIndicator(Context context)
	{
		this(context, null);
	}

	public CirPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(normalColor);
		normalPaint.setStyle(Paint.Style.FILL);

		selectedPaint = new Paint(normalPaint);
		selectedPaint.setColor(selectedColor);

	}

	public void setViewPager(ViewPager viewPager)
	{
		viewPager.setOnPageChangeListener(this);
		pageCount = viewPager.getAdapter().getCount();
		// With 4 pages, spacing 10 and radius 3 in pixels: 10*3 + 6*4 = 54.
		totalWidth = dotSpacing * (pageCount - 1) + dotRadius * 2 * pageCount;
		postInvalidate();
	}

	public void setPaddingTop(int paddingTop)
	{
		this.paddingTop = paddingTop;
		postInvalidate();
	}

	public void setPaddingBottom(int paddingBottom)
	{
		this.paddingBottom = paddingBottom;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawDots(canvas);
	}

	private void drawDots(Canvas canvas)
	{

		// The layout editor has no pager, so it shows a fixed preview of five dots with the second
		// one selected.
		if (isInEditMode())
		{
			pageCount = 5;
			currentPage = 1;
		}

		// The first dot's center is the margin that centers the row plus one radius. For a
		// 100-pixel view and a row width of 54: (100-54)/2 + 3 = 26, and the later dots follow at
		// 42, 58 and 74.
		int startX = (viewWidth - totalWidth) / 2 + dotRadius;
		int cx = startX;
		// Dots sit just below the top padding; the bottom padding only adds height in
		// measureHeight.
		int cy = paddingTop + dotRadius;

		for (int i = 0; i < pageCount; i++) {
			boolean isSelect = currentPage == i;

			canvas.drawCircle(cx, cy, dotRadius, isSelect ? selectedPaint : normalPaint);
			cx += dotRadius * 2 + dotSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int h = measureHeight(heightMeasureSpec);
		viewWidth = measureWidth(widthMeasureSpec);

		setMeasuredDimension(viewWidth, h);
	}

	/**
	 * Determines the width of this view
	 *
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec)
	{
		return resolveMeasuredSize(measureSpec, totalWidth);
	}

	private int measureHeight(int measureSpec)
	{
		int h = dotRadius * 2 + paddingBottom + paddingTop;

		return resolveMeasuredSize(measureSpec, h);
	}

	/**
	 * AT_MOST caps the wanted size at the parent's limit (54 wanted with a limit of 40 gives 40),
	 * EXACTLY takes the parent's size, and any other mode keeps the wanted size.
	 */
	private int resolveMeasuredSize(int measureSpec, int rawSize)
	{
		int result = rawSize;

		int specSize = View.MeasureSpec.getSize(measureSpec);
		int specMode = View.MeasureSpec.getMode(measureSpec);

		switch (specMode)
		{
			case View.MeasureSpec.AT_MOST:
			{
				result = Math.min(rawSize, specSize);
			}
			break;
			case View.MeasureSpec.EXACTLY:
			{
				result = specSize;
			}
			break;
			case View.MeasureSpec.UNSPECIFIED:
			default:
			{
				result = rawSize;
			}
		}

		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Only a settled page selection moves the highlight, and scroll callbacks do nothing, so
		// the dot jumps rather than slides.
		currentPage = position;
		postInvalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}
}
