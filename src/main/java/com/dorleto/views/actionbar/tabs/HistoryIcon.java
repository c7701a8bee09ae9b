/*
 * Tab icon drawn as a clock: a stroked circle with an hour hand and a minute hand of equal length
 * meeting at the center. Angles are stored in radians, measured clockwise from 12 o'clock.
 * setAngles jumps straight to new angles, while animateToAngles tweens both hands over 150 ms;
 * animateToCurrentTime feeds it the current time from DimensionUtils. The two reusable
 * ValueAnimators write the hand fields that onDraw reads.
 */
package com.dorleto.views.actionbar.tabs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.dorleto.utils.DimensionUtils;

public class HistoryIcon extends BaseTabIcon {

    private Paint paint;
    private Path handPath;

    private final int handLength = DimensionUtils.dpToPx(getContext(), 4);
    private final int circleRadius = DimensionUtils.dpToPx(getContext(), 8);

    private double hourAngle;
    private double minuteAngle;
    private ValueAnimator minuteAnimator;
    private ValueAnimator hourAnimator;

    public HistoryIcon(Context context) {
        this(context, null);
    }

    public HistoryIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        int strokeSize = DimensionUtils.dpToPx(getContext(), 2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        handPath = new Path();

        // Starting pose: hour hand straight up, minute hand at 2 o'clock.
        hourAngle = Math.toRadians(0);
        minuteAngle = Math.toRadians(60);

        setActive(false);
    }

    @Override
    protected Paint getMainPaint() {
        return paint;
    }

    public void animateToCurrentTime() {
        animateToAngles(DimensionUtils.getHourHandDegrees(), DimensionUtils.getMinuteHandDegrees());
    }

    public void setAngles(double hourDeg, double minuteDeg) {
        // Java's % keeps the sign of the input, so a negative angle stays negative here.
        hourDeg %= 360;
        minuteDeg %= 360;

        hourAngle = Math.toRadians(hourDeg);
        minuteAngle = Math.toRadians(minuteDeg);

        postInvalidate();
    }

    public void animateToAngles(final double hourDeg, final double minuteDeg) {
        if(minuteAnimator == null) {
            minuteAnimator = new ValueAnimator();
        }
        if(hourAnimator == null) {
            hourAnimator = new ValueAnimator();
        }

        double hAngle = hourDeg;
        double mAngle = minuteDeg;

        hAngle %= 360;
        mAngle %= 360;

        hAngle = Math.toRadians(hAngle);
        mAngle = Math.toRadians(mAngle);

        final double diff = Math.toRadians(180);
        final double max = Math.toRadians(360);

        // Shifts the target by whole turns until it lies within 180 degrees of the current angle,
        // so each hand takes the short way round. Example: minute at 350 and target 10 gives 350 -
        // 10 > 180, so the target becomes 370 and the hand moves 20 degrees forward instead of 340
        // back. Stored angles can therefore leave 0..360, which sin and cos accept.
        while(minuteAngle - mAngle > diff) {
            mAngle += max;
        }

        while(mAngle - minuteAngle > diff) {
            mAngle -= max;
        }

        while(hourAngle - hAngle > diff) {
            hAngle += max;
        }

        while(hAngle - hourAngle > diff) {
            hAngle -= max;
        }

        // Cancelling and clearing listeners before reuse keeps repeated calls from stacking
        // listeners or fighting a tween that is still running.
        minuteAnimator.cancel();
        minuteAnimator.setDuration(150);
        minuteAnimator.setFloatValues((float) minuteAngle, (float) mAngle);
        minuteAnimator.removeAllUpdateListeners();


        minuteAnimator.addUpdateListener(this::onMinuteUpdate);

        hourAnimator.cancel();
        hourAnimator.setDuration(150);
        hourAnimator.setFloatValues((float) hourAngle, (float) hAngle);
        hourAnimator.removeAllUpdateListeners();

        hourAnimator.addUpdateListener(this::onHourUpdate);

        minuteAnimator.start();
        hourAnimator.start();
    }

    void onMinuteUpdate(ValueAnimator animation) {
        // getAnimatedValue returns a boxed Float because the values were set with setFloatValues.
        minuteAngle = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    void onHourUpdate(ValueAnimator animation) {
        hourAngle = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        // Draw the circle
        canvas.drawCircle(cx, cy, circleRadius, paint);

        handPath.reset();
        // x adds sin and y subtracts cos, so angle 0 points up and angles grow clockwise; the path
        // runs hour tip, center, minute tip as one stroke.
        handPath.moveTo((float) (cx + handLength * Math.sin(hourAngle)),
                (float) cy - (float) (handLength * Math.cos(hourAngle)));
        handPath.lineTo(cx, cy);
        handPath.lineTo((float) (cx + handLength * Math.sin(minuteAngle)),
                (float) cy - (float) (handLength * Math.cos(minuteAngle)));

        canvas.drawPath(handPath, paint);
    }
}
