// Stand-in for the sticky header decoration's adapter interface, written from the app's calls: the
// adapter names each row's header (rows with the same id share one) and makes and binds header views.
package com.sticky.headers;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
  /** The header of the row, or StickyHeaderDecoration.NO_HEADER_ID for none. */
  long getHeaderId(int position);

  T onCreateHeaderViewHolder(ViewGroup parent);

  void onBindHeaderViewHolder(T holder, int position);
}
