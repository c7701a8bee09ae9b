// Stand-in for SublimePicker's SublimeListener, written from the app's calls: hears the date and time
// picked (the month zero-based, as in Calendar), or that picking was cancelled.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;

import java.util.Calendar;

public abstract class SublimeListener {
  public abstract void onCancelled();

  /**
   * The library passes a SelectedDate plus a recurrence option and rule here.
   */
  public abstract void onDateTimeRecurrenceSet(SublimePicker sublimePicker, Calendar date,
      int hourOfDay, int minute);
}
