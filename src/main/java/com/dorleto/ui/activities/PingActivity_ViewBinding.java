package com.dorleto.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.dorleto.android.R;
import com.rey.material.widget.ProgressView;

public class PingActivity_ViewBinding<T extends PingActivity> implements Unbinder {
  protected T target;

  private View restartButton;

  private View saveButton;

  /**
   * Fills the two view fields and wires restart_btn to runPingTest and save_btn to save. The
   * clicked views are kept as fields.
   */
  public PingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = butterknife.a.b_2.a(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressView = butterknife.a.b_2.a(source, R.id.toolbar_progress_view, "field 'progressView'", ProgressView.class);
    restartButton = butterknife.a.b_2.a(source, R.id.restart_btn, "method 'runPingTest'");
    restartButton.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.runPingTest();
      }
    });
    saveButton = butterknife.a.b_2.a(source, R.id.save_btn, "method 'save'");
    saveButton.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.save();
      }
    });
  }
}
