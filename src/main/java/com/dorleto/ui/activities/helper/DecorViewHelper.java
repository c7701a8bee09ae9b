/*
 * Sets the decor view's system UI flags. A stable full-screen layout is always set; with
 * showStatusBar false, the status and navigation bars are also hidden in sticky immersive mode.
 */
package com.dorleto.ui.activities.helper;

import android.view.View;

/**
 * System UI flags of the full-bleed screens: content laid out behind the status bar, which stays
 * visible; a dark theme keeps light status bar icons.
 */
public class DecorViewHelper {
  public static void apply(View decor) {
    apply(decor, true);
  }

  public static void apply(View decor, boolean showStatusBar) {
    int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    if (!showStatusBar) {
      flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    // setSystemUiVisibility replaces the whole flag set, so any flag set earlier on this view is
    // cleared.
    decor.setSystemUiVisibility(flags);
  }
}
