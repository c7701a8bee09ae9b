// Stand-in for the wearable support library's WearableActivity (not served). With ambient mode enabled, the
// screen turning off enters ambient mode, each minute tick while ambient updates it, the screen turning on
// leaves it.
package android.support.wearable.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class WearableActivity extends Activity {
  private boolean ambient;
  private BroadcastReceiver screenReceiver;

  /**
   * Here screen and time-tick broadcasts drive ambient mode and onEnterAmbient gets an empty
   * Bundle; in the library the system drives it and fills that Bundle.
   */
  public void setAmbientEnabled() {
    if (screenReceiver != null) return;
    screenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action) && !ambient) {
          onEnterAmbient(new Bundle());
        } else if (Intent.ACTION_SCREEN_ON.equals(action) && ambient) {
          onExitAmbient();
        } else if (Intent.ACTION_TIME_TICK.equals(action) && ambient) {
          onUpdateAmbient();
        }
      }
    };
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_TIME_TICK);
    registerReceiver(screenReceiver, filter);
  }

  public void onEnterAmbient(Bundle ambientDetails) {
    ambient = true;
  }

  public void onUpdateAmbient() {
  }

  public void onExitAmbient() {
    ambient = false;
  }

  @Override
  protected void onDestroy() {
    if (screenReceiver != null) unregisterReceiver(screenReceiver);
    super.onDestroy();
  }
}
