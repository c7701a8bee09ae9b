/*
 * Builds, posts and removes the ongoing pomodoro notification. showNotification picks a title from
 * whether Prefs reports a running pomodoro or a break. It then posts the result of
 * buildNotification under a fixed id, so a repeated call replaces the one notification rather than
 * adding another. The notification's two wearable actions fire broadcasts with custom SHOW and
 * STOP actions. dismissNotification cancels only that id, while cancelAll clears every
 * notification the app has posted.
 */
package com.dorleto.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dorleto.android.R;

public class PomodoroNotifier {

    // Notification id of the ongoing pomodoro notification
    private static int POMODORO_ID = 95272;

	public static Notification buildNotification(String title, long startTime, Context context) {

        // The actions are added open first, then stop; these actions and the decoded background
        // only take effect on the wearable.
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
				.addAction(createOpenAction(context))
                .addAction(createStopAction(context))
                .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_pomodoro));

		// Ongoing keeps the user from swiping it away, and local-only keeps it from being bridged
		// to other devices. With the chronometer on and when set to startTime, the shown timer
		// counts up from the stored start time.
		return new NotificationCompat.Builder(GlobalContext.getContext())
				.setContentTitle(title)
				.setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_ALL)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
                .setUsesChronometer(true)
                .setLocalOnly(true)
				.setStyle(new NotificationCompat.BigPictureStyle())
				.extend(wearableExtender)
				.setShowWhen(true)
                .setWhen(startTime)
				.build();
	}

    public static void cancelAll() {
        NotificationManagerCompat.from(GlobalContext.getContext()).cancelAll();
    }

    public static void cancel(int id) {
        NotificationManagerCompat.from(GlobalContext.getContext()).cancel(id);
    }

	public static void showNotification(Context context) {

		// A running pomodoro gets the running title, and any other state gets the break title.
		final String title = Prefs.isRunning() ? context.getString(R.string.pomodoro_running_pomo) : context.getString(R.string.pomodoro_taking_break);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(POMODORO_ID, buildNotification(title, Prefs.getStartTime(), context));
	}

    private static NotificationCompat.Action createStopAction(Context context) {
        PendingIntent intent = createStopIntent(context);
        return new NotificationCompat.Action.Builder(R.drawable.ic_stop, context.getString(R.string.action_stop), intent).build();
    }

    public static void dismissNotification() {
        cancel(POMODORO_ID);
    }

    private static NotificationCompat.Action createOpenAction(Context context) {
        PendingIntent intent = createShowIntent(context);
        return new NotificationCompat.Action.Builder(R.drawable.ic_action_forward, context.getString(R.string.action_open), intent).build();
    }

    private static PendingIntent createStopIntent(Context context) {
        final Intent stopIntent = new Intent("com.dorleto.action.STOP");
        // Both pending intents use request code 1, but their actions differ, so they don't match
        // and can exist side by side. FLAG_CANCEL_CURRENT cancels the earlier intent with the same
        // action on each rebuild and creates a fresh one.
        return PendingIntent.getBroadcast(context, 1, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

    private static PendingIntent createShowIntent(Context context) {
        final Intent showIntent = new Intent("com.dorleto.action.SHOW");
        return PendingIntent.getBroadcast(context, 1, showIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
