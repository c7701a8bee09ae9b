package com.dorleto.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;
import com.dorleto.todo.adapter.TodoAdapter;
import com.dorleto.todo.adapter.callback.TodoDragCallback;
import com.dorleto.todo.list.TodoListItem;
import com.dorleto.ui.activities.EditTodoActivity;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.utils.ActionSheetUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.TodoAlarmHelper;
import com.dorleto.views.CustomSwipeRefreshLayout;
import com.dorleto.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * The todo list page of the main screen: the todos not completed (pinned first, then in the saved
 * order), an input row that adds one, check to complete (with undo), tap to edit, long press to
 * reorder, a tag link to filter the page by that tag, pull down to sync.
 */
public class TodoListFragment extends Fragment implements TodoAdapter.Listener {
  private CustomSwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView recyclerView;
  private View newTodoLayout;
  private EditText newTodoEt;
  private View emptyView;
  private TodoAdapter adapter;
  /** The todos of the list, before the tag filter. */
  private List<Todo> todos = new ArrayList<>();
  private Tag tagFilter;

  /** The list's own pull-to-refresh stays off while a row is dragged. */
  public static boolean shouldDisableSwipe() {
    // Reads the drag callback's static flag, so any instance gives the same answer.
    return TodoDragCallback.isDragging();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_todo_list, container, false);
    swipeRefreshLayout = (CustomSwipeRefreshLayout) v.findViewById(R.id.todo_swipe_refresh);
    recyclerView = (RecyclerView) v.findViewById(R.id.todo_recycler_view);
    newTodoLayout = v.findViewById(R.id.new_todo_layout);
    newTodoEt = (EditText) v.findViewById(R.id.new_todo_et);
    emptyView = v.findViewById(R.id.todo_empty_tv);

    adapter = new TodoAdapter(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(adapter);
    // The drag callback gets saveOrder, so every drop stores the new order at once.
    new ItemTouchHelper(new TodoDragCallback(adapter, this::saveOrder)).attachToRecyclerView(recyclerView);

    swipeRefreshLayout.setTodoFragment(this);
    swipeRefreshLayout.setOnRefreshListener(this::sync);
    newTodoEt.setOnEditorActionListener((view, actionId, event) -> {
      // Only the Done key adds; returning false for other actions leaves them to the system.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        addTodo();
        return true;
      }
      return false;
    });
    v.findViewById(R.id.new_todo_btn).setOnClickListener(view -> addTodo());
    // refresh needs the adapter made above, so it comes last.
    refresh();
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The main activity may not be set yet, so it is checked before use.
    if (GlobalContext.getMainActivity() != null) {
      GlobalContext.getMainActivity().restoreShimmerTodo();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on every return to the page, so changes made on other screens show.
    refresh();
  }

  /** Loads the todos again and shows those of the tag filter. */
  public void refresh() {
    // No adapter means no view yet: filterByTag may be called before onCreateView.
    if (adapter == null) {
      return;
    }
    todos = new ArrayList<>();
    List<TodoListItem> items = new ArrayList<>();
    for (Todo todo : TodoRepository.getInstance().getTodos()) {
      if (!todo.isCompleted() && !todo.hasParent()) {
        todos.add(todo);
        if (tagFilter == null || todo.getTags().contains(tagFilter.getName())) {
          items.add(new TodoListItem(todo));
        }
      }
    }
    adapter.setItems(items);
    // Follows the shown rows, so a filter that matches nothing shows the empty view too.
    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
  }

  public void filterByTag(Tag tag) {
    tagFilter = tag;
    refresh();
  }

  public void clearTagFilter() {
    filterByTag(null);
  }

  /** Scrolls to the todo and highlights it; false while the page is not ready. */
  public boolean shimmerTodo(String uuid) {
    if (adapter == null) {
      return false;
    }
    int position = adapter.indexOf(uuid);
    if (position >= 0) {
      recyclerView.scrollToPosition(position);
      adapter.shimmer(uuid);
      // Cleared two seconds later by rebinding with null.
      recyclerView.postDelayed(() -> adapter.shimmer(null), 2000);
    }
    return true;
  }

  /** Moves the todo to the trash, with an undo bar. */
  public void deleteTodo(final Todo todo) {
    // Taken once and captured by the undo action, so the undo does not need this fragment's
    // activity.
    Context context = GlobalContext.getContext();
    // The store changes first, then the alarm and the widget, and refresh comes last so the row is
    // gone from the rebuilt list.
    TodoRepository.getInstance().delete(todo, true);
    TodoAlarmHelper.cancelAlarm(context, todo);
    WidgetUpdater.update(context);
    refresh();
    if (GlobalContext.getMainActivity() != null) {
      ActionSheetUtils.showUndo(GlobalContext.getMainActivity(), todo, v -> {
        // Undo reverses the same steps in the same order: restore, alarm set again, widget and
        // list updated.
        TodoRepository.getInstance().restore(todo, true);
        TodoAlarmHelper.setReminder(context, todo);
        WidgetUpdater.update(context);
        refresh();
      });
    }
  }

  public boolean isEditing() {
    return newTodoEt != null && newTodoEt.hasFocus();
  }

  /** While editing, a touch on the page outside the input row (page coordinates) ends the editing. */
  public boolean isInEditArea(float x, float y) {
    // Only the vertical position counts: y above the row's top or below its bottom gives true.
    return y < newTodoLayout.getTop() || y > newTodoLayout.getBottom();
  }

  public void finishEditing() {
    // Clearing focus alone leaves the keyboard open, so it is hidden through the input method
    // manager as well.
    newTodoEt.clearFocus();
    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(newTodoEt.getWindowToken(), 0);
  }

  /** Back while editing ends the editing; false when not editing. */
  public boolean closeEditing() {
    if (!isEditing()) {
      return false;
    }
    finishEditing();
    return true;
  }

  void addTodo() {
    String text = newTodoEt.getText().toString().trim();
    if (text.isEmpty()) {
      Toast.makeText(getActivity(), R.string.android_todo_content_of_todo, Toast.LENGTH_SHORT).show();
      return;
    }
    TodoRepository.getInstance().add(new Todo(text, false));
    newTodoEt.setText("");
    WidgetUpdater.update(getActivity());
    refresh();
  }

  /** The dragged order of the rows shown, kept in the places of the todos filtered out. */
  void saveOrder() {
    List<String> shown = adapter.getOrder();
    List<String> order = new ArrayList<>();
    int next = 0;
    for (Todo todo : todos) {
      order.add(shown.contains(todo.getUuid()) ? shown.get(next++) : todo.getUuid());
    }
    TodoRepository.getInstance().saveOrder(order);
    WidgetUpdater.update(getActivity());
  }

  void sync() {
    // Success or failure alike stop the spinner and reload the list.
    GlobalContext.fullSync((success, message) -> {
      // The sync may end after the fragment has left its activity, so the views are touched only
      // while it is added.
      if (isAdded()) {
        swipeRefreshLayout.setRefreshing(false);
        refresh();
      }
    });
  }

  @Override
  public void onTodoClick(Todo todo) {
    startActivity(new Intent(getActivity(), EditTodoActivity.class).putExtra("init_pomo_uuid", todo.getUuid()));
  }

  @Override
  public void onTodoChecked(final Todo todo) {
    TodoRepository.getInstance().setCompleted(todo.getUuid(), true);
    WidgetUpdater.update(getActivity());
    refresh();
    Snackbar.make(recyclerView, R.string.android_todo_completed, Snackbar.LENGTH_LONG)
        .setAction(R.string.core_common_undo, v -> {
          TodoRepository.getInstance().setCompleted(todo.getUuid(), false);
          WidgetUpdater.update(GlobalContext.getContext());
          refresh();
        })
        .show();
  }

  @Override
  public void onTagClick(Tag tag) {
    // Only a MainActivity host can show a tag; in any other host the tap does nothing.
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).showTag(tag);
    }
  }
}
