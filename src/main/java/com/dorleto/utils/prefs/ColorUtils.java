/*
 * Derives a colour by building a Tag from the text and asking it for its colour, so a plain text
 * and a tag of the same name share one colour.
 */
package com.dorleto.utils.prefs;

import com.dorleto.tag.Tag;

/** The colour that a text gets as a tag name, so a tag looks the same everywhere. */
public class ColorUtils {
  public static int colorFromText(String text) {
    return new Tag(text).getColor();
  }
}
