// Stand-in for BaseRecyclerViewAdapterHelper's OnItemClickListener, written from the app's calls:
// reports taps on rows.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener extends SimpleClickListener {
  public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    onSimpleItemClick(adapter, view, position);
  }

  @Override
  public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
  }
}
