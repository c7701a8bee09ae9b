/*
 * Gives up the watch's timer.
 */
package com.dorleto.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorleto.ui.SingleRunningActivity;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.Notifications;
import com.dorleto.utils.PomodoroNotifier;
import com.dorleto.utils.Prefs;

/** com.dorleto.action.STOP (give up, the notification's stop action): the watch's timer goes back to idle. */
public class StopReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Idle is stored first, so anything that reads the state from here on sees no running period.
    Prefs.setState(4);
    // Without this, the old end alarm would still reopen the app at the abandoned finish time.
    Notifications.cancelAlarm(context);
    PomodoroNotifier.dismissNotification();
    // This is null when no countdown is on screen, which is why it is checked before finish.
    SingleRunningActivity countdown = GlobalContext.getSingleRunningActivity();
    if (countdown != null) {
      countdown.finish();
    }
  }
}
