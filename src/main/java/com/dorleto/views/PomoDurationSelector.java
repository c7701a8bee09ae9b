/*
 * A dial where dragging sweeps a pie wedge around a circle to pick a fraction of a full turn,
 * snapped down to sixtieths, with changes reported to a DurationChangeListener. onMeasure sizes
 * the view, and updateGeometry sets the radius plus the centre and edge points that
 * percentFromEvent measures angles from. onDraw paints the background, six tick diameters, a ring,
 * a knob disc and the wedge. A touch down starts a short animation to the tapped value. Then, like
 * every move, it runs updatePercent, which compares against the previous event in lastEvent to pin
 * the value at 1 or 0 when the finger crosses the top of the dial. Up, cancel and outside drop
 * lastEvent and clear those pins.
 */
package com.dorleto.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorleto.android.R;
import com.dorleto.utils.DimensionUtils;

import java.util.concurrent.TimeUnit;

public class PomoDurationSelector extends View {
    public final static long MAX_DURATION_MILLIS = TimeUnit.MINUTES.toMillis(60);

    private static final int POMO_COLOR = Color.parseColor("#F96D5E");
    private static final int BACKGROUND_COLOR = Color.parseColor("#F4F4F4");
    private static final int TRACK_COLOR = Color.parseColor("#FDDAD7");

    /**
     * percentFromEvent rounds down to a multiple of this, giving 60 positions per turn.
     */
    private float percentStep = 1f / 60f; // snap value

    private final int dialogBackgroundColor;
    private Paint arcPaint, knobPaint, ringPaint, tickPaint;
    /**
     * Current fraction; onDraw sweeps 360·percent degrees clockwise from the top, and the pins in
     * updatePercent hold it at exactly 0 or 1 at the ends.
     */
    private float percent = 0.3f;
    private float ringWidth;
    /**
     * Centre of the view and a point one pixel below it; together they are the reference passed to
     * DimensionUtils.pointAngle.
     */
    private Point centerPoint;
    private Point edgePoint;
    private @Nullable
    DurationChangeListener durationListener;
    private @Nullable
    ValueAnimator animator;

    //sometimes the last 1 event does not reach 1 value, this is to handle that.
    private boolean reachedMax = false;
    /**
     * Counterpart of reachedMax: it holds the value at 0 after the finger crosses the top from
     * right to left, until the finger is back right of centre.
     */
    private boolean reachedMin = false;
    private @Nullable
    MotionEvent lastEvent;
    private float radius;
    /**
     * Smaller of width and height; tick lines are this long and the knob radius is 35% of it.
     */
    private float size;

    public PomoDurationSelector(Context context) {
        this(context, null);
    }

    public PomoDurationSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours come from the theme, each with a fixed fallback.
        dialogBackgroundColor = DimensionUtils.themeColor(getContext(), R.attr.dialogBGColor, Color.WHITE);
        //Paints
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(DimensionUtils.themeColor(getContext(), R.attr.durationSelectorPomoColor, POMO_COLOR));


        knobPaint = new Paint(arcPaint);
        knobPaint.setColor(DimensionUtils.themeColor(getContext(), R.attr.mainBackgroundColor, BACKGROUND_COLOR));

        ringPaint = new Paint(arcPaint);
        ringPaint.setColor(dialogBackgroundColor);


        tickPaint = new Paint(arcPaint);
        tickPaint.setColor(TRACK_COLOR);
        tickPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 1));
        ringWidth=DimensionUtils.dpToPx(getContext(),10);
    }

    public void setOnDurationChangedListener(@Nullable
                                             PomoDurationSelector.DurationChangeListener durationListener) {
        this.durationListener = durationListener;
    }

    /**
     * Unlike touch updates, this notifies the listener even when the value is unchanged, and it
     * neither clamps nor snaps.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        postInvalidate();
        if (durationListener != null)
            durationListener.onDurationChanged(percent);
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Painting order builds the look. The ticks go first, then a disc in the dialog colour
     * ringWidth wider than the knob covers their inner part. For example, size 400 leaves ticks
     * visible from 140+ringWidth to 200 from the centre, with the knob and wedge on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(dialogBackgroundColor);
        drawTickMarks(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + ringWidth, ringPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, knobPaint);
        drawProgressArc(canvas);
    }

    private void drawProgressArc(Canvas canvas) {
        RectF arcBounds = new RectF(
                getWidth() / 2 - radius,
                getHeight() / 2 - radius,
                getWidth() / 2 + radius,
                getHeight() / 2 + radius);
        // -90 starts at 12 o'clock, and useCenter true makes a pie wedge, so percent 0.25 fills up
        // to 3 o'clock.
        canvas.drawArc(arcBounds, -90, 360 * percent, true, arcPaint);
    }

    private void drawTickMarks(Canvas canvas) {

        // With the horizontal and vertical lines, the six diameters end 30 degrees apart, like hour
        // marks.
        float C30 = ( float ) Math.cos(Math.PI / 180 * 30);
        float S30 = ( float ) Math.sin(Math.PI / 180 * 30);
        float C60 = ( float ) Math.cos(Math.PI / 180 * 60);
        float S60 = ( float ) Math.sin(Math.PI / 180 * 60);

        // Each line is a full diameter of length size, so both of its ends show as ticks outside
        // the ring.
        canvas.drawLine(
                (getWidth() - size) / 2,
                getHeight() / 2,
                (getWidth() + size) / 2,
                getHeight() / 2,
                tickPaint);
        canvas.drawLine(
                getWidth() / 2,
                (getHeight() - size) / 2,
                getWidth() / 2,
                (getHeight() + size) / 2,
                tickPaint);
        // Ends at ±(sin30, cos30)·size/2 give the diameter 30 degrees from vertical, the S60/C60
        // pair gives 60 degrees, and the last two mirror these across the vertical.
        canvas.drawLine(
                getWidth() / 2 - size / 2 * S30,
                getHeight() / 2 - size / 2 * C30,
                getWidth() / 2 + size / 2 * S30,
                getHeight() / 2 + size / 2 * C30,
                tickPaint);
        canvas.drawLine(
                getWidth() / 2 - size / 2 * S60,
                getHeight() / 2 - size / 2 * C60,
                getWidth() / 2 + size / 2 * S60,
                getHeight() / 2 + size / 2 * C60,
                tickPaint);
        canvas.drawLine(
                getWidth() / 2 - size / 2 * S30,
                getHeight() / 2 + size / 2 * C30,
                getWidth() / 2 + size / 2 * S30,
                getHeight() / 2 - size / 2 * C30,
                tickPaint);
        canvas.drawLine(
                getWidth() / 2 - size / 2 * S60,
                getHeight() / 2 + size / 2 * C60,
                getWidth() / 2 + size / 2 * S60,
                getHeight() / 2 - size / 2 * C60,
                tickPaint);
    }

    /**
     * The raw snapped value from the angle is taken first, then pins are applied. If the previous
     * and current points are both above the centre and the finger crosses the vertical centre line
     * left to right, the value is pinned at 1; right to left pins it at 0. A pin lasts until the
     * finger returns in the upper half to the side it came from. Near the top, a move from
     * startX-5 to startX+5 would wrap from near 1 to near 0, but reachedMax holds it at 1.
     */
    private void updatePercent(@Nullable MotionEvent lastEvent, MotionEvent event) {

        final float oldPercent = this.percent;
        this.percent = percentFromEvent(event);

        if (lastEvent != null) {
            final float lastEventX = lastEvent.getX();
            final float lastEventY = lastEvent.getY();
            final float eventX = event.getX();
            final float eventY = event.getY();

            int startX = getWidth() / 2;


            // Crossings below the centre are ignored, because there the centre line is the 50%
            // point, not the wrap-around.
            if (eventY < getHeight() / 2 && lastEventY < getHeight() / 2) {

                if (reachedMax) {
                    if (eventX < startX) {
                        reachedMax = false;
                    }
                } else {
                    if (eventX < startX && lastEventX > startX) {
                        reachedMin = true;
                    }
                }

                if (reachedMin) {
                    if (eventX > startX) {
                        reachedMin = false;
                    }
                } else {
                    if (eventX > startX && lastEventX < startX) {
                        reachedMax = true;
                    }
                }
            }
        }
        if (reachedMax) {
            percent = 1;
        }
        if (reachedMin) {
            percent = 0;
        }

        // The listener hears only a final value that differs from the one before this event.
        if (oldPercent != percent && durationListener != null) {
            durationListener.onDurationChanged(percent);
        }
        postInvalidate();
    }

    /**
     * The touch point is cut to whole pixels, the angle from pointAngle is shifted by 180 and
     * divided by 360, and the result is floored to a multiple of percentStep. For example, a raw
     * 0.2583 becomes 0.25 (15/60).
     */
    private float percentFromEvent(MotionEvent event) {
        Point eventPoint = new Point(( int ) event.getX(), ( int ) event.getY());
        double angle = DimensionUtils.pointAngle(centerPoint, edgePoint, eventPoint);
        angle += 180;
        float noStepPercent = ( float ) angle / 360;
        return noStepPercent - noStepPercent % percentStep;
    }

    /**
     * One ValueAnimator is reused: any run in progress is cancelled and its listeners replaced,
     * then it animates for 150 ms from the current percent to the tapped value. Its frames only
     * set percent and redraw; they never notify the listener.
     */
    private void animateTo(MotionEvent event) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(150);
        }
        animator.cancel();
        animator.setFloatValues(percent, percentFromEvent(event));
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this::onValueAnimated);
        animator.start();
    }

    void onValueAnimated(ValueAnimator animator) {
        percent = ( float ) animator.getAnimatedValue();
        postInvalidate();
    }

    /**
     * Each event is copied with MotionEvent.obtain, and a down or move copy is kept as lastEvent
     * so the next event can be compared with it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        int action = MotionEventCompat.getActionMasked(event);
        MotionEvent eventCopy = MotionEvent.obtain(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // animateTo reads percent before updatePercent changes it, so the animation runs
                // from the old value while the listener already hears the new one.
                animateTo(eventCopy);
            }
            // falls through: the down event also updates the percent
            case MotionEvent.ACTION_MOVE: {
                // A drag takes over from the press animation, whose frames would overwrite it.
                if (action == MotionEvent.ACTION_MOVE && animator != null) {
                    animator.cancel();
                }
                updatePercent(lastEvent, eventCopy);
                if (this.lastEvent != null) {
                    this.lastEvent.recycle();
                }
                this.lastEvent = eventCopy;
                handled = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // Clearing lastEvent and the pins means the first event of the next gesture skips the
            // crossing checks and takes the angle's value.
            case MotionEvent.ACTION_UP: {
                // Up, cancel and outside are handled the same way.
                if (this.lastEvent != null) {
                    this.lastEvent.recycle();
                }
                lastEvent = null;
                reachedMax = reachedMin = false;
                handled = true;
                break;
            }
            default: {
                handled = super.onTouchEvent(event);
            }
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        // Geometry is set from the measured sizes because getWidth and getHeight only reflect them
        // after layout.
        updateGeometry(height, width);
        setMeasuredDimension(width, height);
    }

    private void updateGeometry(int height, int width) {
        size = Math.min(height, width);
        // For width 400 and height 500, this gives size 400, radius 140, centre (200, 250) and
        // edge point (200, 251).
        radius = size * 0.35f;
        centerPoint = new Point(width / 2, height / 2);
        edgePoint = new Point(width / 2, height / 2 + 1);
    }

    private int measureWidth(int widthMeasureSpec) {
        final int maxWidth = DimensionUtils.maxDpToPx(getContext(), 200);

        return measureDimension(maxWidth, widthMeasureSpec);
    }

    private int measureHeight(int heightMeasureSpec) {
        final int maxWidth = DimensionUtils.maxDpToPx(getContext(), 200);

        return measureDimension(maxWidth, heightMeasureSpec);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST takes the smaller of preferred and parent size, and
     * UNSPECIFIED uses the preferred size. So AT_MOST 300 with a preferred 525 gives 300.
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

    public interface DurationChangeListener {
        void onDurationChanged(float newPercent);
    }
}
