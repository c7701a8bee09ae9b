/*
 * Shows the tutorial popup and plays fixed vibration patterns through the system Vibrator,
 * following the vibrate setting.
 */
package com.dorleto.views;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;

/**
 * The quick-start tutorial popup and the vibration patterns of the timer.
 */
public class PopupHelper {

  public static void show(Activity activity) {
    new MaterialDialog.Builder(activity)
        .title(R.string.tutorial_start_pomo)
        .content(R.string.tutorial_start_pomo_description)
        .positiveText(R.string.tutorial_got_it)
        .show();
  }

  /** Returns the vibrator so that the caller can cancel it. */
  private static Vibrator vibrate(Context context, long[] pattern, int repeat) {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    // Nothing plays when vibration is off in settings, but the vibrator is still returned, so the
    // caller can still cancel it.
    if (vibrator != null && AppSettings.isVibrateEnabled()) {
      vibrator.vibrate(pattern, repeat);
    }
    return vibrator;
  }

  public static Vibrator vibrate(Context context) {
    // Patterns alternate off and on times, starting with no delay: 400 ms on, 200 ms off, 400 ms
    // on. A repeat of -1 plays it once.
    return vibrate(context, new long[]{0, 400, 200, 400}, -1);
  }

  /** Repeats until the vibrator is cancelled. */
  public static Vibrator vibrateRepeatedly(Context context) {
    // The extra 1000 ms pause ends each round; a repeat of 0 loops from the start.
    return vibrate(context, new long[]{0, 400, 200, 400, 1000}, 0);
  }

  public static Vibrator vibrateForBreak(Context context) {
    return vibrate(context, new long[]{0, 200, 100, 200}, -1);
  }

  public static void performLongPressFeedback(Context context) {
    // A single 30 ms buzz.
    vibrate(context, new long[]{0, 30}, -1);
  }
}
