/*
 * Binds root_layout and progress_view into UpgradeDataBaseActivity's fields. unbind nulls both
 * fields; there are no listeners to detach.
 */
package com.dorleto.ui.activities;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.rey.material.widget.ProgressView;

public class UpgradeDataBaseActivity_ViewBinding<T extends UpgradeDataBaseActivity> implements Unbinder {
  protected T target;

  public UpgradeDataBaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rootViewGroup = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootViewGroup'", ViewGroup.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end of unbind, so unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootViewGroup = null;
    target.progressView = null;

    this.target = null;
  }
}
