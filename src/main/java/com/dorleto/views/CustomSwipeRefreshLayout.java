/*
 * The fragment is asked again on every intercept and touch call. While it answers true, both
 * methods return false, so no pull-to-refresh starts and the event passes on. With no fragment
 * set, the layout behaves like a plain SwipeRefreshLayout.
 */
package com.dorleto.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorleto.ui.TodoListFragment;

/**
 * A {@link SwipeRefreshLayout} that ignores touches while the todo fragment asks for it.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout
{
	private TodoListFragment todoFragment;

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTodoFragment(TodoListFragment todoFragment)
	{
		this.todoFragment = todoFragment;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (todoFragment != null) {
			if (todoFragment.shouldDisableSwipe()) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (todoFragment != null) {
			if (todoFragment.shouldDisableSwipe()) {
				return false;
			}
		}

		return super.onTouchEvent(event);
	}
}
