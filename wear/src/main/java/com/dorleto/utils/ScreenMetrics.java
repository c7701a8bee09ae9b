/*
 * Reads the display size and derives the timer circle's radius from it.
 */
package com.dorleto.utils;

import android.content.Context;

/** Sizes of the watch screen in pixels, for the timer circle. */
public class ScreenMetrics {
  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /** The height of a cut-off bottom edge; the screens here are whole. */
  public static int getVerticalOffset() {
    return 0;
  }

  public static int getRadius(Context context) {
    // The radius is two fifths of the shorter side. For 320 × 290 px: 290 × 2 / 5 = 116.
    // Multiplying before dividing keeps integer precision.
    return Math.min(getScreenWidth(context), getScreenHeight(context)) * 2 / 5;
  }
}
