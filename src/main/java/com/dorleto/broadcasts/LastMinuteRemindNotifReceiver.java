/*
 * Posts a last-minute reminder notification whenever its broadcast arrives, whatever the action or
 * extras. Tapping the notification relaunches MainActivity as a launcher intent. Sound and
 * vibration follow the current AlarmSettings and AppSettings, and each delivery logs an analytics
 * event.
 */
package com.dorleto.broadcasts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ServiceNotifier;
import com.dorleto.utils.log.AnalyticsLogger;

public class LastMinuteRemindNotifReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1. 创建一个跳转到MainActivity的intent
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setClass(context, MainActivity.class);
        // MainActivity supplies the launch flags. The PendingIntent built next uses request code 0
        // with FLAG_UPDATE_CURRENT, so every delivery updates one shared PendingIntent, and
        // FLAG_IMMUTABLE stops its intent from being filled in by the sender.
        resultIntent.setFlags(MainActivity.getIntentFlags());

        // 2.用作PendingIntent
        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        // 3. 创建Notification.builder
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(GlobalContext.getContext(), ServiceNotifier.CHANNEL_ALERT)
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setContentTitle(context.getString(R.string.core_messages_notification_last_minute_reminder))
                .setContentText(context.getString(R.string.android_pomo_click_to_return))
                .setTicker(context.getString(R.string.core_messages_notification_last_minute_reminder))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        if (AlarmSettings.isSoundEnabled()) {
            mBuilder.setSound(AlarmSettings.getSoundUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (AppSettings.isVibrateEnabled()) {
            // The vibration pattern waits 200 ms, then vibrates for 800 ms, and does not repeat.
            mBuilder.setVibrate(new long[]{200, 800});
        }
        // 4. sets an ID for the notification
        int mNotificationId = 23498723;
        // 5. issue
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, a repeated reminder replaces the previous one in the shade
        // instead of stacking.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
        // 6. analytics
        AnalyticsLogger.logEvent("LastMinuteReminder");
    }
}
