package com.dorleto.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.todo.Todo;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a todo's sub-todos. Ids are stable (DynamicListView drags by id); in edit mode each row
 * shows a delete button that reports to the delete listener.
 */
public class SubTodoAdapter extends ArrayAdapter<Todo> {
  /**
   * Called when a row's delete button is tapped. The adapter removes nothing itself, so the
   * listener has to call removeAt if the row should go.
   */
  public interface OnDeleteListener {
    void onDelete(Todo todo, int position);
  }

  private final Context context;
  private final int layout;
  private boolean editMode;
  private OnDeleteListener onDeleteListener;

  public SubTodoAdapter(Context context, int layout, ArrayList<Todo> todos) {
    super(todos);
    this.context = context;
    this.layout = layout;
  }

  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    // A redraw is needed because the delete button's visibility is set only inside getView.
    notifyDataSetChanged();
  }

  public void setOnDeleteListener(OnDeleteListener listener) {
    onDeleteListener = listener;
  }

  public Todo getTodo(int position) {
    return getItem(position);
  }

  public void setTodo(int position, Todo todo) {
    // This replaces the item in the backing list directly, so the change does not go through the
    // base add or remove, and the list view is told about it here.
    getItems().set(position, todo);
    notifyDataSetChanged();
  }

  public void addTodo(Todo todo) {
    add(todo);
  }

  public void insertTodo(Todo todo, int position) {
    // Positions past the end are clamped to the end: position 10 with 3 items inserts at index 3.
    add(Math.min(position, getCount()), todo);
  }

  public void removeAt(int position) {
    remove(position);
  }

  public void setTodos(List<Todo> todos) {
    clear();
    addAll(todos);
  }

  public List<Todo> getTodos() {
    // Returns a copy, so changing the result never reaches the adapter's list.
    return new ArrayList<>(getItems());
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Reuses a recycled row when one is given. Otherwise it inflates with the parent, which
    // supplies the layout params, but does not attach the row.
    View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    Todo todo = getItem(position);
    ((TextView) v.findViewById(R.id.sub_todo_desc_tv)).setText(todo.getDescription());
    v.findViewById(R.id.sub_todo_cir_tv).setVisibility(todo.isCircular() ? View.VISIBLE : View.GONE);
    View delete = v.findViewById(R.id.sub_todo_delete);
    delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
    // The listener is set again on every bind because recycled rows keep their old listener. The
    // item is read when the tap happens, so the callback gets whatever sits at this index then.
    delete.setOnClickListener(view -> {
      if (onDeleteListener != null) {
        onDeleteListener.onDelete(getItem(position), position);
      }
    });
    return v;
  }
}
