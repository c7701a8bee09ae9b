/*
 * Pushes the default Locale into an activity's resource configuration.
 */
package com.dorleto.utils.ui;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps a dialog activity in the app's locale.
 */
public class LocaleHelper {
  public static void applyLocale(Activity activity) {
    // Changes the configuration in place and writes it back; only strings resolved after the call
    // use the new locale.
    Configuration config = activity.getResources().getConfiguration();
    config.setLocale(Locale.getDefault());
    activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
  }
}
