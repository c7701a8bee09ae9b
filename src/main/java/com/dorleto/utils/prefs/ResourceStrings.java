/*
 * Reads strings through GlobalContext and fills a named placeholder in them by plain text
 * replacement. The validation messages build on format: the field's own string resource is put in
 * for __key__ of the empty or invalid message. Several methods are aliases of one another and
 * return the same result.
 */
package com.dorleto.utils.prefs;

import com.dorleto.android.R;
import com.dorleto.utils.GlobalContext;

/**
 * Strings from resources, with the __key__ / __num__ / __count__ placeholders of the messages filled in.
 */
public class ResourceStrings {

  public static String getString(int resId) {
    return GlobalContext.getString(resId);
  }

  public static String get(int resId) {
    return getString(resId);
  }

  public static String replace(int resId, String placeholder, String value) {
    // String.replace changes every occurrence of the placeholder and leaves the text unchanged
    // when the placeholder is absent.
    return getString(resId).replace(placeholder, value);
  }

  public static String fillPlaceholder(int resId, String placeholder, Object value) {
    // String.valueOf turns a null value into the text "null".
    return replace(resId, placeholder, String.valueOf(value));
  }

  /** The message resId with its placeholder filled by the string valueResId. */
  public static String format(int resId, String placeholder, int valueResId) {
    return replace(resId, placeholder, getString(valueResId));
  }

  public static String formatWithKey(int resId, String placeholder, int valueResId) {
    return format(resId, placeholder, valueResId);
  }

  public static String getEmptyMessage(int fieldResId) {
    // A field resource reading "Title" puts "Title" wherever the empty-field message has __key__.
    return format(R.string.core_messages_validate_empty, "__key__", fieldResId);
  }

  public static String requiredMessage(int fieldResId) {
    // requiredMessage and getMissingMessage both give exactly getEmptyMessage's text.
    return getEmptyMessage(fieldResId);
  }

  public static String getMissingMessage(int fieldResId) {
    return getEmptyMessage(fieldResId);
  }

  public static String invalidMessage(int fieldResId) {
    return format(R.string.core_messages_validate_invalid, "__key__", fieldResId);
  }

  public static String getInvalidMessage(int fieldResId) {
    return invalidMessage(fieldResId);
  }
}
