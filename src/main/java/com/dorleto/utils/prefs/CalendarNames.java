/*
 * Reads month and weekday names from the default locale's DateFormatSymbols, trimming or rotating
 * the arrays as needed, and reads period names from a string array resource. The weekday rotation
 * follows AppSettings' first day of the week, which is a Calendar.DAY_OF_WEEK value.
 */
package com.dorleto.utils.prefs;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.utils.GlobalContext;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/** Names of months, weekdays and the six four-hour periods of the day, in the device's language. */
public class CalendarNames {
  /** January to December (DateFormatSymbols adds a thirteenth, empty name). */
  public static String[] getMonthNames() {
    return Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12);
  }

  public static String[] getMonthLabels() {
    // Applies the same trim to the short names.
    return Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12);
  }

  /** Short weekday names, from the first day of the week on. */
  public static String[] getWeekdayNames() {
    String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
    String[] names = new String[7];
    for (int i = 0; i < 7; i++) {
      // Maps position i to a 1-based Calendar day. With Monday (2) first, i=0 gives index 2,
      // Monday, and i=6 gives (1+6)%7+1 = 1, Sunday; index 0 of the symbols array is never read.
      names[i] = weekdays[(AppSettings.getFirstDayOfWeek() - 1 + i) % 7 + 1];
    }
    return names;
  }

  /** dayOfWeek is a Calendar.DAY_OF_WEEK value (Sunday is 1). */
  public static String getWeekdayName(int dayOfWeek) {
    // Gives the full name, unlike getWeekdayNames. The array is indexed directly, so only 1 to 7
    // yield a weekday.
    return DateFormatSymbols.getInstance().getWeekdays()[dayOfWeek];
  }

  /** Period 0 is 0:00-4:00, period 5 is 20:00-24:00. */
  public static String getPeriodName(int period) {
    // The array resource must list six names in period order.
    return GlobalContext.getContext().getResources().getStringArray(R.array.stat_period_names)[period];
  }

  public static String getPeriodRange(int period) {
    // Period 2 gives "8:00-12:00", and period 5 gives "20:00-24:00".
    return period * 4 + ":00-" + (period * 4 + 4) + ":00";
  }
}
