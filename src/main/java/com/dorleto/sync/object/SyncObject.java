package com.dorleto.sync.object;

import com.dorleto.pomo.Pomo;
import com.dorleto.todo.Todo;

import java.util.HashMap;

/**
 * The synced objects, each map keyed by uuid: sent with the local changes, received with the
 * changes made on other devices.
 */
public class SyncObject {
  private HashMap<String, Pomo> pomos;
  private HashMap<String, Todo> deleted_todos;
  private HashMap<String, Todo> todos;
  private HashMap<String, Todo> sub_todos;
  /**
   * A raw PreferenceObject type, so values of different types share the one map.
   */
  private HashMap<String, PreferenceObject> preferences;
  private TodoOrder todo_order;

  public SyncObject(HashMap<String, Pomo> pomos, HashMap<String, Todo> deletedTodos,
                    HashMap<String, Todo> todos) {
    this.pomos = pomos;
    this.deleted_todos = deletedTodos;
    this.todos = todos;
  }

  public HashMap<String, Pomo> getPomos() {
    return pomos;
  }

  public HashMap<String, Todo> getTodos() {
    return todos;
  }

  /**
   * Can return null: no code in this class assigns sub_todos.
   */
  public HashMap<String, Todo> getSubTodos() {
    return sub_todos;
  }

  public HashMap<String, PreferenceObject> getPreferences() {
    return preferences;
  }

  public void setPreferences(HashMap<String, PreferenceObject> preferences) {
    this.preferences = preferences;
  }

  public TodoOrder getTodoOrder() {
    return todo_order;
  }

  public void setTodo_order(TodoOrder todoOrder) {
    this.todo_order = todoOrder;
  }
}
