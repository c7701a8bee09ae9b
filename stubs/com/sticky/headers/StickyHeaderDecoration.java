// Stand-in for the sticky header decoration (header-decor), written from the app's calls: draws a
// header above the first row of each group of rows with the same header id, and keeps the header of
// the top row stuck to the top of the list until the next group's header pushes it away.
package com.sticky.headers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
  public static final long NO_HEADER_ID = -1L;

  @SuppressWarnings("rawtypes")
  private final StickyHeaderAdapter adapter;
  private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

  @SuppressWarnings("rawtypes")
  public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
    this.adapter = adapter;
  }

  /** The header view of the row at this position, made, bound and laid out to the list's width. */
  @SuppressWarnings("unchecked")
  public View getHeaderView(RecyclerView parent, int position) {
    long id = adapter.getHeaderId(position);
    RecyclerView.ViewHolder holder = headers.get(id);
    if (holder == null) {
      holder = adapter.onCreateHeaderViewHolder(parent);
      adapter.onBindHeaderViewHolder(holder, position);
      View header = holder.itemView;
      ViewGroup.LayoutParams params = header.getLayoutParams();
      int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
      int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
      header.measure(
          ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(),
              params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width),
          ViewGroup.getChildMeasureSpec(height, parent.getPaddingTop() + parent.getPaddingBottom(),
              params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
      header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
      headers.put(id, holder);
    }
    return holder.itemView;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
      outRect.top = getHeaderView(parent, position).getHeight();
    }
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == NO_HEADER_ID
          || (i > 0 && !startsGroup(position))) {
        continue;
      }
      View header = getHeaderView(parent, position);
      int height = header.getHeight();
      float top = child.getTop() + child.getTranslationY() - height;
      if (i == 0) {
        top = Math.max(0, top);
        for (int j = 1; j < parent.getChildCount(); j++) {
          int next = parent.getChildAdapterPosition(parent.getChildAt(j));
          if (next != RecyclerView.NO_POSITION && adapter.getHeaderId(next) != adapter.getHeaderId(position)) {
            top = Math.min(top, parent.getChildAt(j).getTop() - 2 * height);
            break;
          }
        }
      }
      canvas.save();
      canvas.translate(child.getLeft(), top);
      header.draw(canvas);
      canvas.restore();
    }
  }

  private boolean startsGroup(int position) {
    long id = adapter.getHeaderId(position);
    return id != NO_HEADER_ID && (position == 0 || adapter.getHeaderId(position - 1) != id);
  }
}
