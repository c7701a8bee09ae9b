/*
 * A DynamicListView measured to the full height of all its rows, so it can sit inside a scroll
 * view without scrolling on its own. The constructors only pass their arguments through, and
 * onMeasure does the work.
 */
package com.nhaarman.listviewanimations.itemmanipulation;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicListViewForScrollView extends DynamicListView {
    public DynamicListViewForScrollView(final Context context) {
        super(context);
    }

    public DynamicListViewForScrollView(final Context context,
                                        final AttributeSet attrs,
                                        final int defStyle) {
        super(context, attrs, defStyle);
    }

    public DynamicListViewForScrollView(final Context context,
                                        final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30-bit
        // size field, so the list reports its whole content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
