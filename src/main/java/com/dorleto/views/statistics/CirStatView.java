/*
 * Places circles in a grid of numEveryRow columns, each cell as wide as the view divided by the
 * column count, and onMeasure sets a height that fits every row. Each circle draws a ring, a
 * progress arc clockwise from the top, its count centred inside and its label below. offset shifts
 * every item by some empty leading cells: setData resets it to 0, and setMonthData computes it
 * from the weekday of the month's first day. The setters call requestLayout because the row count
 * and row height decide the measured height.
 */
package com.dorleto.views.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.setting.AppSettings;
import com.dorleto.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rows of goal circles: each draws its progress as an arc (full circle when the goal is met), its
 * count inside and its label below. The month form starts the first day under its weekday.
 */
public class CirStatView extends View {
  private List<CirStatViewObject> data = new ArrayList<>();
  private int numEveryRow = 7;
  /**
   * The number of empty cells before the first item. onMeasure counts it into the row total, and
   * onDraw adds it to each item's position.
   */
  private int offset;
  private int verticalMargin = DimensionUtils.dpToPx(8);
  private final int stroke = DimensionUtils.dpToPx(3);
  private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();

  public CirStatView(Context context) {
    this(context, null);
  }

  public CirStatView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setStrokeWidth(stroke);
    ringPaint.setColor(Color.parseColor("#33999999"));
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(stroke);
    arcPaint.setStrokeCap(Paint.Cap.ROUND);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(DimensionUtils.spToPx(context, 12));
    textPaint.setColor(Color.parseColor("#FF7979"));
    labelPaint.setTextAlign(Paint.Align.CENTER);
    labelPaint.setTextSize(DimensionUtils.spToPx(context, 10));
    labelPaint.setColor(Color.parseColor("#9B9A9B"));
  }

  public void setNumEveryRow(int numEveryRow) {
    this.numEveryRow = numEveryRow;
    requestLayout();
  }

  public void setVerticalMargin(int verticalMargin) {
    this.verticalMargin = verticalMargin;
    requestLayout();
  }

  public void setData(List<CirStatViewObject> data) {
    this.data = data;
    this.offset = 0;
    requestLayout();
    invalidate();
  }

  /** Seven circles a row; the first day (month 0-11) sits under its weekday. */
  public void setMonthData(List<CirStatViewObject> data, int year, int month) {
    Calendar calendar = Calendar.getInstance();
    calendar.setFirstDayOfWeek(AppSettings.getFirstDayOfWeek());
    // Only year, month and day are set; the time fields keep the current time, which does not
    // change the weekday.
    calendar.set(year, month, 1);
    this.data = data;
    this.numEveryRow = 7;
    // Counts the days from the week's first day to the month's first day, wrapped into 0-6. For
    // example, a Wednesday (4) with Monday-first weeks (2) gives 2, so day one sits in the third
    // column. Adding 7 keeps a Sunday (1) from going negative: (1-2+7)%7 = 6.
    this.offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    requestLayout();
    invalidate();
  }

  private int cellWidth() {
    // Before the first layout getWidth is 0, so the measured width is used instead. The floor of 1
    // keeps the cell from being zero when both widths are 0.
    return Math.max(1, (getWidth() > 0 ? getWidth() : getMeasuredWidth()) / numEveryRow);
  }

  /** Circles fill their cell, up to 18dp of radius. */
  private float radius(int cell) {
    // Leaves two stroke widths between the circle and each side of its cell.
    return Math.min(cell / 2f - stroke * 2, DimensionUtils.dpToPx(18));
  }

  private int rowHeight(int cell) {
    // A row holds the circle's diameter, four strokes of margin, two label text sizes for the
    // label line, and then the configurable gap.
    return (int) (radius(cell) * 2 + stroke * 4 + labelPaint.getTextSize() * 2) + verticalMargin;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Takes the spec's size whatever its mode, so the row height is computed from the same cell
    // width that onDraw later gets from the laid-out view.
    int cell = Math.max(1, width / numEveryRow);
    // Ceiling division of offset plus items by the row length. For example, an offset of 2 and 31
    // days make 33 cells, so (33+6)/7 = 5 rows.
    int rows = (offset + data.size() + numEveryRow - 1) / numEveryRow;
    setMeasuredDimension(width, rows * rowHeight(cell));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int cell = cellWidth();
    float radius = radius(cell);
    for (int i = 0; i < data.size(); i++) {
      CirStatViewObject object = data.get(i);
      int pos = offset + i;
      float cx = (pos % numEveryRow) * cell + cell / 2f;
      // The centre sits two strokes below the top of its row, the same margin that rowHeight
      // counts.
      float cy = (pos / numEveryRow) * rowHeight(cell) + radius + stroke * 2;
      oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
      canvas.drawOval(oval, ringPaint);
      // Progress is clamped to 0-1, so a goal exceeded still draws one full circle, and a negative
      // value draws none.
      float progress = Math.min(Math.max(object.getProgress(), 0), 1);
      arcPaint.setColor(Color.parseColor(progress >= 1 ? "#4CAF50" : "#FF7979"));
      // A start of -90 puts the arc at twelve o'clock; the sweep is the progress share of 360
      // degrees.
      canvas.drawArc(oval, -90, 360 * progress, false, arcPaint);
      canvas.drawText(String.valueOf(object.getCount()), cx,
          cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
      canvas.drawText(object.getLabel(), cx, cy + radius + stroke + labelPaint.getTextSize() * 1.3f,
          labelPaint);
    }
  }
}
