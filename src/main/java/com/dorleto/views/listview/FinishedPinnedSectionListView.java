/*
 * ListView subclass whose edge shadow can be turned off.
 */
package com.dorleto.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView of day sections and rows; the shadow under the top edge can be hidden.
 */
public class FinishedPinnedSectionListView extends ListView {
  public FinishedPinnedSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The shadow is the ListView's vertical fading edge, drawn at the top and bottom; false removes
   * it.
   */
  public void setShadowVisible(boolean visible) {
    setVerticalFadingEdgeEnabled(visible);
  }
}
