package com.dorleto.utils.prefs;

import android.graphics.Color;

/** A colour picked from a fixed palette by the text's hash, so the same text always gets it. */
public class ColorUtils {
  private static final String[] PALETTE = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3",
      "#009688", "#4CAF50", "#FF9800", "#795548", "#607D8B"};

  public static int colorFromText(String text) {
    return Color.parseColor(PALETTE[(text.hashCode() & 0x7fffffff) % PALETTE.length]);
  }
}
