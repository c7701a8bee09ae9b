/*
 * Stores the watch's timer state and durations.
 */
package com.dorleto.utils;

import android.content.SharedPreferences;

import com.dorleto.android.R;

/**
 * The watch's timer: its state (1 pomo running, 2 break running, 3 pomo finished, 4 break finished or idle),
 * the start and finish of the running period, and the pomo and break durations that the phone sends.
 */
public class Prefs {
  /**
   * Every call reopens the "watch" file through the global context, so it needs WearApp.onCreate
   * to have run.
   */
  private static SharedPreferences prefs() {
    return SharedPrefs.get(GlobalContext.getContext());
  }

  public static int getState() {
    // A fresh install reads as 4, so the launcher starts idle.
    return prefs().getInt("state", 4);
  }

  public static void setState(int state) {
    prefs().edit().putInt("state", state).apply();
  }

  public static long getStartTime() {
    return prefs().getLong("start_time", 0);
  }

  public static long getFinishTime() {
    // The default is 0, so with nothing stored the period counts as over. ShowReceiver then
    // removes the notification.
    return prefs().getLong("finish_time", 0);
  }

  public static void setTimes(long start, long finish) {
    // Both times go in one edit, so a reader never sees a new start with an old finish. apply
    // shows the change in memory at once and writes to disk later.
    prefs().edit().putLong("start_time", start).putLong("finish_time", finish).apply();
  }

  /** Minutes of a pomo for state 1, of a break otherwise. */
  public static int getDuration(int state) {
    // Every state but 1 reads the break minutes. State 3, for example, gets the break duration.
    return state == 1 ? prefs().getInt("pomo_duration", 25) : prefs().getInt("break_duration", 5);
  }

  public static void setDurations(int pomo, int brk) {
    prefs().edit().putInt("pomo_duration", pomo).putInt("break_duration", brk).apply();
  }

  public static int getDefaultColor() {
    return GlobalContext.getContext().getResources().getColor(R.color.pomo);
  }

  public static int getCircleColor() {
    return getState() == 2 ? GlobalContext.getContext().getResources().getColor(R.color.break_time) : getDefaultColor();
  }

  /**
   * True only for a running pomo. A running break (state 2) returns false.
   */
  public static boolean isRunning() {
    return getState() == 1;
  }
}
