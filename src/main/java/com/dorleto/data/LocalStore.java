/*
 * A type with no state; its constructor takes a context and keeps nothing.
 */
package com.dorleto.data;

import android.content.Context;

/**
 * The local records handed to the sync component; they are read through the todo and pomo
 * repositories.
 */
public class LocalStore {
  public LocalStore(Context context) {
  }
}
