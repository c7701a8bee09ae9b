/*
 * Draws a small line graph of a month's values, with a dashed horizontal line at a reference
 * value. setData finds the value range and schedules a redraw. onDraw maps both the values and the
 * reference into the padded height so they fit together, then draws the line through the shown
 * entries and the dashed reference across the full width.
 */
package com.dorleto.views.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.setting.AppSettings;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.stathelper.MonthStatLineDataObject;

import java.util.ArrayList;
import java.util.List;

public class LineViewThumbnail extends View {
    private int minValue, maxValue;
    private int referenceValue;
    private Path linePath = new Path(), baselinePath = new Path();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), dashPaint;
    private List<MonthStatLineDataObject> dataList;

    public LineViewThumbnail(Context context) {
        this(context, null);
    }

    public LineViewThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(AppSettings.isDarkTheme() ? Color.parseColor("#DDDDDD") : Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        int strokeWidth, dashWidth;
        // The layout editor gets raw pixel widths instead of dp conversions.
        if (isInEditMode()) {
            strokeWidth = 2;
            dashWidth = 1;
        } else {
            strokeWidth = DimensionUtils.dpToPx(2);
            dashWidth = DimensionUtils.dpToPx(1);
        }
        linePaint.setStrokeWidth(strokeWidth);
        dashPaint = new Paint(linePaint);
        dashPaint.setStrokeWidth(dashWidth);
        // Dashes and gaps are each as long as the line's stroke width.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth}, 1));

        dataList = new ArrayList<>();
    }

    /**
     * The range starts at 0 and reaches at least 1, so minValue never exceeds 0 and maxValue never
     * falls below 1: a month of zeros still has a range to divide by.
     */
    public void setData(List<MonthStatLineDataObject> dataList, int referenceValue) {
        this.dataList = dataList;
        this.referenceValue = referenceValue;
        minValue = 0;
        maxValue = 1;
        for (MonthStatLineDataObject data : dataList) {
            if (data.getNum() > maxValue) {
                maxValue = data.getNum();
            }
            if (data.getNum() < minValue) {
                minValue = data.getNum();
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float width = getWidth();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        linePath.reset();
        baselinePath.reset();
        float y0 = 0;//Y value for baseline
        float y1 = 0;//Y top margin for the curve
        // When the reference lies within the range, the curve uses the full height and the dashed
        // line sits at the reference's height. Example: a range of 0 to 10, a reference of 4 and a
        // height of 100 put the dashed line at y 60.
        if (referenceValue <= maxValue) {
            y0 = height - (referenceValue - minValue) * height / (maxValue - minValue);
            y1 = 0;
        } else {
            y0 = 0;
            y1 = height - (maxValue - minValue) * height / (referenceValue - minValue);
        }

        for (int i = 0; i < dataList.size(); i++) {
            MonthStatLineDataObject data = dataList.get(i);
            // Hidden entries are skipped but keep their horizontal slot. x spreads over the whole
            // list, so the line joins the shown neighbours across gaps and starts at the first
            // shown one.
            if (data.isShown()) {
                float x = width / (dataList.size() - 1) * i;
                float y_top = getPaddingTop() + y1;
                float y_mlt = (height - y1) / (maxValue - minValue);
                // The maximum maps to y_top and the minimum to the bottom of the padded area.
                float y = y_top + (maxValue - data.getNum()) * y_mlt;
                if (linePath.isEmpty()) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(linePath, linePaint);
        baselinePath.moveTo(0, getPaddingTop() + y0);
        baselinePath.lineTo(width, getPaddingTop() + y0);
        canvas.drawPath(baselinePath, dashPaint);
    }

    /**
     * The preferred size is 100 px wide and 0 high when the parent leaves the size open.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int preferred = 100;
        return resolveMeasuredSize(measureSpec, preferred);
    }

    private int measureHeight(int measureSpec) {
        return resolveMeasuredSize(measureSpec, 0);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST takes the smaller of the preferred and spec sizes, and
     * any other mode takes the preferred size.
     */
    private int resolveMeasuredSize(int measureSpec, int preferredSize) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(preferredSize, specSize);
                break;
            default:
                result = preferredSize;
        }
        return result;
    }

}
