/*
 * Binds WebBrowserActivity's web view, failure text and progress view from the layout by id,
 * throwing if one is missing or of the wrong type. No listeners are attached. unbind nulls the
 * three fields and clears target, so a second unbind throws.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.rey.material.widget.ProgressView;

import im.delight.android.webview.AdvancedWebView;

public class WebBrowserActivity_ViewBinding<T extends WebBrowserActivity> implements Unbinder {
  protected T target;

  public WebBrowserActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", AdvancedWebView.class);
    target.tvRequestFailed = Utils.findRequiredViewAsType(source, R.id.request_failed_tv, "field 'tvRequestFailed'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.tvRequestFailed = null;
    target.progressView = null;

    this.target = null;
  }
}
