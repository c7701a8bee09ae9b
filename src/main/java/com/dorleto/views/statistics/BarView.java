/*
 * Draws one bar per value in equal-width cells, with heights scaled to the given highest value and
 * a label centred under each cell. Both public setters fill the labels array first and then go
 * through setValues, which stores the list and the highest value and asks for a redraw. The labels
 * array may be shorter than the data, so onDraw checks each index before drawing a label.
 */
package com.dorleto.views.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.prefs.CalendarNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart scaled to its highest value, which is drawn in the strong colour. The weekday form
 * (setBarData) is labelled with the weekday names, the hourly form (setDataList) every six hours.
 */
public class BarView extends View {
  private List<Integer> dataList = new ArrayList<>();
  private String[] labels = new String[0];
  /**
   * The value that reaches full height: the caller supplies it in setBarData, and setDataList
   * computes it as the list's maximum.
   */
  private int highest;
  private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public BarView(Context context) {
    this(context, null);
  }

  public BarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    labelPaint.setTextAlign(Paint.Align.CENTER);
    labelPaint.setTextSize(DimensionUtils.spToPx(context, 11));
    labelPaint.setColor(Color.parseColor("#9B9A9B"));
  }

  /** Values in weekday order from the first day of the week. */
  public void setBarData(List<Integer> dataList, int highest) {
    this.labels = CalendarNames.getWeekdayNames();
    setValues(dataList, highest);
  }

  /** Values by hour of the day, 0 to 23. */
  public void setDataList(List<Integer> dataList) {
    // Starting at 0 makes an empty or all-zero list give 0, which onDraw draws as flat stubs.
    int max = 0;
    labels = new String[dataList.size()];
    for (int i = 0; i < dataList.size(); i++) {
      max = Math.max(max, dataList.get(i));
      // Only hours 0, 6, 12 and 18 get a number. The other hours get an empty string, so every
      // cell still has a label entry.
      labels[i] = i % 6 == 0 ? String.valueOf(i) : "";
    }
    setValues(dataList, max);
  }

  private void setValues(List<Integer> dataList, int highest) {
    this.dataList = dataList;
    this.highest = highest;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int n = dataList.size();
    // An empty list draws nothing, which also avoids dividing the width by zero.
    if (n == 0) return;
    float cell = getWidth() / (float) n;
    // Bars end above a strip 1.6 text sizes tall that holds the labels.
    float bottom = getHeight() - labelPaint.getTextSize() * 1.6f;
    for (int i = 0; i < n; i++) {
      int value = dataList.get(i);
      // Height scales between bottom and the top padding. For example, with bottom 200, padding 0
      // and value 3 of highest 6, the top is at 100. A highest of 0 skips the division and keeps
      // the bar at the bottom.
      float top = highest == 0 ? bottom : bottom - (bottom - getPaddingTop()) * value / highest;
      // Every bar equal to highest and above zero gets the strong colour, so ties all get it and
      // an all-zero chart has none.
      barPaint.setColor(Color.parseColor(value == highest && value > 0 ? "#FF7979" : "#55FF7979"));
      // Math.min keeps a stub at least 2 pixels tall for zero values. Each bar leaves 20% of its
      // cell empty on either side.
      canvas.drawRect(i * cell + cell * 0.2f, Math.min(top, bottom - 2), (i + 1) * cell - cell * 0.2f,
          bottom, barPaint);
      if (i < labels.length) {
        // The label's descent rests on the view's bottom edge.
        canvas.drawText(labels[i], i * cell + cell / 2, getHeight() - labelPaint.descent(), labelPaint);
      }
    }
  }
}
