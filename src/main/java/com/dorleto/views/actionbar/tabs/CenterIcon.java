/*
 * Custom view that draws the center button glyph in white: a right-pointing triangle, a progress
 * ring with a filled wedge, or a check mark, chosen by centerMode 0, 1 or 2; any other value draws
 * nothing. onMeasure sizes the view (48dp by default) and caches the ring's center, radius and arc
 * bounds, which drawProgress reuses on every frame. setCenterMode and setProgressMode change the
 * state and request a redraw through postInvalidate.
 */
package com.dorleto.views.actionbar.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.utils.DimensionUtils;

public class CenterIcon extends View {

    /**
     * Defaults to 0, so a new icon shows the triangle.
     */
    private int centerMode;
    private float progress;
    private RectF arcBounds;
    private Paint paint = new Paint();
    private Paint progressPaint;
    private int radius;
    private int centerX;
    private int centerY;

    public CenterIcon(Context context) {
        this(context, null);
    }

    public CenterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 2));
        // Copies the white anti-aliased paint, then fills with zero stroke width so the wedge is
        // drawn as a solid pie.
        progressPaint = new Paint(paint);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setStrokeWidth(0);

        arcBounds = new RectF();
    }

    public void setCenterMode(int centerMode) {
        this.centerMode = centerMode;
        postInvalidate();
    }

    public void setProgressMode(float progress) {
        // Setting a progress always switches to mode 1, the ring.
        this.centerMode = 1;
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch(centerMode) {
            case 0:
                drawTriangle(canvas);
                break;
            case 1:
                drawProgress(canvas);
                break;
            case 2:
                drawCheck(canvas);
                break;
            default:
                break;
        }
    }

    private void drawTriangle(Canvas canvas) {
        // The shared paint's style is set for each glyph because drawProgress and drawCheck switch
        // it to STROKE.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawPath(getTrianglePath(), paint);
    }

    private void drawProgress(Canvas canvas) {

        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(centerX, centerY, radius, paint);
        // Angles run clockwise from 3 o'clock, so 270 starts at 12 o'clock; progress 0.25 sweeps
        // 90 degrees to 3 o'clock, and useCenter closes the arc into a wedge.
        canvas.drawArc(arcBounds, 270f, 360f * progress, true, progressPaint);
    }

    private void drawCheck(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);

        final double sqrt5 = Math.sqrt(5);
        final double sqrt2 = Math.sqrt(2);

        // Example for a 96 px square: length 40, deltaX 17 and base height 38 give the points
        // (31,46), (43,58) and (67,34), a short stroke down-right and one twice as long up-right,
        // both at 45 degrees.
        final float centerCheckLength = getWidth() / 2.4f;

        final int deltaX = (int) (centerCheckLength / sqrt5);

        final int originY = getHeight() / 2;

        final int centerCheckHeight = (int) (originY - centerCheckLength / 4f);

        Point pt1 = new Point((getWidth() / 2) - deltaX, (int) (centerCheckLength / sqrt5 / 2) +
                centerCheckHeight);
        Point pt2 = new Point(pt1.x + (int) (deltaX * sqrt2 / 2), pt1.y + (int) (deltaX *
                sqrt2 / 2));
        Point pt3 = new Point(pt2.x + (int) (deltaX * 2 * sqrt2 / 2), pt2.y - (int) (deltaX * 2 *
                sqrt2 / 2));

        Path path = new Path();

        path.moveTo(pt1.x, pt1.y);
        path.lineTo(pt2.x, pt2.y);
        path.lineTo(pt3.x, pt3.y);

        canvas.drawPath(path, paint);
    }

    /**
     * The triangle's centroid sits at the view center: for side s = width/4, the vertical left
     * edge lies s/2·tan30 left of center and the tip lies s/2/cos30 right of it, one third and two
     * thirds of the height s·cos30. Example width 96: s is 24, the left edge is at x ≈ 41.1, the
     * tip at x ≈ 61.9, and the edge spans 12 px above and below center.
     */
    private Path getTrianglePath() {
        int triangleWidth = getWidth() / 4;

        // 正三角形 左上角的角度是30度
        final double tan30 = Math.tan(Math.toRadians(30));
        final double cos30 = Math.cos(Math.toRadians(30));

        final float a = (float) (getWidth() / 2) - (float) (tan30 * (triangleWidth / 2));
        final float b0 = (getHeight() / 2) - (triangleWidth / 2);
        final float b1 = (getHeight() / 2) + (triangleWidth / 2);
        final float c = (getWidth() / 2) + (float) (triangleWidth / 2 / cos30);
        final float d = getHeight() / 2;

        Path path = new Path();
        path.moveTo(a, b0);
        path.lineTo(a, b1);
        path.lineTo(c, d);
        path.lineTo(a, b0);
        path.close();
        return path;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int warpWidth = measureWidth(widthMeasureSpec);
        int warpHeight = measureHeight(heightMeasureSpec);

        // The ring radius is a fifth of the width, and the arc bounds are the ring's bounding
        // square, recomputed on every measure.
        radius = warpWidth / 5;
        centerX = warpWidth / 2;
        centerY = warpHeight / 2;

        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        setMeasuredDimension(warpWidth, warpHeight);
    }

    private int measureWidth(int widthMeasureSpec) {
        return measureSize(widthMeasureSpec, DimensionUtils.dpToPx(getContext(), 48));
    }

    private int measureHeight(int heightMeasureSpec) {
        return measureSize(heightMeasureSpec, DimensionUtils.dpToPx(getContext(), 48));
    }

    /**
     * AT_MOST caps the default at the offered size, EXACTLY takes the size as given, and
     * UNSPECIFIED keeps the default; e.g. a 96 px default with AT_MOST 80 gives 80.
     */
    private int measureSize(int measureSpec, int defaultSize) {
        int resultSize = defaultSize;
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        switch(mode) {
            case MeasureSpec.AT_MOST:
                resultSize = Math.min(defaultSize, size);
                break;
            case MeasureSpec.EXACTLY:
                resultSize = size;
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return resultSize;
    }
}
