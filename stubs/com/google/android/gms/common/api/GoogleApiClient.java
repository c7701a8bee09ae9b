// Stand-in for Google Play services' GoogleApiClient, written from the app's calls: a local
// connection that is made on connect() and reported to the connection callbacks on the main thread.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private FragmentActivity managingActivity;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * The API is ignored, so calls through this client work for any API; Play services rejects a
     * call for an API the client was not built with.
     */
    public Builder addApi(Api<? extends Api.ApiOptions> api) {
      return this;
    }

    public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
      return addApi(api);
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
      callbacks.add(listener);
      return this;
    }

    /** The local connection cannot fail, so the listener is never called. */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    /** Connects while the activity is started and disconnects when it stops. */
    public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
      managingActivity = activity;
      return addOnConnectionFailedListener(listener);
    }

    public GoogleApiClient build() {
      GoogleApiClient client = new GoogleApiClient(this);
      if (managingActivity != null) {
        client.manage(managingActivity);
      }
      return client;
    }
  }

  private final Context context;
  private final List<ConnectionCallbacks> callbacks;
  private boolean connected;

  private GoogleApiClient(Builder builder) {
    context = builder.context;
    callbacks = builder.callbacks;
  }

  public Context getContext() {
    return context;
  }

  public void connect() {
    if (connected) {
      return;
    }
    // The flag is set at once, before the callbacks run, whereas in Play services isConnected
    // stays false until the connection completes.
    connected = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      for (ConnectionCallbacks callback : callbacks) {
        callback.onConnected(null);
      }
    });
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  private void manage(final FragmentActivity activity) {
    activity.getApplication().registerActivityLifecycleCallbacks(
        new Application.ActivityLifecycleCallbacks() {
          @Override public void onActivityStarted(Activity a) {
            if (a == activity) connect();
          }

          @Override public void onActivityStopped(Activity a) {
            if (a == activity) disconnect();
          }

          @Override public void onActivityDestroyed(Activity a) {
            if (a == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
          }

          @Override public void onActivityCreated(Activity a, Bundle state) {
          }

          @Override public void onActivityResumed(Activity a) {
          }

          @Override public void onActivityPaused(Activity a) {
          }

          @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {
          }
        });
  }
}
