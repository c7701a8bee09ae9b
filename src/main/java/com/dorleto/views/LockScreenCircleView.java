/*
 * Draws a round button near the top of the view. Its progress is a wedge of the ring, it shrinks
 * while pressed, and a tap inside its inner circle goes to a CircleClickListener. onMeasure
 * derives the radii, centre and arc bounds from the width, and onDraw combines them with progress,
 * pomoRunning, centerMode and scale. While running, the inner disc is erased out of a larger white
 * disc to leave a ring, and a white wedge grows over it. Otherwise the inner disc is filled and a
 * wedge is cut out of it. Touch handling only sets touchState and reposts animationRunnable, which
 * steps scale and redraws.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorleto.utils.DimensionUtils;

public class LockScreenCircleView extends View {
    //Width of the ring around the inner circle and of the icon stroke
    private final int strokeWidth;
    /**
     * Space above the outer circle, 32dp in pixels; onMeasure adds it to both centerY and the
     * measured height.
     */
    private final int topMargin;
    private static final int WHITE_COLOR = Color.parseColor("#ffffff");
    private static final int SHADOW_COLOR = Color.parseColor("#4c000000");
    private Paint circlePaint;
    private Paint clearPaint;
    private Paint iconPaint;
    private Paint progressPaint;
    /**
     * Fraction of a full turn, where 1.0 counts as complete; onDraw multiplies it by 360, so 0.25
     * sweeps 90 degrees clockwise from 12 o'clock.
     */
    private float progress;
    private CircleClickListener circleListener;
    /**
     * Phase of the press animation: DOWN shrinks scale toward 0.9, UP grows it back to just past
     * 1, and NONE matches no case in animationRunnable, so nothing happens.
     */
    private enum TouchState {
        DOWN,
        UP,
        NONE
    }

    private RectF innerBounds;
    private RectF outerBounds;

    /**
     * Inner circle radius, one sixth of the measured width; isPointInside also uses it as the hit
     * radius, so the ring around it does not count as a hit.
     */
    private int radius;
    private int outerRadius;
    private float centerX;
    private float centerY;
    /**
     * Canvas scale about the centre; only animationRunnable changes it.
     */
    private float scale = 1.0f;
    private int centerMode;// 2 draws the check mark icon
    /**
     * Picks between a ring with a growing wedge (true) and a filled disc with a wedge cut out
     * (false).
     */
    private boolean pomoRunning=true;
    private TouchState touchState = TouchState.NONE;
    /**
     * Each run moves scale by 0.02, redraws and reposts itself 2 ms later until the target is
     * passed. touchState is read on every run, so setting it to UP mid-shrink turns the same loop
     * around.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            switch (touchState) {
                case DOWN:
                    // Starting from 1.0, this takes about five steps down to a value at or just
                    // under 0.9, then stops reposting, so the circle stays shrunk while the finger
                    // is held.
                    if (scale > 0.9f) {
                        scale -= 0.02f;
                        postDelayed(this, 2);
                        invalidate();
                    }
                    break;
                case UP:
                    // Growth stops on the first value above 1, so scale can end up to one step
                    // past 1.0 before the state drops to NONE.
                    if (scale <= 1) {
                        scale += 0.02f;
                        postDelayed(this, 2);
                        invalidate();
                    } else {
                        touchState = TouchState.NONE;
                    }
                    break;
            }
        }
    };

    public LockScreenCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topMargin = DimensionUtils.dpToPx(context, 32);
        strokeWidth = DimensionUtils.dpToPx(context, 8);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setShadowLayer(3, 0, 2, SHADOW_COLOR);

        // The copies are taken before circlePaint gets its colour, so each copy has its colour set
        // on its own below.
        clearPaint = new Paint(circlePaint);
        progressPaint = new Paint(circlePaint);
        Paint progressShadowPaint = new Paint(circlePaint);
        progressShadowPaint.setColor(SHADOW_COLOR);

        iconPaint = new Paint(circlePaint);
        iconPaint.setStrokeWidth(strokeWidth);

        innerBounds = new RectF();
        outerBounds = new RectF();

        circlePaint.setColor(WHITE_COLOR);
        //DST_OUT makes this paint erase whatever is already drawn beneath it
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        progressPaint.setColor(WHITE_COLOR);
        // The progress wedge is drawn without a shadow.
        progressPaint.clearShadowLayer();
        iconPaint.setColor(WHITE_COLOR);


        progress = 0;
        // Shadow layers on shapes other than text are drawn by Android's software renderer, so the
        // view is switched to a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE,null);
    }


    /**
     * postInvalidate schedules a redraw and may be called from any thread.
     */
    public void setCenterMode(int centerMode){
        this.centerMode=centerMode;
        postInvalidate();
    }

    /**
     * Nothing is redrawn here; the new mode shows on the next draw.
     */
    public void setIsPomoRunning(boolean running) {
        pomoRunning=running;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setCircleListener(CircleClickListener listener) {
        circleListener = listener;
    }

    /**
     * Order matters: the outer white disc is drawn first so the DST_OUT paint has pixels to erase.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaling about the centre shrinks the whole drawing in place during the press animation.
        canvas.scale(scale, scale, centerX, centerY);
        float angle = 360 * progress;
        canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);
        if (pomoRunning) {
            // Erasing the inner disc leaves a white ring strokeWidth wide.
            canvas.drawCircle(centerX, centerY, radius, clearPaint);
            // At 1.0 or more, no wedge is drawn and only the ring remains.
            if (progress < 1.0f)
                canvas.drawArc(outerBounds, 270, angle, true, progressPaint);

        }else{
            // The inner disc is filled, and a transparent wedge of the same angle is cut from it,
            // so the empty part grows with progress.
            canvas.drawCircle(centerX, centerY, radius, progressPaint);
            canvas.drawArc(innerBounds,270,angle,true,clearPaint);
        }


        // Only mode 2 adds an icon on top.
        switch (centerMode){
            case 2:
                drawCheckIcon(canvas);
                break;
        }


    }

    /**
     * When running, the outer disc is painted again over the ring and wedge, and the check is
     * erased out of it with DST_OUT, so the mark shows as transparent strokes. Otherwise the mark
     * is drawn as white strokes on the filled disc.
     */
    private void drawCheckIcon(Canvas canvas) {


        Paint paint=new Paint(iconPaint);
        paint.setStyle(Paint.Style.STROKE);
        if (pomoRunning) {
            canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        // Check mark: a short stroke down-right, then a stroke twice as long up-right
        double a = Math.sqrt(5);
        double b = Math.sqrt(2);
        int r = radius;
        // Example with radius 60: l = 26 and z = 52, and cy is 15 above the centre. That gives A =
        // (cx-26, cy+13), B = (cx-8, cy+31) and C = (cx+28, cy-5).
        int l = ( int ) ((r / a));
        int z = 2 * l;
        int cx = ( int ) centerX;
        int cy = ( int ) centerY - r / 4;


        Point A = new Point(cx - ( int ) ((r / a)), cy + ( int ) (r / a / 2));
        // Adding l·√2/2 on both axes makes AB about l long at 45 degrees down-right; BC does the
        // same with z = 2l going up-right.
        Point B = new Point(A.x + ( int ) (l * b / 2), A.y + ( int ) (l * b / 2));

        Point C = new Point(B.x + ( int ) (z * b / 2), B.y - ( int ) (b * z / 2));


        Path path = new Path();
        path.moveTo(A.x, A.y);
        path.lineTo(B.x, B.y);
        path.lineTo(C.x, C.y);

        canvas.drawPath(path, paint);

    }

    private Path getTrianglePath() {
        int size = (int) (radius * 2 / 3 * scale);
        double dCorner = Math.tan( Math.toRadians(30));
        double dHeight = Math.cos( Math.toRadians(30));


        Path path = new Path();

        float leftX = centerX - ( float ) (dCorner * (size / 2));
        float rightX = centerX + ( float ) (size / 2 / dHeight);
        float topY = centerY - size / 2;
        float bottomY = centerY + size / 2;

        path.moveTo(leftX, topY);
        path.lineTo(leftX, bottomY);
        path.lineTo(rightX, centerY);
        path.lineTo(leftX, topY);
        path.close();

        return path;
    }

    /**
     * Down, move, cancel, outside and up all return true, so the view keeps getting the rest of
     * the gesture even when the press began outside the circle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        float x = event.getX();
        float y = event.getY();

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                if (isPointInside(x, y)) {
                    touchState = TouchState.DOWN;
                    // Removing before posting keeps a single loop running; two loops would step
                    // scale twice as fast.
                    removeCallbacks(animationRunnable);
                    post(animationRunnable);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                // UP always animates back, but the click fires only if the finger lifts inside the
                // inner circle.
                touchState = TouchState.UP;
                removeCallbacks(animationRunnable);
                post(animationRunnable);
                if (isPointInside(x, y) && circleListener != null) {
                    circleListener.onCircleClicked();
                }
                break;
            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * The height spec is ignored. Height is the top margin plus the outer diameter plus 3. For
     * example, width 720 with strokeWidth 24 gives radius 120, outer radius 144, a centre at (360,
     * topMargin+144) and a height of topMargin+291.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        radius = width / 6;
        outerRadius = radius + strokeWidth;
        centerX = width / 2;
        centerY = topMargin + outerRadius;
        //Update the bounds
        innerBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        outerBounds.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        int height = topMargin + (outerRadius * 2) + 3;
        setMeasuredDimension(width, height);
    }

    /**
     * Squared distances are compared strictly against the squared inner radius. With radius 120, a
     * point 100 across and 60 down gives 13600 < 14400, so it is inside; points exactly on the
     * edge are outside.
     */
    private boolean isPointInside(float x, float y) {
        float dx = (centerX - x) * (centerX - x);
        float dy = (centerY - y) * (centerY - y);
        int r = radius * radius;
        return r > dx + dy;
    }

    public interface CircleClickListener {
        void onCircleClicked();
    }
}
