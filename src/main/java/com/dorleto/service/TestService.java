/*
 * Holds two broadcast receivers. One turns a "PomoInfo" extra of the form desc/plan/actual into a
 * Pomo saved in PomoRepository and refreshes the current activity's main fragment; the other
 * switches GlobalContext into test mode. onStartCommand stops the service right away, and
 * onDestroy unregisters both receivers.
 */
package com.dorleto.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.common.util.DateUtils2;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.utils.GlobalContext;
import app.log.AppLog;

public class TestService extends Service {
  private BroadcastReceiver pomoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AppLog.log("ACTION_NEW_POMO %s", intent.getStringExtra("PomoInfo"));
      // Split on "/": "Read/25/20" gives desc "Read", plan "25", actual "20"; a string with fewer
      // than two slashes throws ArrayIndexOutOfBoundsException.
      String[] pomoInfo = intent.getStringExtra("PomoInfo").split("/");
      String desc = pomoInfo[0];
      String plan = pomoInfo[1];
      String actual = pomoInfo[2];
      // plan and actual are each passed twice, and both time arguments get the current time.
      PomoRepository.getInstance()
          .save(
              new Pomo(desc, plan, actual, plan, actual, DateUtils2.now(), DateUtils2.now()));
      if (GlobalContext.getCurrentActivity() != null) {
        // The refresh runs on the UI thread, and is skipped when no activity is current.
        GlobalContext.getCurrentActivity().runOnUiThread(
            () -> GlobalContext.getCurrentActivity().getMainFragment().refresh());
      }
    }
  };
  private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      GlobalContext.setTestMode(true);
    }
  };

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    // Stops itself at once, and START_NOT_STICKY asks not to be recreated.
    stopSelf();

    return Service.START_NOT_STICKY;
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Both calls share one try, so if the first throws, the second is skipped.
    try {
      unregisterReceiver(pomoReceiver);
      unregisterReceiver(resetReceiver);
    } catch (IllegalArgumentException ignored) {
      // Receiver not registered
    }
  }
}
