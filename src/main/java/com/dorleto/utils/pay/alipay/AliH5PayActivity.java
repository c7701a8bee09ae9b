/*
 * Loads an H5 payment page from the "url" extra in a full-screen WebView and hands payment links
 * to the Alipay SDK. The WebView client checks each http link with
 * PayTask.fetchOrderInfoFromH5PayUrl. If that yields order data, PayTask.h5Pay runs on a new
 * thread and its return URL, if any, is loaded back on the UI thread; otherwise the link loads in
 * the WebView. Back steps through the WebView's history before closing, and onDestroy releases the
 * WebView.
 */
package com.dorleto.utils.pay.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

public class AliH5PayActivity extends Activity {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String u;
    try {
      Bundle b = this.getIntent().getExtras();
      // A missing extras bundle, or any exception while reading it, closes the activity before any
      // view is built.
      if (b == null) {
        finish();
        return;
      }
      u = b.getString("url");
    } catch (Exception e) {
      this.finish();
      return;
    }
    if (TextUtils.isEmpty(u)) {
      finish();
    }
    super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout l = new LinearLayout(this.getApplicationContext());
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    l.setOrientation(LinearLayout.VERTICAL);
    this.setContentView(l, params);
    webView = new WebView(this.getApplicationContext());
    params.weight = 1;
    webView.setVisibility(View.VISIBLE);
    l.addView(webView, params);
    WebSettings webSettings = webView.getSettings();
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
    webSettings.setAllowFileAccess(false);
    webView.setWebViewClient(new PayWebViewClient());
    webView.loadUrl(u);
  }

  @Override
  public void onBackPressed() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      this.finish();
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null-checked because onCreate can finish and return before the WebView is created.
    if (webView != null) {
      webView.removeAllViews();
      try {
        webView.destroy();
      } catch (Throwable e) {
      }
      webView = null;
    }
  }

  class PayWebViewClient extends WebViewClient {

    private PayWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Non-http URLs fall through to return true, so they are neither loaded nor handed back to
      // the WebView.
      if (url.startsWith("http") || url.startsWith("https")) {
        PayTask task = new PayTask(AliH5PayActivity.this);
        String url4data = task.fetchOrderInfoFromH5PayUrl(url);
        if (!TextUtils.isEmpty(url4data)) {
          // h5Pay runs off the UI thread that delivers this callback, reusing the same task
          // instance that parsed the URL.
          Thread t = new Thread(() -> runH5Pay(task, url4data, view));
          t.start();
        } else {
          view.loadUrl(url);
        }
      }
      return true;
    }

    void runH5Pay(PayTask task, String paramsData, WebView webView) {
      H5PayResultModel res = task.h5Pay(paramsData, true);
      // Only a non-empty return URL is loaded, posted to the UI thread because the WebView must be
      // used there.
      final boolean handle = !TextUtils.isEmpty(res.getReturnUrl());
      if (handle) {
        runOnUiThread(() -> webView.loadUrl(res.getReturnUrl()));
      }
    }
  }

}
