package app.log;

import timber.log.Timber;

/**
 * The app's log, on Timber (the application plants the tree).
 */
public class AppLog {
  public static void log(String format, Object... args) {
    Timber.i(format, args);
  }

  public static void debug(String message) {
    Timber.d("%s", message);
  }

  public static void error(Throwable error) {
    Timber.e(error);
  }
}
