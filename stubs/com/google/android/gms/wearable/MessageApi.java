// Stand-in for Play services' MessageApi. A message to a connected node through a connected client is kept in
// Wearable.outbox and succeeds; one to any other node fails with status 4000 (target node not connected), and one
// through a client that is not connected fails with status 17 (API not connected).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {
  public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
    if (!client.isConnected()) return new PendingResult<>(new SendMessageResult(17));
    if (!Wearable.connectedNodes.contains(nodeId)) return new PendingResult<>(new SendMessageResult(4000));
    Wearable.outbox.add(new MessageEvent(nodeId, path, data));
    return new PendingResult<>(new SendMessageResult(0));
  }

  public static class SendMessageResult implements Result {
    private final Status status;

    SendMessageResult(int statusCode) {
      status = new Status(statusCode);
    }

    @Override
    public Status getStatus() {
      return status;
    }
  }
}
