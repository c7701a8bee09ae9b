/*
 * Reads and writes the pomo goals and the trash time in the app's shared preferences, with each
 * goal stored beside a "<key>_updated_at" time string. A local goal change goes through setGoal,
 * which stamps the current time. The updated-at setters store a time given by the caller and leave
 * the value alone. Getters fall back to fixed defaults for goals and to null for times.
 */
package com.dorleto.setting;

import com.common.util.DateUtils2;

/**
 * Pomo goals per day, week and month, and the last time the trash was emptied. They are synced
 * as the preferences goal_day, goal_week, goal_month and last_empty_trash_at, each with the time
 * it was last changed.
 */
public class GoalPreferenceKeys {
  public static final String GOAL_DAY = "goal_day";
  public static final String GOAL_WEEK = "goal_week";
  public static final String GOAL_MONTH = "goal_month";
  public static final String LAST_EMPTY_TRASH_AT = "last_empty_trash_at";
  /**
   * Appended to a key to name its change time, e.g. "goal_week" becomes "goal_week_updated_at".
   */
  private static final String UPDATED = "_updated_at";

  private static int getInt(String key, int def) { return AppSettings.prefs().getInt(key, def); }
  private static String getString(String key) { return AppSettings.prefs().getString(key, null); }

  /** A local change: the value and its change time (a synced value then sets the server's). */
  private static void setGoal(String key, int goal) {
    // Both entries go in one edit, so the goal and its time are written together; apply updates
    // memory at once and disk later.
    AppSettings.prefs().edit().putInt(key, goal).putString(key + UPDATED, DateUtils2.now()).apply();
  }

  /**
   * With nothing stored, the goals are 8 a day, 40 a week and 160 a month; the get...lyGoal forms
   * are aliases.
   */
  public static int getDayGoal() { return getInt(GOAL_DAY, 8); }
  public static int getDailyGoal() { return getDayGoal(); }
  public static int getWeekGoal() { return getInt(GOAL_WEEK, 40); }
  public static int getWeeklyGoal() { return getWeekGoal(); }
  public static int getMonthGoal() { return getInt(GOAL_MONTH, 160); }
  public static int getMonthlyGoal() { return getMonthGoal(); }
  public static void setDayGoal(int goal) { setGoal(GOAL_DAY, goal); }
  public static void setWeekGoal(int goal) { setGoal(GOAL_WEEK, goal); }
  public static void setMonthGoal(int goal) { setGoal(GOAL_MONTH, goal); }
  public static String getDayGoalUpdatedAt() { return getString(GOAL_DAY + UPDATED); }
  /**
   * Unlike setDayGoal, this changes only the time, so the stored goal is kept.
   */
  public static void setDayGoalUpdatedAt(String time) { AppSettings.put(GOAL_DAY + UPDATED, time); }
  public static String getWeekGoalUpdatedAt() { return getString(GOAL_WEEK + UPDATED); }
  public static void setWeekGoalUpdatedAt(String time) { AppSettings.put(GOAL_WEEK + UPDATED, time); }
  public static String getMonthGoalUpdatedAt() { return getString(GOAL_MONTH + UPDATED); }
  public static void setMonthGoalUpdatedAt(String time) { AppSettings.put(GOAL_MONTH + UPDATED, time); }

  /**
   * Null until a time has been stored.
   */
  public static String getLastEmptyTrashAt() { return getString(LAST_EMPTY_TRASH_AT); }
  public static void setLastEmptyTrashAt(String time) { AppSettings.put(LAST_EMPTY_TRASH_AT, time); }
  public static String getLastEmptyTrashUpdatedAt() { return getString(LAST_EMPTY_TRASH_AT + UPDATED); }
  public static String getEmptyTrashUpdatedAt() { return getLastEmptyTrashUpdatedAt(); }
  public static void setEmptyTrashUpdatedAt(String time) { AppSettings.put(LAST_EMPTY_TRASH_AT + UPDATED, time); }
}
