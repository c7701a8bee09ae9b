/*
 * Sets a flag when an upward scroll, a pull toward the top of the list, moves the list less than
 * asked, meaning the list is already at its top.
 */
package com.dorleto.views.listview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that notes a pull down the list can no longer follow (an
 * over-scroll at the top), so a swipe-back layout may take the gesture over.
 */
public class OverScrollLinearLayoutManager extends LinearLayoutManager {
  /**
   * Only scrollVerticallyBy sets this, and it never clears it; the owner resets it through
   * setPullingDown.
   */
  private boolean pullingDown;

  public OverScrollLinearLayoutManager(Context context) {
    super(context);
  }

  @Override
  public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
    int scrolled = super.scrollVerticallyBy(dy, recycler, state);
    // A negative dy moves toward the top. For example, asked -30 and moved -10 gives -10 > -30, so
    // the list hit its top with 20 pixels unused.
    if (dy < 0 && scrolled > dy) {
      pullingDown = true;
    }
    return scrolled;
  }

  public boolean isPullingDown() {
    return pullingDown;
  }

  public void setPullingDown(boolean pullingDown) {
    this.pullingDown = pullingDown;
  }
}
