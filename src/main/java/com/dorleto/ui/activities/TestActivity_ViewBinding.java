/*
 * Binds TestActivity's four buttons and two switches by resource ID and wires btn_ping to
 * goPingActivity. The other buttons and switches get their listeners in TestActivity.onCreate, not
 * here. unbind nulls the fields and detaches the ping listener, and it works only once per
 * binding.
 */
package com.dorleto.ui.activities;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class TestActivity_ViewBinding<T extends TestActivity> implements Unbinder {
  protected T target;

  private View pingView;

  public TestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.btnClearCache = Utils.findRequiredViewAsType(source, R.id.button_clear_cache, "field 'btnClearCache'", Button.class);
    target.checkLogBtn = Utils.findRequiredViewAsType(source, R.id.check_log, "field 'checkLogBtn'", Button.class);
    target.fullSyncBtn = Utils.findRequiredViewAsType(source, R.id.full_sync_btn, "field 'fullSyncBtn'", Button.class);
    target.setUrlBtn = Utils.findRequiredViewAsType(source, R.id.btn_set_backend, "field 'setUrlBtn'", Button.class);
    target.switchNoPro = Utils.findRequiredViewAsType(source, R.id.switch_force_no_pro, "field 'switchNoPro'", Switch.class);
    target.showDebugSwitch = Utils.findRequiredViewAsType(source, R.id.switch_show_debug_mode, "field 'showDebugSwitch'", Switch.class);
    View view;
    // btn_ping has a click method but no field, so only the View is stored, in pingView, so that
    // unbind can detach it.
    view = Utils.findRequiredView(source, R.id.btn_ping, "method 'goPingActivity'");
    pingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goPingActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnClearCache = null;
    target.checkLogBtn = null;
    target.fullSyncBtn = null;
    target.setUrlBtn = null;
    target.switchNoPro = null;
    target.showDebugSwitch = null;

    // Removing the listener drops the view's reference to the captured activity.
    pingView.setOnClickListener(null);
    pingView = null;

    this.target = null;
  }
}
