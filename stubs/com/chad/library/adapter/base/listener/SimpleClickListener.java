// Stand-in for BaseRecyclerViewAdapterHelper's SimpleClickListener, written from the app's calls:
// added to a RecyclerView as an item touch listener, it reports a tap on a row, or on one of the
// row's views registered with BaseViewHolder.addOnClickListener.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Only single taps are reported here; the library's SimpleClickListener also reports long presses
 * on rows and registered child views, through onItemLongClick and onItemChildLongClick.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
  private GestureDetector detector;

  public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

  public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

  @Override
  public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
    if (detector == null) {
      detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
          dispatchTap(rv, event.getX(), event.getY());
          return false;
        }
      });
    }
    detector.onTouchEvent(e);
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  private void dispatchTap(RecyclerView rv, float x, float y) {
    View row = rv.findChildViewUnder(x, y);
    if (row == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
      return;
    }
    RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
    int position = holder.getAdapterPosition();
    if (position == RecyclerView.NO_POSITION || !(holder instanceof BaseViewHolder)) {
      return;
    }
    BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
    float rowX = x - row.getLeft() - row.getTranslationX();
    float rowY = y - row.getTop() - row.getTranslationY();
    for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
      View child = row.findViewById(id);
      if (child == null || !child.isShown()) {
        continue;
      }
      Rect bounds = new Rect(0, 0, child.getWidth(), child.getHeight());
      if (child != row) {
        ((ViewGroup) row).offsetDescendantRectToMyCoords(child, bounds);
      }
      if (bounds.contains((int) rowX, (int) rowY)) {
        onItemChildClick(adapter, child, position);
        return;
      }
    }
    onItemClick(adapter, row, position);
  }
}
