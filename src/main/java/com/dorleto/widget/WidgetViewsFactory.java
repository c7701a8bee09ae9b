package com.dorleto.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget's todo rows: the open todos in the list's order; a tap on a row opens the app on it.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
  private final Context context;
  private final boolean transparent;
  private List<Todo> todos = new ArrayList<>();

  public WidgetViewsFactory(Context context, Intent intent, boolean transparent) {
    this.context = context;
    this.transparent = transparent;
  }

  @Override
  public void onCreate() {
  }

  @Override
  public void onDataSetChanged() {
    // The snapshot is replaced with a new list rather than cleared in place, so the list held
    // until now is not changed during the rebuild.
    todos = new ArrayList<>();
    for (Todo todo : TodoRepository.getInstance().getTodos()) {
      if (!todo.isCompleted() && todo.getParentId() == null) {
        todos.add(todo);
      }
    }
  }

  @Override
  public void onDestroy() {
    todos.clear();
  }

  @Override
  public int getCount() {
    return todos.size();
  }

  @Override
  public RemoteViews getViewAt(int position) {
    Todo todo = todos.get(position);
    RemoteViews row = new RemoteViews(context.getPackageName(),
        transparent ? R.layout.widget_row_transparent : R.layout.widget_row);
    row.setTextViewText(R.id.widget_row_text, todo.getDescription());
    row.setOnClickFillInIntent(R.id.widget_row_text, new Intent().putExtra("shimmer_todo_uuid", todo.getUuid()));
    return row;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null lets the system use its default loading row.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // Ids come from the uuid's hash, so a row keeps its id across rebuilds, matching hasStableIds.
    return todos.get(position).getUuid().hashCode();
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
}
