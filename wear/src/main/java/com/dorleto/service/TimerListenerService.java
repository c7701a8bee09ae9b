/*
 * Listens for messages from the phone and acts on them on the watch.
 */
package com.dorleto.service;

import android.content.Intent;

import com.common.util.PayloadBuilder;
import com.dorleto.ui.MainActivity;
import com.dorleto.ui.SingleRunningActivity;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.Prefs;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The phone's messages: "/start/timer" opens the countdown of the pomo or break running on the phone,
 * "/duration-info" stores the pomo and break durations.
 */
public class TimerListenerService extends WearableListenerService {
  @Override
  public void onMessageReceived(MessageEvent event) {
    if ("/start/timer".equals(event.getPath())) {
      PayloadBuilder.Payload timer = PayloadBuilder.parse(event.getData());
      // Mode 1 is a pomo and 2 a break. Any other mode is ignored, so no countdown opens.
      if (timer.mode != 1 && timer.mode != 2) {
        return;
      }
      // The countdown gets the phone's own start and finish times. The watch does not compute
      // them, so both devices end together.
      startActivity(new Intent(this, SingleRunningActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          .putExtra("start_time_in_millis", timer.start)
          .putExtra("finish_time_in_millis", timer.finish)
          .putExtra("is_pomo_running", timer.mode == 1));
    } else if ("/duration-info".equals(event.getPath())) {
      // Only the first two values are stored: pomo minutes, then break minutes.
      int[] minutes = PayloadBuilder.parseDurations(event.getData());
      Prefs.setDurations(minutes[0], minutes[1]);
      // The launcher is refreshed only while it is open, so its pages show the new durations.
      MainActivity main = GlobalContext.getMainActivity();
      if (main != null) {
        main.refreshAdapter();
      }
    }
  }
}
