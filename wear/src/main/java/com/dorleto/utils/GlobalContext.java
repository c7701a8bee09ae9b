/*
 * Holds process-wide static references to the application context and to the open launcher and
 * countdown screens.
 */
package com.dorleto.utils;

import android.content.Context;

import com.dorleto.ui.MainActivity;
import com.dorleto.ui.SingleRunningActivity;

/** The watch app's global state: the application context and the screens showing now. */
public class GlobalContext {
  /**
   * Set in WearApp.onCreate. Prefs and SharedPrefs read through it, so they fail if called before
   * that.
   */
  private static Context context;
  /**
   * Null when no launcher is open. Callers such as TimerListenerService check for null before use.
   */
  private static MainActivity mainActivity;
  /**
   * Null when no countdown is open. StopReceiver checks it before finishing the countdown.
   */
  private static SingleRunningActivity singleRunningActivity;

  public static void setContext(Context ctx) {
    context = ctx;
  }

  public static Context getContext() {
    return context;
  }

  public static MainActivity getMainActivity() {
    return mainActivity;
  }

  public static void setMainActivity(MainActivity activity) {
    mainActivity = activity;
  }

  public static SingleRunningActivity getSingleRunningActivity() {
    return singleRunningActivity;
  }

  public static void setSingleRunningActivity(SingleRunningActivity activity) {
    singleRunningActivity = activity;
  }
}
