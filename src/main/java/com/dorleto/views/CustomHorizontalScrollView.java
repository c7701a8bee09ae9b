/*
 * Horizontal scroll view that turns down any gesture whose first touch lands near a screen edge,
 * so those touches go to whatever else can handle them.
 */
package com.dorleto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dorleto.utils.DimensionUtils;

public class CustomHorizontalScrollView extends HorizontalScrollView
{

	private int edgeThreshold;

	public CustomHorizontalScrollView(Context context)
	{
		super(context);
		initEdgeThreshold();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initEdgeThreshold();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initEdgeThreshold();
	}

	private void initEdgeThreshold()
	{
		edgeThreshold = DimensionUtils.dpToPixels(5);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw X is a screen coordinate, checked against 0 and against the view's width.
				// Returning false on down means this view receives none of that gesture's later
				// events.
				if (event.getRawX() <= edgeThreshold || (Math.abs(event.getRawX() - getWidth()) <= edgeThreshold)) {
					return false;
				}
				break;
			default:

				break;
		}
		return super.dispatchTouchEvent(event);
	}
}
