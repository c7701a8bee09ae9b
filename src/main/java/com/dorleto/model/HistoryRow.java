/*
 * A section row has a day and no pomo; a pomo row takes its day from the pomo, and isPomo() tells
 * the two apart.
 */
package com.dorleto.model;

import com.dorleto.pomo.Pomo;
import com.dorleto.utils.CalendarDay;

/**
 * A row of a pomo history list: a day's section (with its pomo count) or a pomo.
 */
public class HistoryRow {
  private final CalendarDay day;
  private final Pomo pomo;
  /**
   * Set by the caller for section rows; it stays 0 until then.
   */
  private int count;

  public HistoryRow(CalendarDay day) {
    this.day = day;
    this.pomo = null;
  }

  public HistoryRow(Pomo pomo) {
    this.day = pomo.getDay();
    this.pomo = pomo;
  }

  public boolean isPomo() {
    return pomo != null;
  }

  public Pomo getPomo() {
    return pomo;
  }

  public CalendarDay getDay() {
    return day;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
