package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleApiClient (not served for the support library). There is no Play services
 * process here: connecting always succeeds and the callbacks run on the main thread, as they do there.
 */
public class GoogleApiClient {
  private final List<ConnectionCallbacks> callbacks;
  private boolean connected;

  private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
    this.callbacks = callbacks;
  }

  public void connect() {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (connected) return;
      connected = true;
      for (ConnectionCallbacks c : callbacks) c.onConnected(null);
    });
  }

  public ConnectionResult blockingConnect() {
    connected = true;
    return new ConnectionResult(ConnectionResult.SUCCESS);
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    public Builder(Context context) {
    }

    public Builder addApi(Api<?> api) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks c) {
      callbacks.add(c);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(callbacks);
    }
  }
}
