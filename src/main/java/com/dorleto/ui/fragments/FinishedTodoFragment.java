package com.dorleto.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.views.listview.OverScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The completed todos, the last completed first, each with its completion time.
 */
public class FinishedTodoFragment extends Fragment {
  /**
   * The list is final and is only ever cleared and refilled. This way the adapter always reads the
   * same instance.
   */
  private final List<Todo> todos = new ArrayList<>();
  private OverScrollLinearLayoutManager layoutManager;
  private View emptyView;
  private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the inflated
      // row.
      return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_row_finished_todo, parent, false)) {
      };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Todo todo = todos.get(position);
      ((TextView) holder.itemView.findViewById(R.id.finished_todo_desc_tv)).setText(todo.getDescription());
      ((TextView) holder.itemView.findViewById(R.id.finished_todo_time_tv)).setText(DateUtils.formatDateTime(
          getActivity(), todo.getCalendar().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public int getItemCount() {
      return todos.size();
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_finished_todo, container, false);
    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.finished_todo_recycler_view);
    emptyView = v.findViewById(R.id.finished_todo_empty_tv);
    layoutManager = new OverScrollLinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    reload();
    return v;
  }

  protected List<Todo> loadTodos() {
    return TodoRepository.getInstance().getCompletedTodos();
  }

  /**
   * loadTodos is called on every reload, so whatever the repository returns now replaces the old
   * rows completely.
   */
  public void reload() {
    todos.clear();
    todos.addAll(loadTodos());
    adapter.notifyDataSetChanged();
    // emptyView is null until onCreateView runs. A reload before then updates only the list and
    // the adapter.
    if (emptyView != null) {
      emptyView.setVisibility(todos.isEmpty() ? View.VISIBLE : View.GONE);
    }
  }

  public OverScrollLinearLayoutManager getLayoutManager() {
    return layoutManager;
  }

  public boolean isEmpty() {
    return todos.isEmpty();
  }
}
