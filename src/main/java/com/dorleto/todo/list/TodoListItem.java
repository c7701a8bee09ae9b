package com.dorleto.todo.list;

import com.dorleto.todo.Todo;

/**
 * A todo as a row of a todo list. Rows of pinned todos form the pin category, which drags keep
 * apart from the others.
 */
public class TodoListItem {
  public interface OnTodoClickListener {
    void onTodoToggled(Todo todo, PomoRecord record);

    void onTodoDeleted(PomoRecord record);
  }

  public interface OnTodoCheckListener {
    void onTodoCheckedChanged(Todo todo, boolean checked, PomoRecord record);
  }

  private final Todo todo;
  private boolean inPinCategory;

  public TodoListItem(Todo todo) {
    this.todo = todo;
    inPinCategory = todo.isPinned();
  }

  public Todo getTodo() {
    return todo;
  }

  public boolean isInPinCategory() {
    return inPinCategory;
  }

  public TodoListItem setInPinCategory(boolean inPinCategory) {
    this.inPinCategory = inPinCategory;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TodoListItem && todo.equals(((TodoListItem) o).todo);
  }

  @Override
  public int hashCode() {
    return todo.hashCode();
  }
}
