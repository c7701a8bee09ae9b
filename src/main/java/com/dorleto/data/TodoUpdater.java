package com.dorleto.data;

import android.content.Context;

import com.dorleto.setting.AppSettings;
import com.dorleto.todo.Todo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Todos around a pomo: the ones to pick from when it is submitted, and completing them.
 */
public class TodoUpdater {
  /** The todos not completed, and those completed during the current pomo. */
  public static List<Todo> loadTodos(Context context) {
    Set<String> completedIds = AppSettings.getCompletedTodoIds();
    List<Todo> todos = new ArrayList<>();
    for (Todo todo : TodoRepository.getInstance().getTodos()) {
      if (!todo.isCompleted() || completedIds.contains(todo.getUuid())) {
        todos.add(todo);
      }
    }
    return todos;
  }

  public static void setCompleted(Todo todo, boolean completed) {
    TodoRepository.getInstance().setCompleted(todo.getUuid(), completed);
  }
}
