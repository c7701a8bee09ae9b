/*
 * Measures the list to the full height of its rows, so an enclosing ScrollView does the scrolling.
 */
package com.dorleto.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView inside a ScrollView: it measures all its rows and does not scroll itself.
 */
public class AnimatedExpandableListView extends ExpandableListView {
  public AnimatedExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With AT_MOST and the largest size a MeasureSpec holds, ListView sums all row heights instead
    // of filling the parent.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
  }
}
