// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, written from the app's calls: a
// RecyclerView adapter over a list that inflates one row layout and lets convert() bind each row.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
  private final int layoutResId;
  protected List<T> mData;

  public BaseQuickAdapter(int layoutResId, List<T> data) {
    this.layoutResId = layoutResId;
    mData = data == null ? new ArrayList<T>() : data;
  }

  protected abstract void convert(K helper, T item);

  public void setNewData(List<T> data) {
    mData = data == null ? new ArrayList<T>() : data;
    notifyDataSetChanged();
  }

  public void addData(T data) {
    mData.add(data);
    notifyItemInserted(mData.size() - 1);
  }

  public void addData(Collection<? extends T> data) {
    int start = mData.size();
    mData.addAll(data);
    notifyItemRangeInserted(start, data.size());
  }

  public T getItem(int position) {
    return position >= 0 && position < mData.size() ? mData.get(position) : null;
  }

  public void remove(int position) {
    mData.remove(position);
    notifyItemRemoved(position);
  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

  @SuppressWarnings("unchecked")
  @Override
  public K onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    // Always a plain BaseViewHolder cast to K, so a K subclass fails with ClassCastException once
    // used as K, as in convert(); the library's adapter creates the K class itself.
    return (K) new BaseViewHolder(view);
  }

  @Override
  public void onBindViewHolder(K holder, int position) {
    convert(holder, mData.get(position));
  }
}
