// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder, written from the app's calls: sets
// texts and colours on a row's views by id and records the child views whose taps the
// OnItemChildClickListener reports.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseViewHolder extends RecyclerView.ViewHolder {
  private final Set<Integer> childClickViewIds = new LinkedHashSet<>();

  public BaseViewHolder(View view) {
    super(view);
  }

  public BaseViewHolder setText(int viewId, CharSequence value) {
    ((TextView) itemView.findViewById(viewId)).setText(value);
    return this;
  }

  public BaseViewHolder setTextColor(int viewId, int textColor) {
    ((TextView) itemView.findViewById(viewId)).setTextColor(textColor);
    return this;
  }

  public BaseViewHolder addOnClickListener(int viewId) {
    childClickViewIds.add(viewId);
    return this;
  }

  public Set<Integer> getChildClickViewIds() {
    return childClickViewIds;
  }

  public View getConvertView() {
    return itemView;
  }
}
