/*
 * Info lines go to Timber and, while the record setting is on, to the analytics event log as well;
 * debug and error lines go to Timber only.
 */
package app.log;

import com.dorleto.setting.AppSettings;
import com.dorleto.utils.log.AnalyticsLogger;

import timber.log.Timber;

/**
 * The app's log, on Timber (the application plants the tree); with the debug screen's record
 * switch on, its lines also go to the event log.
 */
public class AppLog {
  public static void log(String format, Object... args) {
    Timber.i(format, args);
    if (AppSettings.isRecordLog()) {
      // With no args the format is sent as it is, so a stray '%' in a plain message cannot make
      // String.format throw.
      AnalyticsLogger.logEvent(args.length == 0 ? format : String.format(format, args));
    }
  }

  public static void debug(String message) {
    // The message is passed as the argument of "%s", so any '%' inside it is never read as a
    // format.
    Timber.d("%s", message);
  }

  public static void error(Throwable error) {
    Timber.e(error);
  }
}
