/*
 * Registers the application object as the global context in onCreate, which Prefs and the other
 * helpers read.
 */
package com.dorleto;

import android.app.Application;

import com.dorleto.utils.GlobalContext;

/** The watch app's application: sets the global context before any screen, service or receiver runs. */
public class WearApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    GlobalContext.setContext(this);
  }
}
