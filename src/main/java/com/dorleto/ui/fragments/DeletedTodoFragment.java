package com.dorleto.ui.fragments;

import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;

import java.util.List;

/**
 * The trash: the deleted todos, listed like the completed ones, and emptied by clearAll.
 */
public class DeletedTodoFragment extends FinishedTodoFragment {
  @Override
  protected List<Todo> loadTodos() {
    return TodoRepository.getInstance().getDeletedTodos();
  }

  public void refresh() {
    reload();
  }

  /**
   * The trash is emptied before the reload, so the list then shows what is left, normally nothing.
   */
  public void clearAll() {
    TodoRepository.getInstance().emptyTrash();
    reload();
  }
}
