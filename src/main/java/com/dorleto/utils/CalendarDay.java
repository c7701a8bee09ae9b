/*
 * Holds the year, month and day read from a Calendar, and can turn them back into a midnight
 * Calendar, a millisecond time or a short title. Two days are compared by these three fields only.
 */
package com.dorleto.utils;

import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * A local day (year, 0-based month, 1-based day of month).
 */
public class CalendarDay {
  private int year;
  private int month;
  private int day;

  public CalendarDay(Calendar calendar) {
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getYear() { return year; }
  public int getMonth() { return month; }
  public int getDay() { return day; }

  /** A new Calendar at the start of this day. */
  public Calendar getCalendar() {
    Calendar calendar = Calendar.getInstance();
    // clear() zeroes the hour, minute, second and millisecond fields, so the result is local
    // midnight. Without it, those fields would keep the current time of day.
    calendar.clear();
    calendar.set(year, month, day);
    return calendar;
  }

  public long getTimeInMillis() { return getCalendar().getTimeInMillis(); }

  public String getTitle() {
    // Uses GlobalContext's context and follows the locale's date format, with no year and an
    // abbreviated month.
    return DateUtils.formatDateTime(GlobalContext.getContext(), getTimeInMillis(),
        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
  }

  public boolean isSameDay(CalendarDay other) {
    // Only the three fields are compared. A null is never the same day.
    return other != null && year == other.year && month == other.month && day == other.day;
  }
}
