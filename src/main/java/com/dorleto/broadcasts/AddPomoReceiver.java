/*
 * Records a finished pomo from text typed into a notification's reply field. When the
 * "com.dorleto.add_pomo" broadcast arrives, getPomoDesc pulls out the reply text. A non-empty
 * reply becomes a Pomo that runs from the start time stored in PomoSettings to now. The pomo is
 * saved, the app switches to break status, and a confirmation notification and an analytics event
 * follow; an absent or empty reply changes nothing.
 */
package com.dorleto.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.PomoSettings;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.AnalyticsTracker;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ServiceNotifier;

import timber.log.Timber;

public class AddPomoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dorleto.add_pomo")) {
            CharSequence descChar = getPomoDesc(intent);
            Timber.d("descChar: %s", descChar);
            // getPomoDesc returns null when the intent carries no remote-input results, for
            // example when the broadcast did not come from a reply action.
            if (descChar != null) {
                String desc = descChar.toString();
                String startedAt = PomoSettings.getStartTime();
                String endedAt = DateUtils2.now();
                String localStartedAt = PomoSettings.getStartDate();
                String localEndedAt = DateUtils2.nowLocal();
                if (!TextUtils.isEmpty(desc)) {
                    // The start values were stored in PomoSettings when the pomo began, while the
                    // end values are taken now; the two trailing DateUtils2.now() arguments come
                    // from separate calls.
                    Pomo pomo = new Pomo(desc, startedAt, endedAt, localStartedAt, localEndedAt, DateUtils2.now(), DateUtils2.now());
                    // Reusing the running pomo's uuid ties the saved record to the session that
                    // was running.
                    pomo.setUuid(PomoSettings.getPomoUuid());
                    PomoRepository.getInstance().add(pomo);
                    // The status changes only after the save, so the break begins once the pomo is
                    // stored.
                    ActivityHelper.changeStatus(PomoSettings.BREAK, context);
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalContext.getContext(), ServiceNotifier.CHANNEL_ALERT)
                        .setSmallIcon(R.drawable.ic_stat_notify_msg) // The required small icon. Status bar.
                        .setContentTitle(desc).setContentText(context.getString(R.string.tutorial_pomo_submited)).setAutoCancel(true)
                        .setColor(GlobalContext.getColor(R.color.pomo_red)).setPriority(NotificationCompat.PRIORITY_MAX);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    // Because the id is fixed, a later submission replaces this notification
                    // instead of adding a second one.
                    notificationManager.notify(2222, builder.build());
                    AnalyticsTracker.trackPomoSubmitted();
                }
            }
        }
    }

    /**
     * Reads "key_pomo_desc" from the RemoteInput result bundle and returns null when there is no
     * bundle or no such key.
     */
    private CharSequence getPomoDesc(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // Return the text you need.
            return remoteInput.getCharSequence("key_pomo_desc");
        }
        return null;
    }
}
