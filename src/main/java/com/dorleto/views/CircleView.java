/*
 * Draws a circular timer face and reports taps on it. onMeasure derives all geometry from the
 * given width: the radii, the arc bounds and the check and play paths, so drawing relies on
 * measuring having run first. onDraw paints a background disc, then a white wedge sweeping
 * clockwise from the top by the progress fraction, then the inner disc over the wedge's center so
 * only a ring of it shows, and finally text, a play triangle or a check mark. On finger-up it
 * calls a listener.
 */
package com.dorleto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.utils.DimensionUtils;

public class CircleView extends View {
	private final static int PLAY_MODE = 0;
	/**
	 * centerMode 0 shows the play triangle, 2 shows the check mark, and any other value shows the
	 * text; the field starts at 0, so the triangle shows until a mode is set.
	 */
	private final static int CHECK_MODE = 2;
	private final int pomoColor;
	private final int breakColor;
	private final int darkColor;
	private final int strokeWidth;
	private final int topOffset = 0;
	private OnCircleClickListener circleListener;
	private OnDisableOtherClickListener disableOtherListener;
	private Paint arcPaint;
	private Paint fillPaint;
	private Paint backgroundPaint;
	private Paint strokePaint;
	private Paint textPaint;
	private Paint checkPaint;
	private Paint playPaint;
	// for center check tag
	private Path checkPath;
	private Point firstPoint;
	private Point secondPoint;
	private Point thirdPoint;
	// for center play tag(triangle)
	private Path playPath;
	private RectF arcRect;
	private int innerRadius;
	private int outerRadius;
	private float centerX;
	private float centerY;
	private Path clipPath;
	private int centerMode;
	private float scale = 1;
	private float progress;
	private String text;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		strokeWidth = DimensionUtils.dpToPx(context, 8);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(backgroundPaint);
		strokePaint.setStrokeWidth(strokeWidth);
		arcRect = new RectF();
		textPaint.setTextSize(DimensionUtils.spToPx(36));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);

		arcPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.WHITE);

		progress = 0;

		pomoColor = ContextCompat.getColor(getContext(), R.color.running_pomo);
		breakColor = ContextCompat.getColor(getContext(), R.color.running_break);
		darkColor = ContextCompat.getColor(getContext(), R.color.running_dark_BG);
		fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.running_pomo));
		backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.running_circle));

		clipPath = new Path();
		firstPoint = new Point();
		secondPoint = new Point();
		thirdPoint = new Point();

		// It is copied from strokePaint after that paint's width is set, so the check mark is
		// stroked in white at the same 8dp width.
		checkPaint = new Paint(strokePaint);
		checkPaint.setStyle(Paint.Style.STROKE);
		checkPath = new Path();
		playPath = new Path();
		playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		playPaint.setColor(Color.WHITE);
		playPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void setCenterMode(int mode) {
		centerMode = mode;
		postInvalidate();
	}

	/**
	 * In the dark theme the inner disc turns dark and the outer ring takes the pomo or break
	 * color. Otherwise only the inner disc changes color and the ring keeps the color it already
	 * has.
	 */
	public void setMainColor(boolean isPomo) {

		if (AppSettings.isDarkTheme()) {
			fillPaint.setColor(darkColor);
			backgroundPaint.setColor(isPomo ? pomoColor : breakColor);
		} else {
			fillPaint.setColor(isPomo ? pomoColor : breakColor);
		}
		postInvalidate();
	}

	public void setOnClickCircleDisableOtherListener(OnDisableOtherClickListener listener) {
		disableOtherListener = listener;
	}

	public void setProgressAndText(float p, String t) {
		progress = p;
		text = t;
		postInvalidate();
	}

	public void setCircleListener(OnCircleClickListener circleListener) {
		this.circleListener = circleListener;
	}

	public int getCirRadius() {
		return outerRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// progress is a fraction of a full turn: 0.25 gives 90 degrees, drawn from 270 (twelve
		// o'clock) clockwise to three o'clock.
		float angle = 360 * progress;

		canvas.drawCircle(centerX, centerY, outerRadius, backgroundPaint);
		canvas.drawArc(arcRect, 270, angle, true, arcPaint);

		canvas.save();

		canvas.clipPath(clipPath);

		canvas.restore();

		// Drawn after the wedge so it covers the wedge's center, leaving only the band between
		// innerRadius and outerRadius visible.
		canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);

		if (text != null && centerMode != PLAY_MODE && centerMode != CHECK_MODE) {
			int cvWidth = canvas.getWidth();
			int cvHeight = canvas.getHeight();

			int x = cvWidth / 2;
			// The baseline is shifted by half of ascent plus descent (ascent is negative), which
			// centers the glyphs vertically on the canvas middle.
			int y = (int) (cvHeight / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));

			canvas.drawText(text, x, y, textPaint);
		}

		switch (centerMode) {
			case PLAY_MODE:
				drawPlay(canvas);
				break;
			case CHECK_MODE:
				drawCheck(canvas);
				break;
		}
	}

	private void drawCheck(Canvas canvas) {
		canvas.drawPath(checkPath, checkPaint);
	}

	private void drawPlay(Canvas canvas) {
		canvas.drawPath(playPath, playPaint);
	}

	private Path buildTriangle(Path path) {
		// Builds an equilateral triangle pointing right and centered on its centroid. With
		// innerRadius 90 and scale 1, size is 60 because the integer division runs first. The left
		// edge runs from cy-30 to cy+30 at cx-17.3 and the tip is at cx+34.6; 17.3 plus 34.6 is
		// the triangle's height, 60*cos30.
		int size = (int) ((innerRadius * 2 / 3) * scale);
		double tan30 = Math.tan(Math.toRadians(30));
		double cos30 = Math.cos(Math.toRadians(30));

		float left = centerX - (float) (tan30 * (size / 2));
		float top = centerY - size / 2;
		float bottom = centerY + size / 2;
		float right = (float) ((size / 2) / cos30) + centerX;
		float middle = centerY;
		path.moveTo(left, top);
		path.lineTo(left, bottom);
		path.lineTo(right, middle);
		path.lineTo(left, top);
		path.close();
		return path;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		switch (MotionEventCompat.getActionMasked(event)) {
			// Down and move are consumed without action, so the view keeps receiving the gesture
			// and gets its finger-up.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_UP:
				// A disable-other listener, when set, takes precedence and fires on every
				// finger-up wherever the touch ends; the circle listener is then never called.
				if (null != disableOtherListener) {
					disableOtherListener.onClick();
				} else {
					if (isInside(x, y) && circleListener != null) {
						circleListener.onCircleClick();
					}
				}
				break;

			default:
				return super.onTouchEvent(event);
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Only the width is used; the height spec is ignored and the height is set to fit the
		// outer circle. With width 540 and a 16px stroke: inner radius 90, outer radius 106,
		// center (270, 106), height 212.
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int h = width / 6;
		innerRadius = h;
		outerRadius = h + strokeWidth;

		centerX = width / 2;
		centerY = outerRadius + topOffset;

		arcRect.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY
		            + outerRadius);

		clipPath.reset();
		clipPath.addCircle(centerX, centerY, innerRadius, Path.Direction.CW);

		int realHeight = (topOffset + outerRadius * 2);

		// check mark
		double sqrt5 = Math.sqrt(5);
		double sqrt2 = Math.sqrt(2);
		// With innerRadius 90, side is 40. The first point is (cx-40, cy-2), then down-right by 28
		// to (cx-12, cy+26), then up-right by 56 to (cx+44, cy-30): two strokes at 45 degrees, the
		// second twice the first.
		int side = (int) (innerRadius / sqrt5);
		firstPoint.set((int) centerX - (int) (innerRadius / sqrt5),
		               (int) centerY - (innerRadius / 4) + (int) (innerRadius / sqrt5 / 2));
		secondPoint.set(firstPoint.x + (int) (side * sqrt2 / 2),
		                firstPoint.y + (int) (side * sqrt2 / 2));
		thirdPoint.set(secondPoint.x + (int) (2 * side * sqrt2 / 2),
		               secondPoint.y - (int) (sqrt2 * (2 * side) / 2));
		checkPath.reset();
		checkPath.moveTo(firstPoint.x, firstPoint.y);
		checkPath.lineTo(secondPoint.x, secondPoint.y);
		checkPath.lineTo(thirdPoint.x, thirdPoint.y);
		playPath.reset();
		playPath = buildTriangle(playPath);
		setMeasuredDimension(width, realHeight);
	}

	private boolean isInside(float x, float y) {
		float distance = (centerX - x) * (centerX - x) + (centerY - y) * (centerY - y);
		// Squared distances are compared, so no square root is needed; only the inner disc counts
		// as a hit, not the ring.
		return innerRadius * innerRadius > distance;
	}

	public interface OnCircleClickListener {
		void onCircleClick();
	}

	public interface OnDisableOtherClickListener {
		void onClick();
	}
}
