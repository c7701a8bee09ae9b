package com.dorleto.utils.stathelper;

import com.dorleto.tag.Tag;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the cache keys that StatKeyDeserializer reads: prefix//tag//timeZone//year//month, where
 * the tag part is "null" (all tags), "other" (untagged) or the tag name.
 */
public class StatKeySerializer {
  /**
   * RECENT and RECENT_TODO begin with the text of STAT and STAT_TODO, so only the whole first part
   * tells the kinds apart.
   */
  static final String STAT = "stat_object";
  static final String STAT_TODO = "stat_todo_object";
  static final String RECENT = "stat_object_recent_28";
  static final String RECENT_TODO = "stat_todo_object_recent_28";

  /**
   * null means all tags, the untagged tag becomes "other", and any other tag its name.
   */
  static String tagPart(Tag tag) {
    return tag == null ? "null" : tag.isUntagged() ? "other" : tag.getName();
  }

  static String key(String prefix, String tagName, int year, int month) {
    // The time zone is part of the key, so after a zone change the old entries are no longer found
    // and the figures are computed again; the month is Calendar's 0-11.
    return prefix + "//" + tagName + "//" + TimeZone.getDefault().getID() + "//" + year + "//" + month;
  }

  public static String getStatObjectKey(int year, int month, Tag tag) {
    return key(STAT, tagPart(tag), year, month);
  }

  public static String getStatObjectKey(int year, int month, String tagName) {
    return key(STAT, tagName, year, month);
  }

  public static String getStatTodoObjectKey(int year, int month, Tag tag) {
    return key(STAT_TODO, tagPart(tag), year, month);
  }

  public static String getStatTodoObjectKey(int year, int month, String tagName) {
    return key(STAT_TODO, tagName, year, month);
  }

  /** Recent keys carry the current year and month, so all keys have the same five parts. */
  public static String getRecentStatObjectKey(Tag tag) {
    return getRecentStatObjectKey(tagPart(tag));
  }

  public static String getRecentStatObjectKey(String tagName) {
    Calendar now = Calendar.getInstance();
    // Calendar.MONTH is 0-based, so a key made in January ends in //0. Because the year and month
    // are in the key, a new month gives a different recent key.
    return key(RECENT, tagName, now.get(Calendar.YEAR), now.get(Calendar.MONTH));
  }

  public static String getRecentStatTodoObjectKey(Tag tag) {
    return getRecentStatTodoObjectKey(tagPart(tag));
  }

  public static String getRecentStatTodoObjectKey(String tagName) {
    Calendar now = Calendar.getInstance();
    return key(RECENT_TODO, tagName, now.get(Calendar.YEAR), now.get(Calendar.MONTH));
  }
}
