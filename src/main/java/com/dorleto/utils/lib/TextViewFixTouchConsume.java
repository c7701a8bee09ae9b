package com.dorleto.utils.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.widget.TextView;

/**
 * A {@link android.widget.TextView} that doesn't consume touch events when its clickable {@link android
 * .text.Spannable} don't handle them
 * <p>
 * Can be used as a normal {@link android.widget.TextView} when {@link #consumeTouches} is set to false
 */
public class TextViewFixTouchConsume extends TextView {

  /**
   * Package-visible and true by default. When false, onTouchEvent returns the base result
   * unchanged.
   */
  boolean consumeTouches = true;

  public TextViewFixTouchConsume(Context context) {
    super(context);
  }

  public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean hasFocusable() {
    return false;
  }

  boolean touchConsumed;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Reset before each event so a value from an earlier event is never returned.
    touchConsumed = false;
    boolean touched = super.onTouchEvent(event);
    // In consuming mode the base result is ignored. Returning false lets the event reach the
    // parent view.
    return consumeTouches ? touchConsumed : touched;
  }
}
