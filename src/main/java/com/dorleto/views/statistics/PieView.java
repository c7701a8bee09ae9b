/*
 * Draws the slices one after another from the top, each with a sweep of its share times 360. A
 * tap's angle around the centre is mapped back onto the same running sums to find the slice it
 * hits. selectedIndex is shared by drawing and touch handling; setData resets it, and every
 * selection change goes through selectIndex, which redraws.
 */
package com.dorleto.views.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorleto.tag.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie of the tags' shares, clockwise from the top. A tap selects a slice (a second tap on it
 * clears the selection); the others then fade. The boolean of selectIndex and clearSelection says
 * whether the listener hears of it.
 */
public class PieView extends View {
  private List<PieHelper> slices = new ArrayList<>();
  /**
   * -1 means no selection; otherwise this is an index into slices, which selectIndex keeps in
   * range.
   */
  private int selectedIndex = -1;
  private OnPieClickListener listener;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();

  /** One slice: its tag, its share of the whole (0-1) and its colour. */
  public static class PieHelper {
    public Tag tag;
    public float percent;
    public int color;

    public PieHelper(Tag tag, float percent, int color) {
      this.tag = tag;
      this.percent = percent;
      this.color = color;
    }
  }

  public interface OnPieClickListener {
    void onTagSelected(int position, Tag tag);
  }

  public PieView(Context context) {
    this(context, null);
  }

  public PieView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnPieClickListener(OnPieClickListener listener) {
    this.listener = listener;
  }

  public void setData(List<PieHelper> slices) {
    this.slices = slices;
    this.selectedIndex = -1;
    invalidate();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void selectIndex(int index, boolean notify) {
    // Out-of-range indices fall back to -1, which is why clearSelection can simply pass -1.
    selectedIndex = index >= 0 && index < slices.size() ? index : -1;
    invalidate();
    if (notify && listener != null) {
      // On clearing, the listener gets position -1 and a null tag.
      listener.onTagSelected(selectedIndex, selectedIndex == -1 ? null : slices.get(selectedIndex).tag);
    }
  }

  public void clearSelection(boolean notify) {
    selectIndex(-1, notify);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The pie takes 90% of the shorter side and is centred in the view.
    float size = Math.min(getWidth(), getHeight()) * 0.9f;
    oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
        (getHeight() + size) / 2);
    float start = -90;
    for (int i = 0; i < slices.size(); i++) {
      PieHelper slice = slices.get(i);
      paint.setColor(slice.color);
      // With a selection, every other slice drops to alpha 70 of 255.
      paint.setAlpha(selectedIndex == -1 || selectedIndex == i ? 255 : 70);
      // Sweeps add up from -90, the top. Shares that sum to less than 1 leave a gap before the
      // top.
      canvas.drawArc(oval, start, 360 * slice.percent, true, paint);
      start += 360 * slice.percent;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP && !slices.isEmpty()) {
      double dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
      // atan2 measures from the positive x axis with y pointing down, so adding 90 puts zero at
      // the top and angles grow clockwise, like the drawing. Adding 360 before the modulo keeps
      // the result in 0-360. For example, a tap straight left gives 180 + 90 = 270.
      double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
      float sum = 0;
      for (int i = 0; i < slices.size(); i++) {
        sum += 360 * slices.get(i).percent;
        // The first slice whose running end passes the angle is hit; an angle beyond the last sum
        // changes nothing. The distance from the centre is not checked, so any point in the view
        // picks the slice at its angle.
        if (angle < sum) {
          if (i == selectedIndex) clearSelection(true); else selectIndex(i, true);
          break;
        }
      }
    }
    // Consuming every event keeps the gesture coming to this view, so its ACTION_UP arrives.
    return true;
  }
}
