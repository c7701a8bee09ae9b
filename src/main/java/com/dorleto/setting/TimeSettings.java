/*
 * Stores the last statistics time as a long in milliseconds, reading 0 when it was never set.
 */
package com.dorleto.setting;

/**
 * Times kept by the statistics caches.
 */
public class TimeSettings {
  public static long getLastStatTime() { return AppSettings.prefs().getLong("last_stat_time", 0); }
  public static void setLastStatTime(long millis) { AppSettings.prefs().edit().putLong("last_stat_time", millis).apply(); }
}
