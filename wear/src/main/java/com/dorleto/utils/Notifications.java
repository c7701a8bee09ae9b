/*
 * Starts a pomo or break on the watch. It stores state and times in Prefs, sets the end alarm and
 * shows the notification.
 */
package com.dorleto.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorleto.broadcasts.ShowReceiver;

import java.util.concurrent.TimeUnit;

/** Starts and syncs the watch's timer: its state in Prefs, the alarm at its end and the ongoing notification. */
public class Notifications {
  public static void startPomo(Context context) {
    start(1, context);
  }

  public static void startBreak(Context context) {
    start(2, context);
  }

  private static void start(int state, Context context) {
    long now = System.currentTimeMillis();
    // The finish is now plus the duration in minutes. With the default pomo of 25 minutes, finish
    // = now + 1,500,000 ms.
    syncState(state, now, now + TimeUnit.MINUTES.toMillis(Prefs.getDuration(state)), context);
    // The notification is shown only after the state and times are stored, so it can read them.
    PomodoroNotifier.showNotification(context);
  }

  /** Stores the state and times and sets the alarm that opens the app at the finish time. */
  public static void syncState(int state, long start, long finish, Context context) {
    Prefs.setState(state);
    Prefs.setTimes(start, finish);
    // RTC_WAKEUP fires at wall-clock time even if the watch sleeps. Setting it again with the same
    // PendingIntent replaces the earlier alarm.
    alarmManager(context).set(AlarmManager.RTC_WAKEUP, finish, endIntent(context));
  }

  public static void cancelAlarm(Context context) {
    // Cancels only because endIntent builds a matching PendingIntent (same request code 2 and the
    // same ShowReceiver component).
    alarmManager(context).cancel(endIntent(context));
  }

  private static AlarmManager alarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  private static PendingIntent endIntent(Context context) {
    return PendingIntent.getBroadcast(context, 2, new Intent(context, ShowReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
