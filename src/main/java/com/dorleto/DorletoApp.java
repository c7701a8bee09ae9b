/*
 * Sets up the process-wide services in a fixed order when the app starts and forwards each resumed
 * activity to ActivityUtils; the other lifecycle callbacks do nothing. The global context is set
 * first so that later setup, and any code that reads GlobalContext, can reach it. Timber is
 * planted before the Reservoir cache is set up, so a failing init can be logged.
 */
package com.dorleto;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.anupcowkur.reservoir.Reservoir;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.GlobalContext;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

/**
 * The application: sets the global context and the libraries up before any activity runs, and
 * keeps track of the resumed screen.
 */
public class DorletoApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    GlobalContext.setContext(this);
    JodaTimeAndroid.init(this);
    Timber.plant(new Timber.DebugTree());
    try {
      // The cache is 2 MiB (2,097,152 bytes); a failure is only logged, so startup goes on.
      Reservoir.init(this, 2 * 1024 * 1024);
    } catch (Exception e) {
      Timber.e(e);
    }
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityResumed(Activity activity) {
        ActivityUtils.onActivityResumed(activity);
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }
}
