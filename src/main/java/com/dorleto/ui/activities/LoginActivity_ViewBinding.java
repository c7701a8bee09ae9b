/*
 * Connects LoginActivity's view fields to the views of a given layout and wires clicks on the
 * Google sign-in button and the try-without-login link to the activity's methods. The constructor
 * fills every field and fails if a required view is absent or of the wrong type. unbind reverses
 * this once, clearing the fields and detaching both listeners.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.dorleto.views.AutoCompleteEditText;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener set on this view.
   */
  private View googleSignInView;

  private View tryWithoutLoginView;

  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'etUsername'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'etEmail'", AutoCompleteEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'etPassword'", EditText.class);
    target.forgotPasswd = Utils.findRequiredViewAsType(source, R.id.tv_forgot_password, "field 'forgotPasswd'", TextView.class);
    target.tvTermAndPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_terms_and_privacy, "field 'tvTermAndPrivacy'", TextView.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'loginBtn'", Button.class);
    target.statusChangeBtn = Utils.findRequiredViewAsType(source, R.id.btn_status_change, "field 'statusChangeBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.google_sign_in_button, "field 'googleSignBtn' and method 'signInGoogle'");
    target.googleSignBtn = Utils.castView(view, R.id.google_sign_in_button, "field 'googleSignBtn'", Button.class);
    googleSignInView = view;
    // The debouncing listener drops a click that comes too soon after another, so a double tap
    // does not start the Google flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInGoogle();
      }
    });
    target.borderBelowEmail = Utils.findRequiredView(source, R.id.view_border_below_email, "field 'borderBelowEmail'");
    target.userNameTopDivider = Utils.findRequiredView(source, R.id.username_divider, "field 'userNameTopDivider'");
    // This view has no field in the activity; only its click is bound, to onClickNoLogin.
    view = Utils.findRequiredView(source, R.id.try_without_login, "method 'onClickNoLogin'");
    tryWithoutLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNoLogin();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etUsername = null;
    target.etEmail = null;
    target.etPassword = null;
    target.forgotPasswd = null;
    target.tvTermAndPrivacy = null;
    target.loginBtn = null;
    target.statusChangeBtn = null;
    target.googleSignBtn = null;
    target.borderBelowEmail = null;
    target.userNameTopDivider = null;

    googleSignInView.setOnClickListener(null);
    googleSignInView = null;

    tryWithoutLoginView.setOnClickListener(null);
    tryWithoutLoginView = null;

    this.target = null;
  }
}
