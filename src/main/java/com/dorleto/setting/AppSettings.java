/*
 * All app settings are kept in the default SharedPreferences of the global context, so the
 * preference screens and this code read the same keys. Small get and put helpers wrap boolean and
 * string access, and put writes with apply. Set-valued settings are copied before they are changed
 * and written back. Several getters are aliases that return another getter's value.
 */
package com.dorleto.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.util.DateUtils2;
import com.dorleto.utils.GlobalContext;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * App-wide settings on the default SharedPreferences, so the preference screens share the keys.
 */
public class AppSettings {
  public static final String SHOW_INTRO = "show_intro";
  public static final String DATABASE_UPGRADED = "database_upgraded";
  public static final String DARK_THEME = "dark_theme";
  public static final String FIRST_DAY_OF_WEEK = "first_day_of_week";
  public static final String INFINITE_MODE = "infinite_mode";
  public static final String LOCK_SCREEN = "lock_screen";
  public static final String BLOCK_APPS = "block_apps";
  public static final String BLOCKED_PACKAGES = "blocked_packages";
  public static final String VIBRATE = "vibrate";
  public static final String VIBRATE_ON_SCREEN_ON = "vibrate_on_screen_on";
  public static final String REPEAT_VIBRATE = "repeat_vibrate";
  public static final String WEAR = "android_wear";
  public static final String BACKEND_URL = "backend_url";
  public static final String DEFAULT_BACKEND_URL = "https://api-ng.example/";

  /**
   * The context comes from GlobalContext, so these calls work without passing one in.
   */
  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(GlobalContext.getContext());
  }

  static boolean get(String key, boolean def) {
    return prefs().getBoolean(key, def);
  }

  static void put(String key, boolean value) {
    // apply saves to disk in the background. Reads see the new value immediately.
    prefs().edit().putBoolean(key, value).apply();
  }

  static void put(String key, String value) {
    prefs().edit().putString(key, value).apply();
  }

  static Set<String> getSet(String key) {
    // The set SharedPreferences returns must not be modified, so a copy is returned and callers
    // may change it freely.
    return new HashSet<>(prefs().getStringSet(key, new HashSet<>()));
  }

  // region launch
  public static boolean isFirstLaunch() { return get(SHOW_INTRO, true); }
  public static void setShowIntro(boolean show) { put(SHOW_INTRO, show); }
  public static boolean isDatabaseUpgraded() { return get(DATABASE_UPGRADED, false); }
  /**
   * Unlike the other setters this one uses commit, so the flag is on disk before the call returns.
   */
  static void setDatabaseUpgraded(boolean upgraded) { prefs().edit().putBoolean(DATABASE_UPGRADED, upgraded).commit(); }
  public static boolean isTutorialShown() { return get("tutorial_finished", false); }
  public static void setTutorialFinished(boolean finished) { put("tutorial_finished", finished); }
  public static boolean isTourFinished() { return get("guide_finished", false); }
  public static void setGuideFinished(boolean finished) { put("guide_finished", finished); }
  // endregion

  // region sync
  public static boolean needsLaunchSync() { return get("needs_launch_sync", false); }
  public static void setNeedsLaunchSync(boolean needs) { put("needs_launch_sync", needs); }
  /**
   * A full sync sets the same flag as a launch sync.
   */
  public static void setNeedsFullSync(boolean needs) { setNeedsLaunchSync(needs); }
  public static String getLastSync() { return prefs().getString("last_sync", null); }
  public static void updateLastSyncTime() { put("last_sync", DateUtils2.now()); }
  public static void setSyncPending(boolean pending) { put("sync_pending", pending); }

  /** Uuids of the records sent in the last sync upload. */
  public static void addPendingUuid(String uuid) {
    // Adds to a copy and writes that copy back as the new set.
    Set<String> uuids = getSet("pending_uuids");
    uuids.add(uuid);
    prefs().edit().putStringSet("pending_uuids", uuids).apply();
  }

  /** The stored set itself, read-only: a sync looks in it once for each record. */
  public static Set<String> getPendingUuids() {
    // Not copied, only wrapped read-only. Writes to the result throw.
    return Collections.unmodifiableSet(prefs().getStringSet("pending_uuids", Collections.emptySet()));
  }
  public static void clearPendingUuids() { prefs().edit().remove("pending_uuids").apply(); }

  /** Time of the last change of the todo order. */
  public static String getLastAlterAt() { return prefs().getString("last_alter_at", null); }
  public static void setLastAlterAt(String time) { put("last_alter_at", time); }

  /** Set after the first successful sync: until then every record is sent (marked dirty). */
  public static boolean isDirtyChecked() { return get("synced", false); }
  public static void setSynced(boolean synced) { put("synced", synced); }
  public static String getTodoOrderUpdatedAt() { return prefs().getString("todo_order_updated_at", null); }
  public static void setTodoOrderUpdatedAt(String time) { put("todo_order_updated_at", time); }
  // endregion

  // region cache
  public static String getLastClearDate() { return prefs().getString("last_clear_date", ""); }
  public static String getCacheDate() { return getLastClearDate(); }
  public static void setLastClearDate(String date) { put("last_clear_date", date); }
  // endregion

  // region display
  public static boolean isDarkTheme() { return get(DARK_THEME, false); }
  public static boolean isDarkMode() { return isDarkTheme(); }
  public static boolean isDisplayOptionEnabled() { return isDarkTheme(); }

  /** A Calendar day constant (SUNDAY = 1 .. SATURDAY = 7), stored as text by a list preference. */
  public static int getFirstDayOfWeek() {
    // The preference holds text. A missing value, or one that is not a number, falls back to the
    // locale's first day. For example, "2" gives Calendar.MONDAY.
    String value = prefs().getString(FIRST_DAY_OF_WEEK, null);
    try {
      return value == null ? Calendar.getInstance().getFirstDayOfWeek() : Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return Calendar.getInstance().getFirstDayOfWeek();
    }
  }
  // endregion

  // region timer
  public static boolean isInfiniteMode() { return get(INFINITE_MODE, false); }
  public static boolean isLockScreenEnabled() { return get(LOCK_SCREEN, false); }
  public static boolean isBlockAppsEnabled() { return get(BLOCK_APPS, false); }
  public static void setBlockAppsEnabled(boolean enabled) { put(BLOCK_APPS, enabled); }
  public static Set<String> getBlockedPackages() { return getSet(BLOCKED_PACKAGES); }
  public static Set<String> getBlockAppList() { return getBlockedPackages(); }
  public static void saveBlockedPackages(Set<String> packages) {
    prefs().edit().putStringSet(BLOCKED_PACKAGES, new HashSet<>(packages)).apply();
  }
  /**
   * Vibration on finish defaults to on.
   */
  public static boolean isVibrateEnabled() { return get(VIBRATE, true); }
  public static boolean isVibrateOnScreenOn() { return get(VIBRATE_ON_SCREEN_ON, true); }
  public static boolean isRepeatVibrate() { return get(REPEAT_VIBRATE, false); }
  public static boolean isWearEnabled() { return get(WEAR, false); }
  public static boolean isAndroidWearEnabled() { return isWearEnabled(); }
  // endregion

  // region todos
  /** Ids of the todos completed since the current pomo started (cleared when a pomo starts). */
  public static Set<String> getCompletedTodoIds() { return getSet("completed_todo_ids"); }
  /**
   * Each change reads a copy, changes it and writes it back.
   */
  public static void addCompletedTodoId(String id) {
    Set<String> ids = getCompletedTodoIds();
    ids.add(id);
    prefs().edit().putStringSet("completed_todo_ids", ids).apply();
  }
  public static void removeCompletedTodoId(String id) {
    Set<String> ids = getCompletedTodoIds();
    ids.remove(id);
    prefs().edit().putStringSet("completed_todo_ids", ids).apply();
  }
  public static void clearCompletedTodoIds() { prefs().edit().remove("completed_todo_ids").apply(); }
  public static Set<String> getSelectedTodoIds() { return getSet("selected_todo_ids"); }
  public static void setSelectedTodoIds(Set<String> ids) {
    // Copied before storing, so later changes to the caller's set are not saved by accident.
    prefs().edit().putStringSet("selected_todo_ids", new HashSet<>(ids)).apply();
  }
  public static void addSelectedTodoId(String id) {
    Set<String> ids = getSelectedTodoIds();
    ids.add(id);
    setSelectedTodoIds(ids);
  }
  public static void removeSelectedTodoId(String id) {
    Set<String> ids = getSelectedTodoIds();
    ids.remove(id);
    setSelectedTodoIds(ids);
  }
  // endregion

  // region account and debug
  public static boolean isGoogleSignInAllowed() { return get("google_sign_in_allowed", false); }
  public static void setGoogleSignInAllowed(boolean allowed) { put("google_sign_in_allowed", allowed); }
  public static boolean isDebugMode() { return get("debug_mode", false); }
  public static boolean isDebugEnabled() { return isDebugMode(); }
  public static void setDebugMode(boolean debug) { put("debug_mode", debug); }
  public static boolean isShowDebugMode() { return get("show_debug_mode", false); }
  public static void setShowDebugMode(boolean show) { put("show_debug_mode", show); }
  public static boolean isForceNoPro() { return get("force_no_pro", false); }
  public static void setForceNoPro(boolean noPro) { put("force_no_pro", noPro); }
  public static boolean isRecordLog() { return get("record_log", false); }
  public static void setRecordLog(boolean record) { put("record_log", record); }
  public static boolean isEasterEggUsed() { return get("easter_egg_used", false); }
  public static void setEasterEggUsed(boolean used) { put("easter_egg_used", used); }

  /**
   * Gives the built-in default while no address has been stored.
   */
  public static String getBackendUrl() { return prefs().getString(BACKEND_URL, DEFAULT_BACKEND_URL); }

  /** Stores an http(s) address (with a closing slash); false if the text is no such address. */
  public static boolean setBackendUrl(String url) {
    // Surrounding spaces are trimmed. HttpUrl.parse returns null for text that is not an http or
    // https URL, and the method then reports false.
    HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim());
    if (parsed == null) {
      return false;
    }
    String value = parsed.toString();
    // A path without a closing slash gets one, so a path ending in api is stored ending in api/.
    put(BACKEND_URL, value.endsWith("/") ? value : value + "/");
    return true;
  }

  public static boolean isAutoSelect() { return get("auto_select_address", true); }
  public static void setAutoSelect(boolean auto) { put("auto_select_address", auto); }
  /** The server addresses the ping test compares. */
  public static List<String> getServerAddresses() { return Collections.singletonList(getBackendUrl()); }
  public static String getSelectedAddress() { return prefs().getString("selected_address", null); }
  public static void setSelectedAddress(String address) { put("selected_address", address); }
  /**
   * Gives 0 when no build has been skipped.
   */
  public static int getSkippedBuild() { return prefs().getInt("skipped_build", 0); }
  public static void setSkippedBuild(int build) { prefs().edit().putInt("skipped_build", build).apply(); }
  // endregion
}
