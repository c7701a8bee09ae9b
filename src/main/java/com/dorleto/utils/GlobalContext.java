/*
 * Holds process-wide static state: the application Context given to setContext, references that
 * screens register for themselves, and boolean flags that the timer and sync code toggle. Most
 * helpers here use the stored context without a null check, so setContext must run before any of
 * them. Screen references are plain static fields, and release drops the finishing and transient
 * ones. Login state and the pending sync uuids are not kept here but read through AccountSettings
 * and AppSettings on each call.
 */
package com.dorleto.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.RunningActivity;
import com.dorleto.widget.WidgetUpdater;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Application-wide state: the application context, the live screens and the app's run flags.
 */
public class GlobalContext {
  /**
   * Set by setContext; every context-based helper below dereferences it without checking for null.
   */
  private static Context context;
  private static MainActivity mainActivity;
  private static Activity currentActivity;
  private static RunningActivity runningActivity;
  private static Activity submitActivity;
  private static Activity breakActivity;
  private static Activity lockActivity;
  private static Activity blackActivity;
  private static Activity finishDialogActivity;
  private static UpdateHandler updateHandler;
  private static boolean inTourMode;
  private static boolean introMode;
  private static boolean testMode;
  private static boolean todoAutoSent;
  private static boolean fastSyncing;
  private static boolean syncReady;
  /**
   * Filled by addCircularTodo and emptied by removeCircularTodo; as a HashSet, a uuid added twice
   * is held once and removing an absent uuid does nothing.
   */
  private static final Set<String> circularTodos = new HashSet<>();

  /** Receives a forced update found while checking offline; MainActivity shows its banner. */
  public interface UpdateHandler {
    void onOfflineUpdate(String version, Intent intent);
  }

  public static void setContext(Context ctx) {
    context = ctx;
  }

  public static Context getContext() {
    return context;
  }

  /**
   * Resolved through the stored context's Resources with the untheme'd getColor(int).
   */
  public static int getColor(int resId) {
    return context.getResources().getColor(resId);
  }

  public static String getString(int resId) {
    return context.getString(resId);
  }

  public static int getScreenWidth() {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static boolean isSmallScreen(Context ctx) {
    android.util.DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    // Height in density-independent pixels: 1280 px at density 2.0 is 640, not small; 1000 px at
    // 2.0 is 500, small.
    return dm.heightPixels / dm.density < 600;
  }

  /**
   * Looks up this app's own package; any exception becomes null, and the callers fall back to
   * defaults.
   */
  private static PackageInfo packageInfo() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }

  public static String getVersionName() {
    PackageInfo info = packageInfo();
    // Empty string when the lookup failed or the package has no version name.
    return info == null || info.versionName == null ? "" : info.versionName;
  }

  public static String getAppVersion() {
    return getVersionName();
  }

  public static String getAppBuildVersion() {
    PackageInfo info = packageInfo();
    // The versionCode as text, or "0" when the lookup failed.
    return info == null ? "0" : String.valueOf(info.versionCode);
  }

  public static boolean isNetworkAvailable() {
    // A missing connectivity service counts as offline, as does having no active network.
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static boolean isOnline() {
    return isNetworkAvailable();
  }

  public static boolean hasUsageAccess(Context ctx) {
    AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
    // Usage access counts only when the app-op mode is exactly MODE_ALLOWED; MODE_DEFAULT or any
    // other mode gives false.
    return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
        ctx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
  }

  public static boolean hasOverlayPermission(Context ctx) {
    // Before API 23 the overlay permission is granted at install, so it is assumed.
    return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(ctx);
  }

  /** App blocking is switched on but cannot work without usage access or the overlay permission. */
  public static boolean isBlocked(Context ctx) {
    // With blocking off this is false even when both permissions are missing; with blocking on,
    // usage access granted and overlay denied, it is true.
    return AppSettings.isBlockAppsEnabled() && (!hasUsageAccess(ctx) || !hasOverlayPermission(ctx));
  }

  public static boolean isRateHidden() {
    // True when DimensionUtils reports that package as not installed.
    return !DimensionUtils.isAppInstalled("com.android.vending");
  }

  public static void setMainActivity(MainActivity activity) {
    mainActivity = activity;
  }

  public static MainActivity getMainActivity() {
    return mainActivity;
  }

  public static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  public static void setRunningActivity(RunningActivity activity) {
    runningActivity = activity;
  }

  public static RunningActivity getRunningActivity() {
    return runningActivity;
  }

  public static Activity getSubmitActivity() {
    return submitActivity;
  }

  public static Activity getBreakActivity() {
    return breakActivity;
  }

  public static Activity getLockActivity() {
    return lockActivity;
  }

  public static void setBlackActivity(Activity activity) {
    blackActivity = activity;
  }

  public static void setFinishDialogActivity(Activity activity) {
    finishDialogActivity = activity;
  }

  /** Drops the references to screens that have stopped, so none outlives its window. */
  public static void release() {
    // The current screen is kept unless it is finishing, while the black and finish-dialog screens
    // are always cleared and must register again.
    if (currentActivity != null && currentActivity.isFinishing()) {
      currentActivity = null;
    }
    blackActivity = null;
    finishDialogActivity = null;
  }

  public static boolean isFirstLaunch() {
    return AppSettings.isFirstLaunch();
  }

  public static boolean isIntroMode() {
    return introMode;
  }

  public static boolean isInTutorial() {
    return inTourMode;
  }

  public static void setInTourMode(boolean value) {
    inTourMode = value;
  }

  public static void setTestMode(boolean value) {
    testMode = value;
  }

  public static void setTodoAutoSent(boolean value) {
    todoAutoSent = value;
  }

  public static void setFastSyncing(boolean value) {
    fastSyncing = value;
  }

  public static boolean isFastSyncing() {
    return fastSyncing;
  }

  public static void setSyncReady(boolean value) {
    syncReady = value;
  }

  public static boolean isLoggedIn() {
    return AccountSettings.isLoggedIn();
  }

  public static String getUserId() {
    return AccountSettings.getAccountId();
  }

  public static void addCircularTodo(String uuid) {
    circularTodos.add(uuid);
  }

  public static void removeCircularTodo(String uuid) {
    circularTodos.remove(uuid);
  }

  /** The uuids sent by the last sync upload; a fast sync keeps local changes to them. */
  public static Collection<String> getPendingUuids() {
    return AppSettings.getPendingUuids();
  }

  /**
   * Reads the stored set on each call; stays true until onSyncFinished clears it.
   */
  public static boolean hasPendingUuids() {
    return !AppSettings.getPendingUuids().isEmpty();
  }

  public static void onSyncFinished() {
    AppSettings.clearPendingUuids();
  }

  /** Pomo data changed outside the main screen: refresh it and the widget. */
  public static void notifyPomoChanged() {
    // The refresh is posted to the main screen's UI thread so any thread may call this; the widget
    // updates whether or not a main screen is registered.
    if (mainActivity != null) {
      mainActivity.runOnUiThread(() -> ActivityUtils.refresh(mainActivity));
    }
    WidgetUpdater.update(context);
  }

  public static void onTimerReset() {
    todoAutoSent = false;
  }

  public static void fullSync(MainActivity.SyncResultCallback callback) {
    // Without a registered main screen no sync runs, and the callback gets false with an empty
    // message straight away on the caller's thread.
    if (mainActivity != null) {
      mainActivity.requestSync(true, callback);
    } else {
      callback.onSyncResult(false, "");
    }
  }

  /**
   * One handler at a time: a later call replaces the earlier one, and getUpdateHandler returns
   * null until one is set.
   */
  public static void setUpdateHandler(UpdateHandler handler) {
    updateHandler = handler;
  }

  public static UpdateHandler getUpdateHandler() {
    return updateHandler;
  }
}
