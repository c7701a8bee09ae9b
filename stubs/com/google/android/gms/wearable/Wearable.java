// Stand-in for Play services Wearable (the served versions need AndroidX). There is no paired device here:
// connectedNodes lists the peers (none until a caller adds one), outbox keeps every message sent to them, and
// deliver hands a message from a peer to the app's own listener service.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wearable {
  public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
  public static final NodeApi NodeApi = new NodeApi();
  public static final MessageApi MessageApi = new MessageApi();

  public static final List<String> connectedNodes = new CopyOnWriteArrayList<>();
  public static final List<MessageEvent> outbox = new CopyOnWriteArrayList<>();

  /** Runs the listener service's onMessageReceived with a message from node "peer", as Play services does. */
  public static void deliver(Context context, Class<? extends WearableListenerService> service, String path, byte[] data) {
    WearableListenerService s;
    try {
      s = service.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    s.attach(context.getApplicationContext());
    s.onCreate();
    // This runs on the caller's thread, whereas Play services calls onMessageReceived on a
    // background thread.
    s.onMessageReceived(new MessageEvent("peer", path, data));
    s.onDestroy();
  }
}
