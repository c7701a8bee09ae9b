/*
 * Draws a progress fill as a rectangle from the left edge across the given fraction of the view's
 * width, at full height. The fill uses a default color or one picked from a color resource.
 * setProgress and setProgressColorId store the new value and post a redraw, and onDraw uses the
 * width and height saved by onMeasure.
 */
package com.dorleto.views.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class BeneathProcessBar extends View {

    private Paint paint;
    private float progress = 0f;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Default paint color, used until setProgressColorId replaces it.
     */
    public static final int shadowColor = Color.parseColor("#1b000000");
    public BeneathProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
    }

    public BeneathProcessBar(Context context) {
        this(context, null);
    }

    public void setProgressColorId(int id){
        paint.setColor(ContextCompat.getColor(getContext(), id));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: progress 0.25 on a 400-pixel-wide bar fills x from 0 to 100; progress is not
        // clamped here.
        canvas.drawRect(0, 0, progress * measuredWidth, measuredHeight, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuredWidth = measureWidth(widthMeasureSpec);
        this.measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec) {
        int defaultValue = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Size is taken only from an EXACTLY spec: AT_MOST gives the smaller of 0 and the limit,
        // which is 0, and UNSPECIFIED keeps 0.
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                defaultValue = Math.min(defaultValue, specSize);
                break;
            case MeasureSpec.EXACTLY:
                defaultValue = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return defaultValue;
    }

    private int measureHeight(int measureSpec) {

        int defaultValue = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Same rule as for the width, so only an exact height gives the bar any height.
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                defaultValue = Math.min(defaultValue, specSize);
                break;
            case MeasureSpec.EXACTLY:
                defaultValue = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return defaultValue;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets progress be set from a thread other than the UI thread.
        postInvalidate();
    }
}
