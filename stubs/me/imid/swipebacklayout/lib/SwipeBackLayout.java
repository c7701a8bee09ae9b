// Stand-in for SwipeBackLayout (the app's modified copy), written from the app's calls: wraps an
// activity's content and closes the activity when the content is dragged far enough, to the right
// from the left edge, to the left from the right edge, or down (EDGE_BOTTOM: a pull down, allowed
// while the SwipeBackHandler, or else the content under the finger, says the top is reached).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
  public static final int EDGE_LEFT = 1;
  public static final int EDGE_RIGHT = 2;
  public static final int EDGE_BOTTOM = 8;
  /** Share of the width (or height) past which a released drag closes the activity. */
  private static final float CLOSE_FRACTION = 0.3f;

  /** Decides when a pull down may start, and hears when each gesture is over. */
  public interface SwipeBackHandler {
    boolean canSwipeBack();

    void onSwipeFinished();
  }

  private final int touchSlop;
  private final int edgeSize;
  private Activity activity;
  private View content;
  private SwipeBackHandler handler;
  private int edgeFlags = EDGE_LEFT;
  private boolean disableTempIntercept;
  private float downX;
  private float downY;
  private int trackingEdge;

  public SwipeBackLayout(Context context) {
    super(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
  }

  public void setEdgeTrackingEnabled(int edgeFlags) {
    this.edgeFlags = edgeFlags;
  }

  public void setSwipeBackHandler(SwipeBackHandler handler) {
    this.handler = handler;
  }

  /**
   * A child that asks its parents not to intercept (a pager or list while it scrolls) turns edge
   * swipes off until it allows them again or this is called with false.
   */
  public void setShouldDisableTempInterceptTouch(boolean disable) {
    disableTempIntercept = disable;
  }

  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    disableTempIntercept = disallowIntercept;
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
  }

  /** Moves the activity's content into this layout. */
  public void attachToActivity(Activity activity) {
    this.activity = activity;
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    // The content keeps its own background in this stub, while the library first gives it the
    // theme's windowBackground so that it stays opaque while dragged.
    content = decor.getChildAt(0);
    decor.removeView(content);
    addView(content);
    decor.addView(this);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return content != null && track(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (content == null) {
      return false;
    }
    track(ev);
    return true;
  }

  private boolean track(MotionEvent ev) {
    float dx = ev.getX() - downX;
    float dy = ev.getY() - downY;
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        trackingEdge = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        if (trackingEdge == 0) {
          trackingEdge = edgeFor(dx, dy);
        }
        if (trackingEdge == EDGE_LEFT) content.setTranslationX(Math.max(0, dx));
        if (trackingEdge == EDGE_RIGHT) content.setTranslationX(Math.min(0, dx));
        if (trackingEdge == EDGE_BOTTOM) content.setTranslationY(Math.max(0, dy));
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Only the distance decides in this stub, while the library also closes on a fling in the
        // swipe's direction, however short the drag.
        boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP && trackingEdge != 0
            && (Math.abs(content.getTranslationX()) > getWidth() * CLOSE_FRACTION
            || content.getTranslationY() > getHeight() * CLOSE_FRACTION);
        boolean wasTracking = trackingEdge != 0;
        trackingEdge = 0;
        if (close) {
          // Finishes at once, with the content where it was let go, while the library first slides
          // the content off screen and then finishes.
          activity.finish();
        } else {
          content.animate().translationX(0).translationY(0);
        }
        if (handler != null) {
          handler.onSwipeFinished();
        }
        return wasTracking;
      default:
        break;
    }
    return trackingEdge != 0;
  }

  private int edgeFor(float dx, float dy) {
    float ax = Math.abs(dx);
    float ay = Math.abs(dy);
    if ((edgeFlags & EDGE_BOTTOM) != 0 && dy > touchSlop && ay > ax && (handler != null
        ? handler.canSwipeBack() : !disableTempIntercept && !canScrollUp(content, downX, downY))) {
      return EDGE_BOTTOM;
    }
    if (disableTempIntercept || ax <= touchSlop || ax <= ay) {
      return 0;
    }
    if ((edgeFlags & EDGE_LEFT) != 0 && dx > 0 && downX < edgeSize) {
      return EDGE_LEFT;
    }
    if ((edgeFlags & EDGE_RIGHT) != 0 && dx < 0 && downX > getWidth() - edgeSize) {
      return EDGE_RIGHT;
    }
    return 0;
  }

  /** Whether the view at (x, y), in view's coordinates, or one of its parents there, can scroll up. */
  private static boolean canScrollUp(View view, float x, float y) {
    if (view.canScrollVertically(-1)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        View child = group.getChildAt(i);
        float cx = x + view.getScrollX() - child.getLeft();
        float cy = y + view.getScrollY() - child.getTop();
        if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
            && cy < child.getHeight()) {
          return canScrollUp(child, cx, cy);
        }
      }
    }
    return false;
  }
}
