package com.dorleto.utils.stathelper.stat.todo;

import com.dorleto.todo.Todo;
import com.dorleto.utils.stathelper.stat.StatFigures;

import java.util.ArrayList;

/** Completed-todo statistics of a month or of the last 28 days. */
public class StatTodoObject extends StatFigures {
  public ArrayList<Todo> todos = new ArrayList<>();
  public ArrayList<Todo> lastTodos = new ArrayList<>();
}
