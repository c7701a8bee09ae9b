/*
 * Tab icon of three horizontal list lines that share one left edge and sit lineSpacing apart
 * around the vertical center; the middle line is 0.8 of lineLength, so it ends short on the right.
 * accentColor and inactiveColor are public constants parsed once when the class loads.
 */
package com.dorleto.views.actionbar.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dorleto.utils.DimensionUtils;

public class TodoListIcon extends BaseTabIcon {
    public static final int accentColor = Color.parseColor("#E35A3F");
    public static final int inactiveColor = Color.parseColor("#AEAEAE");

    private Paint paint;
    private final int lineLength = DimensionUtils.dpToPx(getContext(), 16);
    private final int lineSpacing = DimensionUtils.dpToPx(getContext(), 6);

    public TodoListIcon(Context context) {
        this(context, null);
    }

    public TodoListIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        int strokeSize = DimensionUtils.dpToPx(getContext(), 2);
        paint = new Paint();
        paint.setAntiAlias(true);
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
        float line1Ratio = 1f;
        float line2Ratio = 0.8f;
        float line3Ratio = 1f;

        // The local length shadows the field, and the field still fixes the shared left edge, so
        // only the right end moves. Example with 32 px lines: the left edge is at w/2 - 16, and
        // the middle line ends at w/2 + 9.6.
        float lineLength;

        lineLength = this.lineLength * line1Ratio;
        canvas.drawLine(getWidth() / 2 - this.lineLength / 2, getHeight() / 2 - lineSpacing,
                getWidth() / 2 - this.lineLength / 2 + lineLength, getHeight() / 2 - lineSpacing,
                paint);


        lineLength = this.lineLength * line2Ratio;
        canvas.drawLine(getWidth() / 2 - this.lineLength / 2, getHeight() / 2,
                getWidth() / 2 - this.lineLength / 2 + lineLength, getHeight() / 2, paint);


        lineLength = this.lineLength * line3Ratio;
        canvas.drawLine(getWidth() / 2 - this.lineLength / 2, getHeight() / 2 + lineSpacing,
                getWidth() / 2 - this.lineLength / 2 + lineLength, getHeight() / 2 + lineSpacing,
                paint);
    }
}
