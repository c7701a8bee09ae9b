/*
 * Installs a SwipeBackHandler on the library's SwipeBackLayout. The handler can be given directly,
 * as a SwipeBackScrollView (which is itself a handler) or as a list wrapped in an anonymous
 * handler. A later call replaces the earlier handler.
 */
package com.dorleto.ui.activities.base;

import android.widget.AbsListView;

import com.dorleto.views.SwipeBackScrollView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * A screen that a pull down closes (with the bottom edge tracked); the registered handler says
 * when the content is at its top so the pull may start.
 */
public class SwipeBackBaseActivity extends SwipeBackActivity {
  public void setupSwipeBack(SwipeBackLayout.SwipeBackHandler handler) {
    getSwipeBackLayout().setSwipeBackHandler(handler);
  }

  public void setSwipeBackScrollView(SwipeBackScrollView scrollView) {
    setupSwipeBack(scrollView);
  }

  /** A pull down may start while the list shows its top. */
  public void setupListView(AbsListView list) {
    setupSwipeBack(new SwipeBackLayout.SwipeBackHandler() {
      @Override
      public boolean canSwipeBack() {
        // canScrollVertically(-1) is false when the list cannot scroll further up, that is, at its
        // top, so only then may the swipe start.
        return !list.canScrollVertically(-1);
      }

      // Nothing is done when the swipe ends.
      @Override
      public void onSwipeFinished() {
      }
    });
  }
}
