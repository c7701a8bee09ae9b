/*
 * Draws the timer face and turns touches into taps or vertical swipes. A gesture starts on
 * ACTION_DOWN, which records the start point. Each later event measures its distance from that
 * point against the touch slop. Owners change sweep, alpha and text through the setters. Only
 * setTextAlpha and setCirColor redraw by themselves; after the others the owner must invalidate.
 */
package com.dorleto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The watch's timer face: a disc sector of the given sweep from twelve o'clock and a text in its middle. A tap
 * calls the TapListener; a drag reports its height as a share of the view to the QuickSwipeListener.
 */
public class CircleView2 extends View {
  public enum Mode { MODE_ONE }

  public interface TapListener {
    void onTap();
  }

  public interface QuickSwipeListener {
    void onQuickSwipe(float percent);

    void onQuickSwipeEnd();
  }

  private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * This is the bounding square of the disc, fixed at construction, so cx, cy and radius cannot
   * change later.
   */
  private final RectF oval;
  private final float cx, cy;
  private final TapListener tapListener;
  private QuickSwipeListener quickSwipeListener;
  private float sweep;
  private String text;
  private float downX, downY;

  public CircleView2(Context context, int screenHeight, int cx, int cy, int radius, int color, float sweep,
                     TapListener tapListener, Mode mode) {
    super(context);
    this.cx = cx;
    this.cy = cy;
    this.sweep = sweep;
    this.tapListener = tapListener;
    oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    circlePaint.setColor(color);
    textPaint.setColor(Color.WHITE);
    // The text is one eighth of the screen height. On a 320 px screen that is 40 px.
    textPaint.setTextSize(screenHeight / 8f);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setQuickSwipeListener(QuickSwipeListener listener) {
    quickSwipeListener = listener;
  }

  public void setMySweep(float sweep) {
    this.sweep = sweep;
  }

  public void setMyAlpha(int alpha) {
    circlePaint.setAlpha(alpha);
  }

  public void setMyText(String text) {
    this.text = text;
  }

  public void setTextAlpha(int alpha) {
    textPaint.setAlpha(alpha);
    invalidate();
  }

  public void setCirColor(int color) {
    circlePaint.setColor(color);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 270 degrees is twelve o'clock, and the sweep runs clockwise. useCenter=true draws a wedge. A
    // sweep of 90 fills the quarter up to three o'clock.
    canvas.drawArc(oval, 270, sweep, true, circlePaint);
    if (text != null) {
      // The baseline is moved by half of ascent plus descent to centre the glyphs vertically. With
      // ascent −30 and descent 8, the baseline is cy + 11.
      canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // On ACTION_DOWN these use the previous gesture's start, but that case ignores them.
    float dx = event.getX() - downX, dy = event.getY() - downY;
    boolean moved = Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Upward drags give positive shares. Dragging up 100 px on a 400 px view reports 0.25.
        if (moved && quickSwipeListener != null) quickSwipeListener.onQuickSwipe(-dy / getHeight());
        break;
      case MotionEvent.ACTION_UP:
        // An up event still within the slop of its down event counts as a tap.
        if (!moved) {
          performClick();
        } else if (quickSwipeListener != null) {
          quickSwipeListener.onQuickSwipeEnd();
        }
        break;
    }
    // Returning true for ACTION_DOWN is what makes the view receive the rest of the gesture.
    return true;
  }

  @Override
  public boolean performClick() {
    super.performClick();
    tapListener.onTap();
    return true;
  }
}
