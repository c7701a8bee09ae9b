/*
 * Brings the watch app to the front when the notification is opened or the end alarm fires. The
 * launcher reads the stored state and chooses the screen.
 */
package com.dorleto.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorleto.ui.MainActivity;
import com.dorleto.utils.PomodoroNotifier;
import com.dorleto.utils.Prefs;

/**
 * com.dorleto.action.SHOW (the notification's open action) and the timer's end alarm: opens the launcher, which
 * shows the countdown, the finish screen or the start page by the state. A period that is over loses its notification.
 */
public class ShowReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The notification is removed only once the period is over. Opening it mid-period leaves it in
    // place.
    if (Prefs.getFinishTime() <= System.currentTimeMillis()) {
      PomodoroNotifier.dismissNotification();
    }
    // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK drops any
    // screen still open, so the launcher routes from a fresh stack.
    context.startActivity(new Intent(context, MainActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }
}
