// Stand-in for the crash reporting service (not available here): it only writes the error to the log.
package com.crash.report;

import android.util.Log;

public class CrashReporter {
  public static void report(Throwable error) {
    Log.e("CrashReporter", "reported", error);
  }
}
