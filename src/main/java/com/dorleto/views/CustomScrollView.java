/*
 * Lets a caller stop the ScrollView from taking over touch gestures.
 */
package com.dorleto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose interception of touches can be switched off, so a child (a dragged list row)
 * gets the moves.
 */
public class CustomScrollView extends ScrollView {
  private boolean shouldIntercept = true;

  public CustomScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Stays as set, so it must be set back to true after a drag.
   */
  public void setShouldIntercept(boolean shouldIntercept) {
    this.shouldIntercept = shouldIntercept;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With false, super is never asked, so scrolling never takes a move from the child.
    return shouldIntercept && super.onInterceptTouchEvent(ev);
  }
}
