/*
 * Binds PingActivity's list and progress views and wires the restart and save buttons to
 * runPingTest and save, using Butter Knife's debouncing listeners, which ignore a click that
 * follows another too closely. unbind clears both listeners and every reference set here, and
 * throws if it is called twice.
 */
package com.dorleto.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.rey.material.widget.ProgressView;

public class PingActivity_ViewBinding<T extends PingActivity> implements Unbinder {
  protected T target;

  private View restartButton;

  private View saveButton;

  public PingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_view, "field 'progressView'", ProgressView.class);
    // The button views are kept in fields so that unbind can remove their listeners.
    restartButton = Utils.findRequiredView(source, R.id.restart_btn, "method 'runPingTest'");
    restartButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.runPingTest();
      }
    });
    saveButton = Utils.findRequiredView(source, R.id.save_btn, "method 'save'");
    saveButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.recyclerView = null;
    target.progressView = null;
    // Removing the listeners stops a late click from reaching an activity whose binding is gone.
    restartButton.setOnClickListener(null);
    restartButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    target = null;
  }
}
