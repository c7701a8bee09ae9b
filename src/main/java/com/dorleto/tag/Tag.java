/*
 * Tags are value objects made on demand: parse pulls names out of text, findByName and the
 * constructor wrap a name, and getOther builds the one untagged tag.
 */
package com.dorleto.tag;

import android.graphics.Color;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tag: a "#word" in the description of a todo or pomo. "Other" stands for records without tags.
 */
public class Tag {
  /**
   * A name runs from after "#" up to the next whitespace or "#", so "#a#b c" yields a and b, and a
   * lone "#" yields nothing.
   */
  private static final Pattern TAG = Pattern.compile("#([^\\s#]+)");
  private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
      0xFF00897B, 0xFF6D4C41, 0xFFD81B60};
  public static final String OTHER = "other";

  private String name;
  private boolean untagged;

  public Tag(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  /** A colour of its own for each name (grey for "other"). */
  public int getColor() {
    // Masking the sign bit keeps the index non-negative even for a negative hashCode, so one name
    // always maps to the same colour.
    return untagged ? Color.GRAY : COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length];
  }

  public boolean isUntagged() { return untagged; }

  public static Tag getOther() {
    Tag tag = new Tag(OTHER);
    tag.untagged = true;
    return tag;
  }

  /** The tag of that name: a tag is known by its name alone. */
  public static Tag findByName(String name) {
    return new Tag(name);
  }

  /** The tag names ("#" left out) in a text. */
  public static HashSet<String> parse(String text) {
    HashSet<String> names = new HashSet<>();
    if (text != null) {
      Matcher matcher = TAG.matcher(text);
      while (matcher.find()) {
        names.add(matcher.group(1));
      }
    }
    return names;
  }

  @Override
  public boolean equals(Object o) {
    // untagged is compared too, so a plain tag named "other" does not equal getOther().
    return o instanceof Tag && ((Tag) o).name.equals(name) && ((Tag) o).untagged == untagged;
  }

  /**
   * Hashes the name only; equal tags share a name, so they hash alike.
   */
  @Override
  public int hashCode() { return name.hashCode(); }
}
