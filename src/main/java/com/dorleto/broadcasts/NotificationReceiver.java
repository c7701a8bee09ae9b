package com.dorleto.broadcasts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.TodoAlarmHelper;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * 用来接收todo的notification
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // 1. 找到是否有备忘录内容，没有就返回
        String title = intent.getStringExtra("noti_content_title");
        // Without a title there is nothing to show, so the broadcast is ignored before any channel
        // or intent is created.
        if (title == null) {
            return;
        }

        // 2. 获取intent附带的参数
        String todoUUID = intent.getStringExtra("todo_uuid");
        // The id defaults to 0 when missing. It serves as both the PendingIntent request code and
        // the notification id, so reminders with distinct ids get separate notifications and tap
        // intents, while equal ids overwrite each other.
        int id = intent.getIntExtra("noti_content_id", 0);

        // 3. 创建一个跳转到MainActivity的intent
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.putExtra("shimmer_todo_uuid", todoUUID);
        resultIntent.setClass(context, MainActivity.class);
        resultIntent.setFlags(MainActivity.getIntentFlags());

        // 4.用作PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
            context,
            id,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older devices skip creation and the
        // builder's channel id has no effect there.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotifyMgr.createNotificationChannel(new NotificationChannel("todo_remind",
                context.getString(R.string.android_todo_reminders), NotificationManager.IMPORTANCE_HIGH));
        }

        // 6. 创建Notification.builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(GlobalContext.getContext(), "todo_remind")
            .setSmallIcon(R.drawable.ic_stat_notify_msg)
            .setContentTitle(intent.getStringExtra("noti_content_title"))
            .setTicker(intent.getStringExtra("noti_content_title"))
            .setContentText(context.getString(R.string.android_pomo_click_to_return))
            .setContentIntent(resultPendingIntent)
            .setLights(Color.RED, 1, 1)
            .setAutoCancel(false);
        if (AlarmSettings.isSoundEnabled()) {
            mBuilder.setSound(AlarmSettings.getAlarmUri());
        }
        if (AppSettings.isVibrateEnabled()) {
            mBuilder.setVibrate(new long[]{200, 800});
        }

        // The builder is already prepared, but these checks can still return before anything is
        // posted. Without a uuid, no check runs and the notification always shows.
        if (todoUUID != null) {
            Todo todo = TodoRepository.getInstance().get(todoUUID);
            if (todo == null || todo.isReminded() || todo.isCompleted()) {
                //已提醒过或已完成
                return;
            }
            if (todo.getRepeatType() != 0) {
                // 重复提醒
                TodoAlarmHelper.setReminder(context, todo);
            }
        }
        // The notification is posted under the same id that was used as the PendingIntent request
        // code.
        mNotifyMgr.notify(id, mBuilder.build());
    }
}
