package com.dorleto;

import android.app.Application;

import com.dorleto.utils.GlobalContext;

/**
 * The application: sets the global context before any activity runs.
 */
public class DorletoApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    GlobalContext.setContext(this);
  }
}
