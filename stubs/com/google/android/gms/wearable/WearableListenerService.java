// Stand-in for Play services' WearableListenerService: Wearable.deliver hands it the messages.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
  void attach(Context base) {
    attachBaseContext(base);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onMessageReceived(MessageEvent event) {
  }
}
