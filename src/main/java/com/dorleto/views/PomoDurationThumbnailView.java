/*
 * Shows a small read-only pie chart: a filled disc in the track colour, with an accent wedge swept
 * clockwise from 12 o'clock over percent of a full turn. The diameter is the smaller of the
 * measured width and height. The size it asks for is DimensionUtils.maxDpToPx of 50, used unless
 * the parent fixes the size or caps it lower.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.utils.DimensionUtils;

public class PomoDurationThumbnailView extends View {
    private static final int ACCENT_COLOR = Color.parseColor("#FB4C3A");
    private static final int TRACK_COLOR = Color.parseColor("#EAEAEA");

    private Paint arcPaint, backgroundPaint, trackPaint;

    /**
     * Fraction of a turn, 0.5 until setPercent is called.
     */
    private float percent = 0.5f;
    private float radius;

    public PomoDurationThumbnailView(Context context) {
        this(context, null);
    }

    public PomoDurationThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(ACCENT_COLOR);

        backgroundPaint = new Paint(arcPaint);
        backgroundPaint.setColor(Color.WHITE);

        trackPaint = new Paint(arcPaint);
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 1));
        backgroundPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 2));
    }

    /**
     * The colour goes to backgroundPaint instead of the view background, and super is not called.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        backgroundPaint.setColor(backgroundColor);
        postInvalidate();
    }

    /**
     * Values at or above 1 are clamped to 1 so the wedge never exceeds a full circle; values below
     * 0 are stored as given.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        if (percent >= 1) {
            this.percent = 1;
        }
        postInvalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint's style is left at fill, so this is a solid disc and the stroke width set on
        // trackPaint has no effect here.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, trackPaint);
        drawProgressArc(canvas);
    }

    private void drawProgressArc(Canvas canvas) {
        RectF arcBounds = new RectF(
                getWidth() / 2 - radius,
                getHeight() / 2 - radius,
                getWidth() / 2 + radius,
                getHeight() / 2 + radius);
        // -90 starts the wedge at 12 o'clock, so percent 0.5 fills the right half.
        canvas.drawArc(arcBounds, -90, 360 * percent, true, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        // Integer division: a 50 by 45 view gets radius 22, so the circle fits the shorter side.
        radius = Math.min(height, width) / 2;
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int widthMeasureSpec) {
        final int maxWidth = DimensionUtils.maxDpToPx(getContext(), 50);

        return measureDimension(maxWidth, widthMeasureSpec);
    }

    private int measureHeight(int heightMeasureSpec) {
        final int maxWidth = DimensionUtils.maxDpToPx(getContext(), 50);

        return measureDimension(maxWidth, heightMeasureSpec);
    }

    /**
     * Same rule as the duration selector: EXACTLY uses the spec size, AT_MOST the smaller of the
     * two, and otherwise the preferred size.
     */
    private int measureDimension(int preferredSize, int measureSpec) {
        final int dimensionSpecSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                return dimensionSpecSize;
            case MeasureSpec.AT_MOST:
                return Math.min(preferredSize, dimensionSpecSize);
            case MeasureSpec.UNSPECIFIED:
            default:
                return preferredSize;
        }
    }
}
