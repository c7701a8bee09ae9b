/*
 * Holds one app's label, package, icon and system flag, plus a mutable selected flag and the
 * section letter worked out once from the label.
 */
package com.dorleto.blockapps;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * A launchable app of the block list, with the letter of its section ("#" for a label that does
 * not start with a letter).
 */
public class AppInfo {
  private final String label;
  private final String packageName;
  private final Drawable icon;
  private final boolean system;
  private boolean selected;
  private String sectionLetter;

  public AppInfo(String label, String packageName, Drawable icon, boolean system) {
    this.label = label;
    this.packageName = packageName;
    this.icon = icon;
    this.system = system;
    // The first character, upper-cased in Locale.US, counts only when it is A to Z: "maps" gives
    // "M"; "2048", "Éclair" and an empty label give "#".
    char first = label.isEmpty() ? '#' : label.toUpperCase(Locale.US).charAt(0);
    sectionLetter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
  }

  public String getLabel() {
    return label;
  }

  public String getPackageName() {
    return packageName;
  }

  public Drawable getIcon() {
    return icon;
  }

  public boolean isSystem() {
    return system;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getSectionLetter() {
    return sectionLetter;
  }

  public void clearSectionLetter() {
    // Leaves an empty letter, which differs from every letter and from the "#" that the
    // constructor sets.
    sectionLetter = "";
  }
}
