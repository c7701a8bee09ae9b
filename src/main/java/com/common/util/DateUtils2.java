/*
 * Formats and parses the app's time strings with one pattern whose XXX field writes and reads the
 * offset. Formatting uses UTC or the given calendar's zone. Parsing takes the offset from the
 * text, so the UTC form and the local form come back as the same millis. toMillis is the only
 * parser: parse and toLocalString(String) build on it, and empty or unreadable text becomes 0
 * millis or null.
 */
package com.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time strings of the app. An ISO time is UTC ("2024-05-01T08:30:00.000Z"); a local time is the
 * same format in the device's zone with its offset ("2024-05-01T10:30:00.000+02:00"). Both parse
 * back to the same instant.
 */
public class DateUtils2 {
  private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

  /**
   * A new instance is made on each call because SimpleDateFormat keeps mutable state and must not
   * be shared between threads; the zone only affects how a time is written.
   */
  private static SimpleDateFormat format(TimeZone zone) {
    SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
    format.setTimeZone(zone);
    return format;
  }

  /** ISO now. */
  public static String now() { return fromMillis(System.currentTimeMillis()); }

  /** Local now. */
  public static String nowLocal() { return toLocalString(Calendar.getInstance()); }

  /** Today's local date, "yyyy-MM-dd". */
  public static String today() {
    // Uses the device's default zone, so 23:30 UTC is already the next day in a zone at +02:00;
    // Locale.US keeps the digits ASCII.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
  }

  /** Milliseconds of an ISO or local time; 0 for null or unreadable text. */
  public static long toMillis(String time) {
    if (TextUtils.isEmpty(time)) {
      return 0;
    }
    try {
      // The UTC zone set here does not matter for parsing, since XXX reads the offset from the
      // text; text with no offset, or in another pattern, fails and gives 0.
      return format(TimeZone.getTimeZone("UTC")).parse(time).getTime();
    } catch (ParseException e) {
      return 0;
    }
  }

  /** A Calendar in the device's zone; null for null or unreadable text. */
  public static Calendar parse(String time) {
    long millis = toMillis(time);
    if (millis == 0) {
      return null;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    return calendar;
  }

  public static String fromMillis(long millis) {
    // A zero offset prints as "Z" under XXX, which gives the ISO form; format(Object) reads the
    // boxed long as millis.
    return format(TimeZone.getTimeZone("UTC")).format(millis);
  }

  public static String toIsoString(Calendar calendar) { return fromMillis(calendar.getTimeInMillis()); }

  public static String fromCalendar(Calendar calendar) { return toIsoString(calendar); }

  public static String toLocalString(Calendar calendar) {
    // Uses the calendar's own zone, so a calendar set to another zone prints that zone's offset
    // rather than the device's.
    return format(calendar.getTimeZone()).format(calendar.getTimeInMillis());
  }

  /** The local string of an ISO time (null stays null). */
  public static String toLocalString(String iso) {
    Calendar calendar = parse(iso);
    return calendar == null ? null : toLocalString(calendar);
  }
}
