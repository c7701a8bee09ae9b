/*
 * Keeps the current screen in step with the stored timer state. refresh tells MainActivity to
 * redraw its action bar and pages, or tells RunningActivity to reread its data. onActivityResumed
 * records the resumed activity in GlobalContext.
 */
package com.dorleto.utils;

import android.app.Activity;

import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.RunningActivity;

/**
 * Brings a screen's timer views and pages in step with the stored timer state and data.
 */
public class ActivityUtils {

  /**
   * Only the action bar is redrawn here; the pages are not refreshed.
   */
  public static void init(MainActivity activity) {
    updatePomoViews(activity);
  }

  /** Refreshes the main screen (timer bar and pages) or the running screen; other screens have nothing to refresh. */
  public static void refresh(Activity activity) {
    if (activity instanceof MainActivity) {
      updatePomoViews((MainActivity) activity);
      ((MainActivity) activity).getPageController().refresh();
    } else if (activity instanceof RunningActivity) {
      ((RunningActivity) activity).refreshData();
    }
  }

  public static void updatePomoViews(MainActivity activity) {
    if (activity != null) {
      // A null activity is ignored, so callers without a main screen can pass null.
      activity.refreshActionBar();
    }
  }

  public static void resetTimer(MainActivity activity) {
    if (activity != null) {
      activity.getProcessActionBar().resetTimer();
    }
  }

  public static void onActivityResumed(Activity activity) {
    // Called on resume, this makes the resumed activity the one GlobalContext treats as current.
    GlobalContext.setCurrentActivity(activity);
  }
}
