/*
 * Asks the CanScrollInterface host on every touch whether the ViewPager may intercept it. With no
 * host set, it behaves as a plain ViewPager.
 */
package com.dorleto.views.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. Its host decides, touch by touch, whether the pager may take a swipe
 * (editing a todo, for example, keeps the touch on the page).
 */
public class CustomMainViewPager extends ViewPager {
  private CanScrollInterface canScrollInterface;

  public interface CanScrollInterface {
    boolean isNotFirstPage();

    boolean onInterceptTouch(float x, float y);

    void resetTouchFlag();

    void showTutorialOverlay();
  }

  public CustomMainViewPager(Context context) {
    super(context);
  }

  /** All four pages stay created, so the main screen can always reach each of them. */
  public CustomMainViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Three pages on each side of the current one stay alive; the one-argument constructor keeps
    // the default.
    setOffscreenPageLimit(3);
  }

  public void setCanScrollInterface(CanScrollInterface canScrollInterface) {
    this.canScrollInterface = canScrollInterface;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (canScrollInterface != null) {
      // The host's flag is cleared at the start of each gesture, before the host judges the touch.
      if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
        canScrollInterface.resetTouchFlag();
      }
      if (!canScrollInterface.onInterceptTouch(ev.getX(), ev.getY())) {
        // This event stays with the page's children; each later event of the gesture is asked
        // again.
        return false;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }
}
