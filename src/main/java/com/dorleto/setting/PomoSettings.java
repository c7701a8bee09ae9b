/*
 * Keeps the timer in the shared preferences: the state code, the start and finish times as strings
 * from DateUtils2, the running pomo's uuid, and the durations and switches. The state moves only
 * through setState and is read by the is... checks and their aliases. The times are written with
 * setStartTime and setFinishTime and read back as strings. Durations are in minutes, and only
 * getPomoLength derives a value from the stored times.
 */
package com.dorleto.setting;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.common.util.DateUtils2;

import java.util.Locale;

/**
 * The timer's state and durations. State: 0 idle, 1 pomo running, 2 break running, 3 time up
 * (a finished pomo waits to be submitted). The timer logic writes it through the setters.
 */
public class PomoSettings {
  /**
   * setState stores any int, so an unknown code is kept as given and matches none of the checks.
   */
  public static final int IDLE = 0;
  public static final int POMO = 1;
  public static final int BREAK = 2;
  public static final int TIME_UP = 3;
  public static final String POMO_DURATION = "pomo_duration";
  public static final String BREAK_DURATION = "break_duration";
  public static final String LONG_BREAK_DURATION = "long_break_duration";
  public static final String COUNTDOWN_NOTIFICATION = "countdown_notification";
  public static final String LAST_MINUTE_REMIND = "last_minute_remind";
  private static final String STATE = "pomo_state";
  private static final String START_TIME = "pomo_start_time";
  private static final String START_LOCAL = "pomo_start_local";
  private static final String FINISH_TIME = "pomo_finish_time";
  private static final String POMO_UUID = "pomo_uuid";
  private static final String TIMER_LABEL = "timer_label";

  private static SharedPreferences prefs() {
    return AppSettings.prefs();
  }

  // region state
  public static int getState() { return prefs().getInt(STATE, IDLE); }
  public static int getRunningStatus() { return getState(); }

  /** Starting a pomo also forgets the todos completed during the previous one. */
  public static void setState(int state) {
    prefs().edit().putInt(STATE, state).apply();
    if (state == POMO) {
      AppSettings.clearCompletedTodoIds();
    }
  }

  public static int getTimerMode() { return getState(); }
  public static boolean isIdle() { return getState() == IDLE; }
  public static boolean isResting() { return getState() == BREAK; }
  public static boolean isRunning() { return getState() == POMO; }
  public static boolean isPomoRunning() { return isRunning(); }
  /**
   * A new pomo may start from idle or during a break, but not while one runs or waits at TIME_UP.
   */
  public static boolean canStartPomo() { return isIdle() || isResting(); }
  public static boolean hasFinishedPomo() { return getState() == TIME_UP; }
  public static boolean shouldSubmitPomo() { return hasFinishedPomo(); }
  // endregion

  // region times (ISO strings from DateUtils2)
  public static String getStartTime() { return prefs().getString(START_TIME, null); }

  /** Also keeps the local start string (see getStartDate). */
  public static void setStartTime(long millis) {
    // Both strings come from the same millis, so the ISO form and the local form name one instant.
    prefs().edit().putString(START_TIME, DateUtils2.fromMillis(millis))
        .putString(START_LOCAL, DateUtils2.toLocalString(DateUtils2.fromMillis(millis))).apply();
  }

  public static String getStartDate() { return prefs().getString(START_LOCAL, null); }
  public static String getStartTimeZone() { return getStartDate(); }
  public static String getFinishTime() { return prefs().getString(FINISH_TIME, null); }
  public static String getEndTime() { return getFinishTime(); }
  public static void setFinishTime(long millis) { AppSettings.put(FINISH_TIME, DateUtils2.fromMillis(millis)); }
  public static String getPomoUuid() { return prefs().getString(POMO_UUID, null); }
  public static void setPomoUuid(String uuid) { AppSettings.put(POMO_UUID, uuid); }
  /**
   * Returns an empty string rather than null when no label is stored, unlike the other string
   * getters here.
   */
  public static String getTimerLabel() { return prefs().getString(TIMER_LABEL, ""); }

  /** The idle countdown text: the pomo duration as "m:ss". */
  public static String getDurationText() {
    // The seconds are always "00": a 25-minute pomo shows "25:00", and Locale.US keeps the digits
    // ASCII.
    return String.format(Locale.US, "%d:00", getPomoDuration());
  }
  // endregion

  // region durations (minutes)
  public static int getPomoDuration() { return prefs().getInt(POMO_DURATION, 25); }
  public static int getBreakDuration() { return prefs().getInt(BREAK_DURATION, 5); }
  public static int getLongBreakDuration() { return prefs().getInt(LONG_BREAK_DURATION, 15); }
  /**
   * Accepts 1 to 60 inclusive, so 0 and 61 fail; the duration getters don't apply this check.
   */
  public static boolean isValidDuration(int minutes) { return minutes > 0 && minutes <= 60; }
  public static int getPomoLengthMinutes() { return getPomoDuration(); }

  /** Minutes between the stored start and finish of the current pomo. */
  public static int getPomoLength() {
    // Integer division drops the remainder: a start at 10:00:00 and a finish at 10:25:59 give 25.
    return (int) ((DateUtils2.toMillis(getFinishTime()) - DateUtils2.toMillis(getStartTime())) / DateUtils.MINUTE_IN_MILLIS);
  }
  // endregion

  // region switches
  public static boolean isCountdownNotiEnabled() { return prefs().getBoolean(COUNTDOWN_NOTIFICATION, true); }
  public static boolean isLastMinEnabled() { return prefs().getBoolean(LAST_MINUTE_REMIND, false); }
  public static boolean isNightMode() { return AppSettings.isDarkTheme(); }
  public static boolean isBottomGuideEnabled() { return prefs().getBoolean("bottom_guide", true); }
  public static boolean isTutorialDone() { return prefs().getBoolean("tutorial_done", false); }
  public static boolean isTutorialOverlayEnabled() { return prefs().getBoolean("tutorial_overlay", true); }
  // endregion
}
