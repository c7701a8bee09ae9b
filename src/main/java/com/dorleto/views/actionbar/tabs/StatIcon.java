/*
 * Tab icon of three vertical bar-chart strokes with round caps, drawn in white on a shared
 * baseline. The bars are 0.6, 1.0 and 0.8 of barLength tall, placed barSpacing apart around the
 * horizontal center.
 */
package com.dorleto.views.actionbar.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dorleto.utils.DimensionUtils;

public class StatIcon extends BaseTabIcon {

    private Paint paint;

    private final int barLength = DimensionUtils.dpToPx(getContext(), 14);
    private final int barSpacing = DimensionUtils.dpToPx(getContext(), 6);

    public StatIcon(Context context) {
        this(context, null);
    }

    public StatIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        int strokeSize = DimensionUtils.dpToPx(getContext(), 2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        setActive(false);
    }

    @Override
    protected Paint getMainPaint() {
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float bar1Ratio = 0.6f;
        final float bar2Ratio = 1f;
        final float bar3Ratio = 0.8f;
        float barHeight, barTop;

        barHeight = barLength * bar1Ratio;
        // Every bar's bottom is at h/2 + barLength/2, so the full-height middle bar is vertically
        // centered. Example with barLength 28 px: the baseline is h/2 + 14, and the bar heights
        // are 16.8, 28 and 22.4 px.
        barTop = getHeight() / 2 + barLength / 2 - barHeight;
        canvas.drawLine(getWidth() / 2 - barSpacing, getHeight() / 2 + barLength / 2, getWidth() /
                2 - barSpacing, barTop, paint);

        barHeight = barLength * bar2Ratio;
        barTop = getHeight() / 2 + barLength / 2 - barHeight;
        canvas.drawLine(getWidth() / 2, getHeight() / 2 + barLength / 2, getWidth() / 2, barTop,
                paint);

        barHeight = barLength * bar3Ratio;
        barTop = getHeight() / 2 + barLength / 2 - barHeight;
        canvas.drawLine(getWidth() / 2 + barSpacing, getHeight() / 2 + barLength / 2, getWidth() /
                2 + barSpacing, barTop, paint);
    }
}
