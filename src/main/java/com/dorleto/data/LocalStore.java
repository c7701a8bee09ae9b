package com.dorleto.data;

import android.content.Context;

/**
 * The local records handed to the sync component: the todo and pomo repositories.
 */
public class LocalStore {
  private final Context context;

  public LocalStore(Context context) {
    this.context = context.getApplicationContext();
  }

  public Context getContext() { return context; }
  public TodoRepository getTodoRepository() { return TodoRepository.getInstance(); }
  public PomoRepository getPomoRepository() { return PomoRepository.getInstance(); }
}
