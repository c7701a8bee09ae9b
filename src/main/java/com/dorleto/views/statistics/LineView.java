/*
 * Draws a zoomable line chart of one integer per day, with day numbers along the bottom,
 * horizontal grid lines, a filled curve and a bubble that shows the value of a selected day.
 * setTextList must come first: it fixes the columns and the zoom range, and setDataList reads its
 * size. Each measure pass rebuilds the grid rows and the points from the data, the view height and
 * the current scale, so both zooming and new data go through requestLayout. A touch selects a
 * column at once, and a 500 ms hold turns later moves into a drag of the selection. A pinch
 * changes the scale between minScale and 1.
 */
package com.dorleto.views.statistics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dorleto.android.R;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.prefs.CalendarNames;
import com.dorleto.views.CustomHorizontalScrollView;
import com.dorleto.views.PopupHelper;

import java.util.ArrayList;

public class LineView extends View {

    private final int popupSpacing = DimensionUtils.dpToPx(8f); // extra height of the popup bubble
    private final int popupPaddingSmall = DimensionUtils.dpToPx(getContext(), 2);
    private final int popupArrowHeight = DimensionUtils.dpToPx(getContext(), 5);
    private final int bottomSpacing = DimensionUtils.spToPx(getContext(), 10);
    private final int labelOffset = DimensionUtils.spToPx(getContext(), 0);
    private final int dotInnerRadius = DimensionUtils.dpToPx(getContext(), 2);
    private final int dotOuterRadius = DimensionUtils.dpToPx(getContext(), 5);
    private final int defaultTopSpacing = DimensionUtils.dpToPx(getContext(), 12);
    /**
     * Number of value units between drawn grid lines; setDataList sets it to the smallest step
     * that leaves at most eight steps up to the largest value.
     */
    private int gridStep = 10;
    /**
     * Tallest day label measured so far; measureLabels only raises it, so a later list of shorter
     * labels keeps the old height.
     */
    private int labelHeight = 0;
    /**
     * Height from the last measure pass, without padding; every row position is derived from it.
     */
    private int viewHeight;
    private ArrayList<CalendarDay> textList;
    /**
     * Left x of each column, one more entry than the horizontal grid count, rebuilt by
     * measureLabels whenever the labels or the scale change.
     */
    private ArrayList<Float> gridXs = new ArrayList<Float>();
    /**
     * Row y positions from the top margin down to the baseline: index 0 is the top row and the
     * last index is the row for value zero.
     */
    private ArrayList<Integer> gridYs = new ArrayList<Integer>();
    private ArrayList<AnimatedPoint> points = new ArrayList<AnimatedPoint>();
    private ArrayList<Integer> dataList;
    private boolean showPopup = true;
    private boolean isDragging = false;
    private float touchDownY;
    /**
     * Space above the top row; computeTopMargin rewrites it on every measure pass and also reads
     * its previous value.
     */
    private int topMargin = DimensionUtils.dpToPx(getContext(), 12);
    private AnimatedPoint selectedPoint;

    private int labelBottom;
    private static final int TOUCH_SLOP = DimensionUtils.dpToPx(8);
    private int sideLineLength = DimensionUtils.dpToPx(getContext(), 14);
    /**
     * Unscaled column width; measureLabels widens it when a day label is wider.
     */
    private int gridWidth = DimensionUtils.dpToPx(getContext(), 45);

    private int gridLineColor = Color.parseColor("#EEEEEE");
    private int backgroundColor;
    private int lineColor;
    private int selectedCircleColor;

    /**
     * Horizontal zoom applied to column widths only; the side lines stay unscaled.
     */
    private float scale = 1;
    private float minScale = 0.1f;

    /**
     * Animation loop: moves every point one step toward its target every 20 ms and reposts itself
     * until all points have arrived, invalidating on each run, including the last.
     */
    private Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            boolean needRedraw = false;
            for (AnimatedPoint p : points) {
                p.step();
                needRedraw = !p.isAtTarget() || needRedraw;
            }
            if (needRedraw) {
                postDelayed(this, 20);
            }
            invalidate();
        }
    };

    private boolean multiTouch = false;
    private ScaleGestureDetector scaleDetector;
    private final Runnable popupTask = new PopupTimerTask(); //用于区分单击和拖动。


    private final int screenWidth;

    /**
     * A drawn data point that slides from its current position toward a target in fixed steps;
     * index ties it to the same position in the data and label lists.
     */
    class AnimatedPoint {
        float x, y;
        float targetX, targetY;
        int index;
        int value;
        /**
         * Pixels moved along each axis per animation step.
         */
        int animSpeed = DimensionUtils.dpToPx(getContext(), 18);

        AnimatedPoint(float x, float y, float targetX, float targetY, Integer value, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
            setTarget(targetX, targetY, value);
        }

        PointF toPoint() {
            return new PointF(x, y);
        }

        /**
         * Returns this, so the caller can store the updated point in one expression.
         */
        AnimatedPoint setTarget(float x, float y, Integer value) {
            this.targetX = x;
            this.targetY = y;
            this.value = value;
            return this;
        }

        boolean isAtTarget() {
            return x == targetX && y == targetY;
        }

        void step() {
            x = moveTowards(x, targetX, animSpeed);
            y = moveTowards(y, targetY, animSpeed);
        }

        /**
         * Equality rests on the current coordinates only, so the selected point matches whichever
         * point is drawn at the same place.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof AnimatedPoint) {
                AnimatedPoint p = (AnimatedPoint) o;
                return p.x == x && p.y == y;
            } else {
                return super.equals(o);
            }
        }
    }

    private Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        popupPaint.setColor(Color.WHITE);
        popupPaint.setTextSize(DimensionUtils.spToPx(getContext(), 13));
        popupPaint.setStrokeWidth(5);
        popupPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(DimensionUtils.spToPx(getContext(), 12));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#9B9A9B"));

        // The indices 0 and 1 read below follow the order of this attribute array.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{
                R.attr.submitBackgroundColor,
                R.attr.statViewLineColor,
        });
        backgroundColor = typedArray.getColor(0, Color.WHITE);
        gridLineColor = typedArray.getColor(1, Color.WHITE);
        lineColor = Color.parseColor("#FF7979");
        selectedCircleColor = backgroundColor;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        screenWidth = GlobalContext.getScreenWidth();
        typedArray.recycle();

    }

    /**
     * Returns the unscaled column width, which measureLabels may have widened.
     */
    public int getGirdWidth() {
        return gridWidth;
    }

    public void setShowPopup(boolean shouldShow) {
        showPopup = shouldShow;
        postInvalidate();
    }

    /**
     * Clears the data, so setDataList has to follow for a curve to appear.
     */
    public void setTextList(ArrayList<CalendarDay> xAxisText) {
        this.dataList = null;
        this.textList = xAxisText;
        // The first pass can widen gridWidth, which minScale depends on; the second pass rebuilds
        // the column positions at the new scale.
        measureLabels(getHorizontalGridNum());

        // minScale fits every column into the screen width between the two side lines. Example: a
        // 1080 px screen, 42 px side lines and 29 columns of 135 px give 996 / 3915, about 0.25.
        minScale = (screenWidth - getSideLineLengthScaled() * 2) /
                getOriginWidthWithoutSideLine();
        scale = minScale;

        measureLabels(getHorizontalGridNum());
        requestLayout();
        invalidate();

    }

    public void setDataList(ArrayList<Integer> dataList) {
        this.dataList = dataList;
        // Every value needs a column, so more values than labels are rejected; textList must
        // already be set.
        if (dataList.size() > textList.size()) {
            throw new RuntimeException("dacer.LineView error: dataList.size() > bottomTextList.size() !!!");
        } else {
            int maxData = 0;
            for (Integer value : dataList) {
                maxData = maxData < value ? value : maxData;
            }
            // Finds the smallest divisor that brings the maximum down to 8 or less by integer
            // division. Example: a maximum of 20 tries 1 (20), then 2 (10), then 3 (6), so
            // gridStep is 3; an empty list leaves 1.
            int counter = 1;
            while (maxData / counter > 8) {
                counter++;
            }
            gridStep = counter;
            // Any earlier selection is dropped, because its index may not exist in the new data;
            // the layout pass rebuilds the points.
            showPopup = false;
            isDragging = false;
            selectedPoint = null;
            requestLayout();

        }
    }

    /**
     * Recomputes the top margin, the rows and the points for the current data. The margin comes
     * first because the rows start at it, and the rows come before the points because the points
     * read them.
     */
    private void refreshPoints(boolean animate) {
        final int v = getVerticalGridNum();
        computeTopMargin(v);
        computeGridYs(v);
        if (animate) {
            animatePoints(v);
        } else {
            createPoints(v);
        }
        // A lone point is selected, so its value shows without a touch.
        if (points.size() == 1) {
            showPopup = true;
            selectedPoint = points.get(0);
        }
    }

    /**
     * Row count is one above the largest value and at least 4, so the top row stays free for the
     * bubble. Example: values up to 7 give 8 rows.
     */
    private int getVerticalGridNum() {
        int ret = 4;
        if (dataList != null && !dataList.isEmpty()) {
            for (int i : dataList) {
                ret = ret < (i + 1) ? i + 1 : ret;
            }
        }
        return ret;
    }

    /**
     * Column gaps between labels: one fewer than the number of labels, but at least 1, and ten in
     * the layout editor.
     */
    private int getHorizontalGridNum() {
        int ret = 1;
        if (isInEditMode()) {
            ret = 10;
        } else {
            int gridCount = textList != null ? textList.size() - 1 : 0;
            ret = gridCount >= 1 ? gridCount : ret;
        }
        return ret;
    }

    /**
     * Measures the day-number labels, then lays out the column x positions.
     */
    private void measureLabels(final int horizontalGrid) {
        String longestText = "";
        int width = 0;
        labelBottom = 0;
        Rect rect = new Rect();
        for (CalendarDay s : textList) {
            String t = String.valueOf(s.getDay());
            labelPaint.getTextBounds(t, 0, t.length(), rect);
            if (labelHeight < rect.height()) {
                labelHeight = rect.height();
            }
            if (width < rect.width()) {
                width = rect.width();
                longestText = t;
            }
            if (labelBottom < Math.abs(rect.bottom)) {
                labelBottom = Math.abs(rect.bottom);
            }
        }
        if (gridWidth < width) {
            // The widened column adds the width of the widest label's first character as a gap.
            gridWidth = width + (int) labelPaint.measureText(longestText, 0, 1);
        }
        gridXs.clear();
        // Columns start after the unscaled side line and are spaced by the scaled width.
        for (int i = 0; i < horizontalGrid + 1; i++) {
            gridXs.add(getSideLineLengthScaled() + (getBgGridWidthScaled()) * i);
        }
    }

    private void computeGridYs(final int vGrid) {
        gridYs.clear();
        for (int i = 0; i < vGrid + 1; i++) {
            // Multiplying before the integer division keeps the rows evenly spread. Example: a top
            // margin of 40, a plot height of 200 and 4 rows give 40, 90, 140, 190 and 240.
            gridYs.add(topMargin + (viewHeight - topMargin - labelHeight - bottomSpacing - labelOffset -
                    labelBottom) * i / vGrid);
        }
    }

    private void createPoints(final int vGrid) {
        points.clear();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                float x = gridXs.get(i);
                // Value v sits on row vGrid - v, so 0 lands on the baseline; values must lie
                // between 0 and vGrid, or the index leaves the row list.
                int y = gridYs.get(vGrid - dataList.get(i));
                points.add(new AnimatedPoint(x, y, x, y, dataList.get(i), i));
            }
        }
        // The selection moves to the new point of its day, so the dot and bubble follow a zoom.
        if (selectedPoint != null) {
            selectedPoint = selectedPoint.index < points.size()
                    ? points.get(selectedPoint.index) : null;
        }
    }

    /**
     * Keeps existing points and gives them new targets, so they slide from where they are. New
     * points rise from the bottom edge, and surplus points are dropped from the end. The animation
     * loop is removed before it is posted, so only one copy runs.
     */
    private void animatePoints(final int vGrid) {
        if (dataList != null && !dataList.isEmpty()) {
            int prevSize = points.isEmpty() ? 0 : points.size();
            for (int i = 0; i < dataList.size(); i++) {
                float x = gridXs.get(i);
                int y = gridYs.get(vGrid - dataList.get(i));
                // Indices past the old count are new points.
                if (i > prevSize - 1) {
                    points.add(new AnimatedPoint(x, viewHeight, x, y, dataList.get(i), i));
                } else {
                    points.set(i, points.get(i).setTarget(x, y, dataList.get(i)));
                }
            }

            int extraCount = points.size() - dataList.size();
            for (int i = 0; i < extraCount; i++) {
                points.remove(points.size() - 1);
            }
        }
        removeCallbacks(redrawTask);
        post(redrawTask);
    }

    private void computeTopMargin(int vGrid) {
        // Compares one row height, the free height divided by vGrid + 2, with the bubble height;
        // this reads the topMargin from the previous pass. When rows are too small, the margin
        // becomes tall enough for a bubble above the top dot.
        if ((viewHeight - topMargin - labelHeight - bottomSpacing) / (vGrid + 2) < getPopupHeight()) {
            topMargin = getPopupHeight() + dotOuterRadius + dotInnerRadius + 2;
        } else {
            topMargin = defaultTopSpacing;
        }
        // Adds room for the day title that drawPopup writes at the top of the view.
        topMargin = topMargin + getLabelTextHeight();
    }

    /**
     * The order sets the stacking: the label strip hides the curve and grid beneath it, and the
     * selected dot lands above everything else.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawGridLines(canvas);
        drawCurve(canvas);
        drawLabels(canvas);
        drawPopup(canvas);
        drawSelectedPoint(canvas);
    }

    private void drawPopup(Canvas canvas) {
        if (showPopup && selectedPoint != null) {
            PointF point = selectedPoint.toPoint();
            String text = String.valueOf(selectedPoint.value);
            boolean isOne = text.length() == 1;
            // Single digits get wider side padding, so the bubble does not become too narrow.
            int right_width = DimensionUtils.dpToPx(getContext(), isOne ? 9 : 5);
            int ox = (int) point.x;
            int oy = (int) (point.y - DimensionUtils.dpToPx(getContext(), 5));
            Rect rect = new Rect();
            popupPaint.getTextBounds(text, 0, text.length(), rect);
            // The bubble is centred on the point's x, and its bottom sits popupArrowHeight -
            // popupPaddingSmall above a spot 5 dp over the point.
            Rect bubble = new Rect(ox - (rect.width() / 2) - right_width, oy
                    - rect.height() - popupSpacing - popupPaddingSmall * 2 - popupArrowHeight, ox
                    + (rect.width() / 2 + right_width), oy + popupPaddingSmall - popupArrowHeight);
            NinePatchDrawable bubbleNPD = (NinePatchDrawable)
                    ContextCompat.getDrawable(getContext(), R.drawable.popup_red);
            bubbleNPD.setBounds(bubble);
            bubbleNPD.draw(canvas);
            // Subtracting half of ascent plus descent from the centre puts the middle of the
            // digits on the bubble's centre line, then lifts them 1 dp.
            canvas.drawText(text, ox, (int)
                    (bubble.centerY() - ((popupPaint.descent() + popupPaint.ascent()) / 2)
                            - DimensionUtils.dpToPx(1)), popupPaint);
            // Draws the title of the selected day along the top, at the baseline that
            // computeTopMargin reserved.
            canvas.drawText(textList.get(selectedPoint.index).getTitle(), ox, getLabelTextHeight(),
                    labelPaint);
        }
    }

    /**
     * Gives the bubble height for one digit without drawing anything. The arrow height cancels
     * out, leaving text height + popupSpacing + 3 × popupPaddingSmall.
     */
    private int getPopupHeight() {
        Rect rect = new Rect();
        popupPaint.getTextBounds("9", 0, 1, rect);
        return (new Rect(-(rect.width() / 2), -rect.height() - popupSpacing - popupPaddingSmall
                * 2 - popupArrowHeight, rect.width() / 2, popupPaddingSmall - popupArrowHeight))
                .height();
    }

    /**
     * Height of the first letter of the first weekday name, used as the height of the top title
     * line.
     */
    private int getLabelTextHeight() {
        Rect rect = new Rect();
        labelPaint.getTextBounds(CalendarNames.getWeekdayNames()[0], 0, 1, rect);
        return rect.height();
    }

    /**
     * Draws the selected dot as a ring, a red disc with a smaller disc in the background color,
     * plus a dashed line down to the baseline.
     */
    private void drawSelectedPoint(Canvas canvas) {
        if (showPopup && selectedPoint != null) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.parseColor("#FB5E4E"));

            Paint p_donut = new Paint(p);
            p_donut.setColor(selectedCircleColor);

            final DashPathEffect pathEffect = new DashPathEffect(new float[]{DimensionUtils.dpToPx(10), DimensionUtils.dpToPx(5)}, 1);
            final Paint dashLine = new Paint(p_donut);
            dashLine.setStyle(Paint.Style.STROKE);
            dashLine.setColor(Color.parseColor("#3cFFFFFF"));
            dashLine.setPathEffect(pathEffect);
            dashLine.setStrokeWidth(DimensionUtils.dpToPx(2));
            if (points != null && !points.isEmpty()) {
                for (AnimatedPoint point : points) {
                    // The match is made by position, through AnimatedPoint.equals.
                    if (selectedPoint.equals(point)) {
                        canvas.drawCircle(point.x, point.y, dotOuterRadius, p);
                        canvas.drawCircle(point.x, point.y, dotInnerRadius, p_donut);
                        Path dashPath = new Path();
                        int ys = gridYs.get(gridYs.size() - 1);
                        // The line starts just below the ring and is skipped when the point
                        // already sits on the baseline.
                        dashPath.moveTo(point.x, point.y + dotOuterRadius + dotInnerRadius);
                        dashPath.lineTo(point.x, ys);
                        if (point.y != ys) {
                            canvas.drawPath(dashPath, dashLine);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each segment is a cubic curve with both control points at the horizontal midpoint, each at
     * the height of its end. The curve is therefore flat at every data point and never overshoots
     * between two points. Draws nothing without points, because the fill path reads the last one.
     */
    private void drawCurve(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#4DFB5E4E"));
        paint.setStrokeWidth(DimensionUtils.spToPx(getContext(), 2));
        Path curve = new Path();
        for (int i = 0; i < points.size() - 1; i++) {
            AnimatedPoint p1 = points.get(i);
            AnimatedPoint p2 = points.get(i + 1);
            float midPointX = (p1.x + p2.x) / 2;
            PointF mid1 = new PointF(midPointX, p1.y);
            PointF mid2 = new PointF(midPointX, p2.y);
            if (i == 0) {
                curve.moveTo(p1.x, p1.y);
            }
            curve.cubicTo(mid1.x, mid1.y, mid2.x, mid2.y, p2.x, p2.y);

        }
        // close path to fill
        Path closedPath = new Path(curve);
        // The fill closes down to the baseline under the last point and runs back along it to the
        // first column.
        closedPath.lineTo(points.get(points.size() - 1).x, gridYs.get(gridYs.size() - 1));
        closedPath.lineTo(gridXs.get(0), gridYs.get(gridYs.size() - 1));
        closedPath.close();
        // fill
        canvas.drawPath(closedPath, paint);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(curve, paint);

    }

    /**
     * Draws a full-width line on every gridStep-th row counted up from the baseline, and the
     * baseline itself is always drawn. Example: 9 rows with gridStep 3 draw rows 8, 5 and 2.
     */
    private void drawGridLines(Canvas canvas) {
        Paint gridLinePaint = new Paint();
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 1));
        gridLinePaint.setColor(gridLineColor);
        Path dashPath = new Path();
        for (int i = 0; i < gridYs.size(); i++) {
            if ((gridYs.size() - 1 - i) % gridStep == 0) {
                dashPath.moveTo(0, gridYs.get(i));
                dashPath.lineTo(getWidth(), gridYs.get(i));
                canvas.drawLine(0, gridYs.get(i), getWidth(), gridYs.get(i), gridLinePaint);
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        //fill the label area with the background color
        Paint p = new Paint();
        p.setColor(backgroundColor);
        canvas.drawRect(0, viewHeight - labelHeight, getWidth(), viewHeight, p);
        if (textList != null) {
            //draw the bottom label text
            int textIndex = 0;
            // scale is above 1 when the chart is stretched to fill the screen, so step is held at
            // least 1. Example: scale 0.3 gives step 3, and labels appear at indices 0, 3, 6, …
            int step = Math.max(1, (int) (1 / scale));
            for (int i = 0; i < textList.size(); i++) {

                if (textIndex == i || textIndex + step == i) {
                    textIndex = i;
                    canvas.drawText(String.valueOf(textList.get(i).getDay()),
                            gridXs.get(i), viewHeight - labelBottom, labelPaint);
                }
            }
        }
    }

    /**
     * Height comes only from the spec, and is 0 when unconstrained; width is the full chart at the
     * current scale. Points are rebuilt here because their rows depend on the new height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);

        viewHeight = measureHeight(heightMeasureSpec);

        refreshPoints(false);

        // viewHeight excludes padding, which is added back into the measured height.
        setMeasuredDimension(width, viewHeight + getPaddingBottom() + getPaddingTop());
    }

    private int measureWidth(int measureSpec) {
        int maxWidth = (int) (getHorizontalGridNum() * getBgGridWidthScaled() + getSideLineLengthScaled() * 2);
        return resolveMeasuredSize(measureSpec, maxWidth);
    }

    private int measureHeight(int measureSpec) {
        return resolveMeasuredSize(measureSpec, 0);
    }

    private int resolveMeasuredSize(int measureSpec, int preferredSize) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size.
            result = Math.min(preferredSize, specSize);
        } else {
            // The parent has not imposed any constraint on the child.
            result = preferredSize;
        }

        return result;
    }

    /**
     * Moves one step toward the target and snaps to it once within a step, so a point never swings
     * past its target. Example: going from 0 toward 50 with step 18 gives 18, then 36, then snaps
     * to 50.
     */
    private float moveTowards(float current, float to, int step) {
        if (current < to) {
            current = current + step;
        } else if (current > to) {
            current = current - step;
        }

        if (Math.abs(to - current) < step) {
            current = to;
        }

        return current;
    }

    private float getBgGridWidthScaled() {
        return gridWidth * scale;
    }

    /**
     * Side lines are not scaled with zoom.
     */
    private int getSideLineLengthScaled() {
        return sideLineLength;
    }

    private float getOriginWidthWithoutSideLine() {
        return (gridWidth * getHorizontalGridNum());
    }

    /**
     * Selects the first point whose column, half a scaled width on each side, holds the touch x. A
     * touch between columns keeps the previous selection but still shows the bubble.
     */
    private void selectPointAt(MotionEvent ev) {
        showPopup = true;
        float mx = ev.getX();
        float ww = getBgGridWidthScaled() / 2;
        for (AnimatedPoint p : points) {
            if (mx >= (p.x - ww) && mx < (p.x + ww)) {
                selectedPoint = p;
                break;
            }
        }
        postInvalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A tap selects at once; the delayed task turns on drag mode if the finger stays
                // down for 500 ms.
                selectPointAt(ev);
                removeCallbacks(popupTask);
                postDelayed(popupTask, 500);
                touchDownY = ev.getY();

                // The scroll view's own parent is asked to stop intercepting, so an outer scroller
                // does not take the gesture.
                if (getParent() instanceof CustomHorizontalScrollView) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                removeCallbacks(popupTask);
                isDragging = false;
                multiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving vertically past the slop cancels the pending drag mode.
                if (Math.abs(touchDownY - ev.getY()) > TOUCH_SLOP) {
                    removeCallbacks(popupTask);
                }
                // Let the outer view take the touch again once the finger has moved far enough vertically.
                if (Math.abs(touchDownY - ev.getY()) >= DimensionUtils.dpToPx(15) && !isDragging && !multiTouch) {

                    if (getParent() instanceof CustomHorizontalScrollView) {
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            // A second finger means a pinch: drag mode ends, and the parent is asked to stop
            // intercepting so it does not take the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                multiTouch = true;
                isDragging = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (isDragging) {
            selectPointAt(event);
        }
        return true;
    }

    /**
     * Runs on the main thread, posted by touch down, so an up event removes it for sure. From here
     * on, moves update the selection.
     */
    private class PopupTimerTask implements Runnable {

        @Override
        public void run() {
            showPopup = true;
            isDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            postInvalidate();
            PopupHelper.performLongPressFeedback(getContext());
        }
    }

    /**
     * Multiplies the scale by the pinch factor, clamps it to the range minScale to 1, and lays the
     * view out again, which rebuilds the columns and points. Example: 0.5 × 1.5 gives 0.75, while
     * 0.5 × 3 gives 1.5, held at 1.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale = scale * detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scale = Math.max(minScale, Math.min(scale, 1.0f));
            // Columns must be rebuilt before the new layout, since onMeasure places the points on
            // them.
            measureLabels(getHorizontalGridNum());
            requestLayout();
            invalidate();
            return true;
        }
    }

}
