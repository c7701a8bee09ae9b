/*
 * Opens the app's single private settings file.
 */
package com.dorleto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The watch app's settings file. */
public class SharedPrefs {
  /**
   * Prefs uses the same file, so keys written through putValue share a namespace with "state",
   * "start_time" and the durations.
   */
  static SharedPreferences get(Context context) {
    return context.getSharedPreferences("watch", Context.MODE_PRIVATE);
  }

  public static void putValue(Context context, String key, boolean value) {
    get(context).edit().putBoolean(key, value).apply();
  }

  public static boolean getValue(Context context, String key, boolean defValue) {
    return get(context).getBoolean(key, defValue);
  }
}
