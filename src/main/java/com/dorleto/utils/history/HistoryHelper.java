/*
 * Turns a list of pomos into the history list's rows and formats their times; open passes the
 * tab's long press on to ActivityHelper.
 */
package com.dorleto.utils.history;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.common.util.DateUtils2;
import com.dorleto.model.HistoryRow;
import com.dorleto.pomo.Pomo;
import com.dorleto.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pomo history: its rows by day and the history tab's long press.
 */
public class HistoryHelper {
  /** The history tab's long press adds a pomo by hand. */
  public static void open(Activity activity) {
    ActivityHelper.showAddPomoDialog(activity);
  }

  /**
   * A section per day, each followed by its pomos in the given order; a pomo with the same
   * description as the one before it in the day is merged into that row (its count grows and the
   * row takes the earlier start, for pomos given latest first).
   */
  public static List<HistoryRow> groupByDay(List<Pomo> pomos) {
    List<HistoryRow> rows = new ArrayList<>();
    HistoryRow section = null;
    Pomo last = null;
    for (Pomo pomo : pomos) {
      // A new section starts whenever the day changes, so the input must be grouped by day, or the
      // same day appears in a second section.
      if (section == null || !section.getDay().isSameDay(pomo.getDay())) {
        section = new HistoryRow(pomo.getDay());
        rows.add(section);
        // Merging never crosses from one section into the next.
        last = null;
      }
      // The section count includes every pomo, merged ones too.
      section.setCount(section.getCount() + 1);
      // Only the last kept pomo is compared, so A, A, B, A in one day gives rows A, B and A;
      // merging changes the count and start time on the Pomo objects passed in.
      if (last != null && last.getDescription().equals(pomo.getDescription())) {
        last.setCount(last.getCount() + 1);
        last.setStartedAt(pomo.getStartedAt());
      } else {
        rows.add(new HistoryRow(pomo));
        last = pomo;
      }
    }
    return rows;
  }

  public static String formatTime(Context context, String iso) {
    // Time of day only, in the device's locale and its 12- or 24-hour setting.
    return DateUtils.formatDateTime(context, DateUtils2.toMillis(iso), DateUtils.FORMAT_SHOW_TIME);
  }
}
