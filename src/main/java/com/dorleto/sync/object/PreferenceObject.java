/*
 * Immutable once built: the constructor sets all three fields and only getters follow. The value's
 * type is left to the caller through T, and updated_at stays an unparsed string.
 */
package com.dorleto.sync.object;

/**
 * One synced preference (a goal or the last emptying of the trash) with the time it was set.
 */
public class PreferenceObject<T> {
  private String key;
  private T value;
  private String updated_at;

  public PreferenceObject(String key, T value, String updatedAt) {
    this.key = key;
    this.value = value;
    this.updated_at = updatedAt;
  }

  public String getKey() {
    return key;
  }

  public T getValue() {
    return value;
  }

  public String getUpdated_at() {
    return updated_at;
  }
}
