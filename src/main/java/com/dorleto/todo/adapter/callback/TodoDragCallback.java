package com.dorleto.todo.adapter.callback;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dorleto.todo.adapter.TodoAdapter;

/**
 * Reorders the todo list by a long-press drag; when the row is dropped, onDropped saves the order.
 */
public class TodoDragCallback extends ItemTouchHelper.Callback {
  /**
   * Static, so one flag is shared by all instances and can be read without one.
   */
  private static boolean dragging;
  private final TodoAdapter adapter;
  private final Runnable onDropped;

  public TodoDragCallback(TodoAdapter adapter, Runnable onDropped) {
    this.adapter = adapter;
    this.onDropped = onDropped;
  }

  /** A row is being dragged now. */
  public static boolean isDragging() {
    return dragging;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // No swipe directions are given, so rows cannot be swiped away.
    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
    // false keeps the row where it is, which moveItem returns across the pin categories.
    return adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
      dragging = true;
    }
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // clearView also runs after a touch that never became a drag; the flag tells the two apart and
    // is reset before onDropped runs.
    if (dragging) {
      dragging = false;
      onDropped.run();
    }
  }
}
