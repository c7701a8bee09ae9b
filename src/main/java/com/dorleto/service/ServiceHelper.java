/*
 * Starts and stops the foreground timer service and keeps the screen-off receiver that opens the
 * lock screen. Each start wraps a newly made PomoServiceHelper into the intent, so the service
 * sees the settings as they are at that call. Stopping the service also unregisters the receiver.
 * restartServices resends the start only while a pomo or a break is running.
 */
package com.dorleto.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;

import com.dorleto.service.helper.PomoServiceHelper;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.lockscreen.LockScreenActivity;
import com.dorleto.utils.GlobalContext;

import org.parceler.Parcels;

/**
 * Starts and stops PomoService. Each start hands the service a fresh PomoServiceHelper, the
 * snapshot of the settings it runs with.
 */
public class ServiceHelper {
  /**
   * At most one receiver at a time. It is registered on the application context, so it outlives
   * any single activity.
   */
  private static BroadcastReceiver lockScreenReceiver;

  public static void startPomoService(Context context) {
    Intent intent = new Intent(context, PomoService.class)
        .putExtra("pomo_service_helper", Parcels.wrap(new PomoServiceHelper()));
    // A service started this way on newer Android must call startForeground soon after it starts.
    ContextCompat.startForegroundService(context, intent);
  }

  /** Stops the timer service; the timer's state is left as it is. */
  public static void stopPomoService(Context context) {
    context.stopService(new Intent(context, PomoService.class));
    if (lockScreenReceiver != null) {
      // Unregistered from the same application context it was registered on. The field is then
      // cleared so enableLockScreen can register again.
      context.getApplicationContext().unregisterReceiver(lockScreenReceiver);
      lockScreenReceiver = null;
    }
  }

  /** Restarts the service with the current settings while a pomo or a break runs. */
  public static void restartServices() {
    // An idle timer is not started.
    if (PomoSettings.isPomoRunning() || PomoSettings.isResting()) {
      startPomoService(GlobalContext.getContext());
    }
  }

  public static boolean shouldAcquireWakeLock(int timerMode) {
    // Any other timer mode returns false.
    return timerMode == PomoSettings.POMO || timerMode == PomoSettings.BREAK;
  }

  /** While the service runs, turning the screen off brings up the lock screen. */
  public static void enableLockScreen(Context context) {
    // A second call while a receiver exists does nothing, so the lock screen is never opened twice
    // for one screen-off.
    if (lockScreenReceiver != null) {
      return;
    }
    lockScreenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent intent) {
        // NEW_TASK is needed because the activity is started from a receiver, not from an
        // activity.
        ctx.startActivity(new Intent(ctx, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    };
    context.getApplicationContext().registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
  }
}
