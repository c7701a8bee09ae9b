/*
 * Binds views from a login layout into the target activity's fields and routes clicks on four
 * views to its handler methods. The constructor does every lookup and listener setup at once;
 * unbind undoes it by nulling the target's fields, detaching each listener and then dropping the
 * target, which marks the binding as spent.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

@SuppressWarnings("unchecked")
public class LoginGoogleActivity_ViewBinding<T extends LoginGoogleActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the listener; the same holds for the three view fields below.
   */
  private View loginBtnView;

  private View newAccountBtnView;

  private View switchBindingBtnView;

  private View forgotPasswordView;

  public LoginGoogleActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent from source or the view has another type; the
    // quoted text only feeds that error message.
    target.initLayout = Utils.findRequiredViewAsType(source, R.id.init_layout, "field 'initLayout'", ScrollView.class);
    target.bindingAccountLayout = Utils.findRequiredViewAsType(source, R.id.binding_account_layout, "field 'bindingAccountLayout'", ScrollView.class);
    target.usernameEt = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEt'", EditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEt'", EditText.class);
    target.gmailButton = Utils.findRequiredViewAsType(source, R.id.gmail_button, "field 'gmailButton'", Button.class);
    // This view backs both a field and a click handler, so it is found once untyped and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onLoginBtnClicked'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
    loginBtnView = view;
    // A click arriving before the re-enable step queued by the previous debounced click has run is
    // dropped, so a fast double tap calls onLoginBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginBtnClicked();
      }
    });
    // Click-only: no target field receives this view, nor the two views after it.
    view = Utils.findRequiredView(source, R.id.new_account_btn, "method 'onNewAccountClicked'");
    newAccountBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewAccountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_binding_btn, "method 'onSwitchBindingClicked'");
    switchBindingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchBindingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "method 'showForgetDialog'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showForgetDialog();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.initLayout = null;
    target.bindingAccountLayout = null;
    target.usernameEt = null;
    target.passwordEt = null;
    target.gmailButton = null;
    target.loginBtn = null;

    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    newAccountBtnView.setOnClickListener(null);
    newAccountBtnView = null;
    switchBindingBtnView.setOnClickListener(null);
    switchBindingBtnView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;

    this.target = null;
  }
}
