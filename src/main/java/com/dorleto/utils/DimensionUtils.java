/*
 * Static helpers with no state of their own. They convert dp and sp to pixels, read theme
 * attributes, format timer text and clock-hand angles, compute angles between points, and start
 * screens. They also read device and account details. The overloads without a Context use
 * GlobalContext's context.
 */
package com.dorleto.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.MainActivity;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Unit conversion, theme attribute lookup, formatting and small device helpers.
 */
public class DimensionUtils {

  public static int dpToPx(Context context, float dp) {
    // Truncated, not rounded. At density 2.0, 10.7 dp gives 21.4, which becomes 21 px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  public static int dpToPx(float dp) {
    return dpToPx(GlobalContext.getContext(), dp);
  }

  public static int dpToPixels(float dp) {
    return dpToPx(dp);
  }

  public static int spToPx(Context context, float sp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
  }

  public static int spToPx(float sp) {
    return spToPx(GlobalContext.getContext(), sp);
  }

  /** dp in pixels, at most a third of the screen's narrower side. */
  public static int maxDpToPx(Context context, int dp) {
    android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // For example, 200 dp at density 3.0 is 600 px. On a 1080 × 1920 screen the cap is 1080 / 3 =
    // 360, so 360 is returned.
    return Math.min(dpToPx(context, dp), Math.min(dm.widthPixels, dm.heightPixels) / 3);
  }

  public static int getAttrColor(Context context, int attr) {
    return themeColor(context, attr, 0);
  }

  public static int getColorFromAttr(Context context, int attr) {
    return themeColor(context, attr, 0);
  }

  public static int themeColor(Context context, int attr, int defaultColor) {
    // getAttrColor and getColorFromAttr both come here with 0 as the default. An attribute missing
    // from the theme therefore gives colour 0.
    TypedArray a = context.obtainStyledAttributes(new int[]{attr});
    try {
      return a.getColor(0, defaultColor);
    } finally {
      // The TypedArray is recycled in finally, so it is released even if getColor throws.
      a.recycle();
    }
  }

  public static int getResourceIdFromAttr(Context context, int attr, int defaultId) {
    TypedArray a = context.obtainStyledAttributes(new int[]{attr});
    try {
      return a.getResourceId(0, defaultId);
    } finally {
      a.recycle();
    }
  }

  /** "m:ss", e.g. 1,500,000 ms is "25:00"; a negative time shows as "0:00". */
  public static String formatCountdown(long millis) {
    // Rounds up to whole seconds, so 1 ms shows "0:01" and 1,000 ms shows "0:01". For -5,000 ms,
    // (-5,000 + 999) / 1000 is -4, which is raised to 0.
    long seconds = Math.max(0, (millis + 999) / 1000);
    return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
  }

  public static String formatMillis(long millis) {
    return formatCountdown(millis);
  }

  /** The signed angle in degrees, -180 to 180, from the ray center-edge to the ray center-point, clockwise on screen. */
  public static double pointAngle(Point center, Point edge, Point point) {
    double ax = edge.x - center.x, ay = edge.y - center.y;
    double bx = point.x - center.x, by = point.y - center.y;
    // atan2 of the cross and dot products. With center (0,0), edge (1,0) and point (0,1): cross is
    // 1 and dot is 0, giving 90. Screen y grows downward, so that point lies clockwise from the
    // edge.
    return Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
  }

  public static double getHourHandDegrees() {
    Calendar now = Calendar.getInstance();
    // HOUR runs from 0 to 11. Each hour is 30 degrees and each minute moves the hand 0.5 degrees,
    // so 3:30 gives 105.
    return now.get(Calendar.HOUR) * 30 + now.get(Calendar.MINUTE) * 0.5;
  }

  public static double getMinuteHandDegrees() {
    // Each minute is 6 degrees, and seconds are ignored, so 3:30 gives 180.
    return Calendar.getInstance().get(Calendar.MINUTE) * 6;
  }

  /** The app's own web pages; the query part carries the language. */
  public static String getBaseUrl() {
    // The stored backend URL is used as a plain prefix to "web/", so it has to end with a slash
    // for the path to join.
    return AppSettings.getBackendUrl() + "web/?lang=" + Locale.getDefault().getLanguage();
  }

  /** Starts the main screen afresh, dropping every other screen. */
  public static void reset(Context context) {
    // MainActivity builds the clear-top intent.
    context.startActivity(MainActivity.createClearTopIntent(context));
  }

  public static void restartApp(Activity activity, Intent intent) {
    // NEW_TASK together with CLEAR_TASK removes every activity in the task before the intent's
    // screen starts. The calling activity then finishes itself.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  public static void showKeyboard(Activity activity, View view) {
    view.requestFocus();
    // Asks the window to show the keyboard and also requests it directly. The view is focused
    // first so that the input goes to it.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public static void focusEditText(Activity activity, EditText editText) {
    // The cursor is moved to the end of the existing text before the keyboard opens.
    editText.setSelection(editText.getText().length());
    showKeyboard(activity, editText);
  }

  /** The e-mail addresses of the device's accounts, offered when typing an address. */
  public static String[] getEmailSuggestions(Context context) {
    // A LinkedHashSet drops duplicate addresses while keeping the order the accounts came in.
    // Accounts whose names are not e-mail addresses are skipped.
    Set<String> emails = new LinkedHashSet<>();
    try {
      for (Account account : AccountManager.get(context).getAccounts()) {
        if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
          emails.add(account.name);
        }
      }
    } catch (SecurityException ignored) {
      // no permission to read the accounts: no suggestions
    }
    return emails.toArray(new String[0]);
  }

  /**
   * Looking up the package info succeeds only for an installed package. NameNotFoundException
   * means it is not installed.
   */
  public static boolean isAppInstalled(String packageName) {
    try {
      GlobalContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static String getDeviceName() {
    // The manufacturer and model joined by a single space.
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  public static String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getDeviceId() {
    // Reads Settings.Secure.ANDROID_ID with GlobalContext's content resolver.
    return Settings.Secure.getString(GlobalContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static boolean isAndroidMOrLater() {
    // API level 23 is Android 6.0.
    return Build.VERSION.SDK_INT >= 23;
  }

  public static boolean isUsageStatsAvailable() {
    // Usage stats need API level 21 or later.
    return Build.VERSION.SDK_INT >= 21;
  }
}
