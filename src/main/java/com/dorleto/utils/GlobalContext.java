package com.dorleto.utils;

import android.content.Context;

/**
 * Application-wide state: the application context, the live screens and the app's run flags.
 */
public class GlobalContext {
  private static Context context;

  public static void setContext(Context ctx) {
    context = ctx;
  }

  public static Context getContext() {
    return context;
  }
}
