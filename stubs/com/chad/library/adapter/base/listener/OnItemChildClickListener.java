// Stand-in for BaseRecyclerViewAdapterHelper's OnItemChildClickListener, written from the app's
// calls: reports taps on the row views registered with BaseViewHolder.addOnClickListener.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener extends SimpleClickListener {
  public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
  }

  @Override
  public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    onSimpleItemChildClick(adapter, view, position);
  }
}
