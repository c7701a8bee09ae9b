/*
 * Builds and posts the timer's notifications through NotificationManagerCompat. init creates a
 * low-importance channel for the ongoing countdown and a high-importance channel for alerts. The
 * alert methods call init themselves, so their channel exists even if no one else has called it.
 * build makes the countdown that update reposts under ID_FOREGROUND and that cancel removes. The
 * finish alerts go through notify, which adds the icon, auto-cancel and high priority.
 */
package com.dorleto.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.dorleto.android.R;
import com.dorleto.broadcasts.AddPomoReceiver;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.RunningActivity;
import com.dorleto.ui.activities.SubmitPomoActivity;

/**
 * The timer's notifications: the foreground countdown of PomoService (id 9527), time up and the
 * end of a break.
 */
public class ServiceNotifier {
  public static final int ID_FOREGROUND = 9527;
  public static final int ID_BREAK_FINISHED = 1;
  public static final int ID_POMO_FINISHED = 2;
  private static final String CHANNEL_TIMER = "timer";
  public static final String CHANNEL_ALERT = "alert";

  public static void init() {
    // Channels exist only from API 26; creating a channel that already exists adds no second one,
    // so calling init again is fine.
    if (Build.VERSION.SDK_INT >= 26) {
      Context context = GlobalContext.getContext();
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.createNotificationChannel(new NotificationChannel(CHANNEL_TIMER,
          context.getString(R.string.android_notification_channel_timer), NotificationManager.IMPORTANCE_LOW));
      nm.createNotificationChannel(new NotificationChannel(CHANNEL_ALERT,
          context.getString(R.string.android_notification_channel_alert), NotificationManager.IMPORTANCE_HIGH));
    }
  }

  /** The countdown notification; a null countdown shows the phase only. */
  public static Notification build(String countdown, boolean isPomo) {
    Context context = GlobalContext.getContext();
    // Uses the timer channel, and only-alert-once keeps the frequent reposts from update silent
    // after the first.
    return new NotificationCompat.Builder(context, CHANNEL_TIMER)
        .setSmallIcon(R.drawable.ic_stat_notify_msg)
        .setContentTitle(context.getString(isPomo ? R.string.android_pomo_running : R.string.android_break_running))
        .setContentText(countdown)
        .setContentIntent(activityIntent(context, RunningActivity.class))
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .build();
  }

  public static void update(String countdown, boolean isPomo) {
    // Posting under the same id replaces the shown notification in place.
    NotificationManagerCompat.from(GlobalContext.getContext()).notify(ID_FOREGROUND, build(countdown, isPomo));
  }

  public static void cancel() {
    NotificationManagerCompat.from(GlobalContext.getContext()).cancel(ID_FOREGROUND);
  }

  /** Time up: opens the submit screen, or submits the description of the inline or voice reply. */
  public static void notifyPomoFinished(Context context) {
    init();
    // The inline reply is broadcast to AddPomoReceiver with its text under key_pomo_desc; the
    // PendingIntent is mutable so the system can add the reply text to it.
    PendingIntent reply = PendingIntent.getBroadcast(context, 3,
        new Intent("com.dorleto.add_pomo").setClass(context, AddPomoReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_stat_notify_msg,
        context.getString(R.string.android_pomo_submit), reply)
        .addRemoteInput(new RemoteInput.Builder("key_pomo_desc")
            .setLabel(context.getString(R.string.core_pomo_description)).build())
        .build();
    // on a watch the description is spoken; the submit screen takes it from extra_voice_reply
    PendingIntent voice = PendingIntent.getActivity(context, 4, new Intent(context, SubmitPomoActivity.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    NotificationCompat.Action voiceAction = new NotificationCompat.Action.Builder(R.drawable.ic_stat_notify_msg,
        context.getString(R.string.android_pomo_submit), voice)
        .addRemoteInput(new RemoteInput.Builder("extra_voice_reply")
            .setLabel(context.getString(R.string.android_pomo_voice_reply)).build())
        .build();
    // The voice action sits only in the WearableExtender, so a phone shows the inline reply action
    // and a watch shows the voice one.
    notify(context, ID_POMO_FINISHED, new NotificationCompat.Builder(context, CHANNEL_ALERT)
        .setContentTitle(context.getString(R.string.android_pomo_finished))
        .setContentText(context.getString(R.string.android_pomo_click_to_submit))
        .setContentIntent(activityIntent(context, SubmitPomoActivity.class))
        .addAction(action)
        .extend(new NotificationCompat.WearableExtender().addAction(voiceAction)));
  }

  public static void notifyBreakFinished(Context context) {
    init();
    // A tap returns to the main screen; this alert has no actions.
    notify(context, ID_BREAK_FINISHED, new NotificationCompat.Builder(context, CHANNEL_ALERT)
        .setContentTitle(context.getString(R.string.android_break_finished))
        .setContentText(context.getString(R.string.android_pomo_click_to_return))
        .setContentIntent(activityIntent(context, MainActivity.class)));
  }

  private static void notify(Context context, int id, NotificationCompat.Builder builder) {
    // Auto-cancel removes the alert once tapped; high priority sets how urgent the alert is before
    // API 26, and from API 26 the channel's importance does.
    builder.setSmallIcon(R.drawable.ic_stat_notify_msg).setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH);
    NotificationManagerCompat.from(context).notify(id, builder.build());
  }

  private static PendingIntent activityIntent(Context context, Class<?> activity) {
    // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per target activity, updated
    // each time; it is immutable since nothing adds to it.
    return PendingIntent.getActivity(context, 0, new Intent(context, activity),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
