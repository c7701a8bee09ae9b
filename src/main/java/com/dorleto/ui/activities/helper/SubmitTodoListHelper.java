package com.dorleto.ui.activities.helper;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.todo.Todo;
import com.dorleto.todo.list.PomoRecord;
import com.dorleto.todo.list.TodoListItem;
import com.dorleto.views.listview.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The two todo lists of the submit screen (open todos, and todos completed during the pomo) and
 * which of their rows are linked to the pomo. A PomoRecord names a row: its list and position.
 */
public class SubmitTodoListHelper {
  private final LayoutInflater inflater;
  private final TodoListItem.OnTodoClickListener clickListener;
  private final TodoListItem.OnTodoCheckListener checkListener;
  private final TodoAdapter todoAdapter = new TodoAdapter(false);
  private final TodoAdapter completedTodoAdapter = new TodoAdapter(true);
  /**
   * Membership relies on PomoRecord's equals and hashCode, because getGroupView builds a new
   * record on each bind and looks it up here.
   */
  private final Set<PomoRecord> checked = new HashSet<>();

  public SubmitTodoListHelper(Activity activity, AnimatedExpandableListView todoList,
      AnimatedExpandableListView completedTodoList, TodoListItem.OnTodoClickListener clickListener,
      TodoListItem.OnTodoCheckListener checkListener) {
    this.inflater = LayoutInflater.from(activity);
    this.clickListener = clickListener;
    this.checkListener = checkListener;
  }

  public TodoAdapter getTodoAdapter() {
    return todoAdapter;
  }

  public TodoAdapter getCompletedTodoAdapter() {
    return completedTodoAdapter;
  }

  /**
   * Only records the link; the highlight appears after the next notify, such as refreshGroup.
   * Adding the same record twice has no effect.
   */
  public void check(PomoRecord record) {
    checked.add(record);
  }

  public void uncheck(PomoRecord record) {
    checked.remove(record);
  }

  public void clearChecked() {
    checked.clear();
    refreshGroup(0);
  }

  public void setTodos(List<Todo> todos) {
    // The list is copied, so the adapter owns it and addTodo never writes into the caller's list.
    todoAdapter.todos = new ArrayList<>(todos);
    todoAdapter.notifyDataSetChanged();
  }

  public void setCompletedTodos(List<Todo> todos) {
    completedTodoAdapter.todos = new ArrayList<>(todos);
    completedTodoAdapter.notifyDataSetChanged();
  }

  public void addTodo(Todo todo) {
    // Appended to the open list only; the new row's position is the old getGroupCount().
    todoAdapter.todos.add(todo);
    todoAdapter.notifyDataSetChanged();
  }

  public List<Todo> getAllTodos() {
    List<Todo> all = new ArrayList<>(todoAdapter.todos);
    all.addAll(completedTodoAdapter.todos);
    return all;
  }

  public int getLastPosition() {
    // Position of the last open row, or -1 when the open list is empty.
    return todoAdapter.getGroupCount() - 1;
  }

  public void refreshGroup(int groupPosition) {
    // The argument is not used: both adapters are notified, so every row is rebound and its
    // highlight is read again from the checked set.
    todoAdapter.notifyDataSetChanged();
    completedTodoAdapter.notifyDataSetChanged();
  }

  public class TodoAdapter extends BaseExpandableListAdapter {
    private final boolean completed;
    private List<Todo> todos = new ArrayList<>();

    TodoAdapter(boolean completed) {
      this.completed = completed;
    }

    @Override public int getGroupCount() {
      return todos.size();
    }

    @Override public int getChildrenCount(int groupPosition) {
      // No children, so rows never expand and the child methods below are never asked for a view.
      return 0;
    }

    @Override public Todo getGroup(int groupPosition) {
      return todos.get(groupPosition);
    }

    @Override public Object getChild(int groupPosition, int childPosition) {
      return null;
    }

    @Override public long getGroupId(int groupPosition) {
      // Ids are positions, so they are not stable across list changes.
      return groupPosition;
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override public boolean hasStableIds() {
      return false;
    }

    /**
     * A row: the check box marks the todo done; a tap on the row links the todo to the pomo (the
     * row is highlighted while it is linked).
     */
    @Override public View getGroupView(int position, boolean expanded, View view, ViewGroup parent) {
      if (view == null) {
        view = inflater.inflate(R.layout.list_row_submit_todo, parent, false);
      }
      Todo todo = todos.get(position);
      // Example: the third row of the completed list gets PomoRecord(true, 2). That same record
      // goes to both listeners and is looked up in the checked set.
      PomoRecord record = new PomoRecord(completed, position);
      CheckBox checkBox = (CheckBox) view.findViewById(R.id.todo_check_box);
      ((TextView) view.findViewById(R.id.todo_desc_tv)).setText(todo.getDescription());
      checkBox.setOnCheckedChangeListener(null);
      checkBox.setChecked(todo.isChecked());
      checkBox.setOnCheckedChangeListener((button, isChecked) ->
          checkListener.onTodoCheckedChanged(todo, isChecked, record));
      view.setOnClickListener(v -> clickListener.onTodoToggled(todo, record));
      // A colour value of 0 is transparent, which clears a highlight left over on a recycled row.
      view.setBackgroundColor(checked.contains(record)
          ? ContextCompat.getColor(view.getContext(), R.color.todo_linked) : 0);
      return view;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent) {
      return null;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
      return false;
    }
  }
}
