package com.dorleto.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorleto.broadcasts.NotificationReceiver;
import com.dorleto.todo.Todo;

import java.util.Calendar;

/**
 * Arms a todo's reminder: an AlarmManager broadcast to NotificationReceiver at the reminder time, or
 * for a repeating todo at its next repetition still to come.
 */
public class TodoAlarmHelper {
  /** Calendar fields that a repeat type (1 daily, 2 weekly, 3 monthly) advances. */
  private static final int[] REPEAT_FIELDS = {0, Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.MONTH};

  public static void setReminder(Context context, Todo todo) {
    Calendar time = todo.getRemindCalendar();
    if (time == null || todo.isCompleted() || todo.isDeleted()) {
      cancelAlarm(context, todo);
      return;
    }
    long now = System.currentTimeMillis();
    int repeat = todo.getRepeat();
    // Repeat types outside 1 to 3 count as one-off; for a daily reminder set for 9:00 three days
    // ago, at 10:00 today the loop adds four days and arms 9:00 tomorrow.
    if (repeat > 0 && repeat < REPEAT_FIELDS.length) {
      while (time.getTimeInMillis() <= now) {
        time.add(REPEAT_FIELDS[repeat], 1);
      }
    } else if (time.getTimeInMillis() <= now) {
      // A one-off reminder already past returns without arming anything.
      return;
    }
    // RTC_WAKEUP wakes the device at that wall-clock time, and set lets the system defer an
    // inexact alarm from API 19.
    alarmManager(context).set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent(context, todo));
  }

  public static void cancelAlarm(Context context, Todo todo) {
    alarmManager(context).cancel(pendingIntent(context, todo));
  }

  private static AlarmManager alarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  /** One alarm per todo: its uuid's hash is the request code and the notification id. */
  private static PendingIntent pendingIntent(Context context, Todo todo) {
    int id = todo.getUuid().hashCode();
    Intent intent = new Intent(context, NotificationReceiver.class)
        .putExtra("noti_content_title", todo.getDescription())
        .putExtra("todo_uuid", todo.getUuid())
        .putExtra("noti_content_id", id);
    // FLAG_UPDATE_CURRENT refreshes the extras, such as an edited description, on the existing
    // PendingIntent.
    return PendingIntent.getBroadcast(context, id, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
