// Stand-in for AdvancedWebView, written from the app's calls: a WebView that reports page loads,
// errors, downloads and links to non-web schemes to a Listener, goes back in its history on the
// back key, and lets a page's file input pick a file through the activity.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {
  private static final int REQUEST_CODE_FILE_PICKER = 51426;

  public interface Listener {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onPageError(int errorCode, String description, String failingUrl);

    void onDownloadRequested(String url, String suggestedFilename, String mimeType,
        long contentLength, String contentDisposition, String userAgent);

    void onExternalPageRequest(String url);
  }

  private Activity activity;
  private Listener listener;
  private ValueCallback<Uri[]> fileCallback;

  public AdvancedWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getSettings().setJavaScriptEnabled(true);
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) listener.onPageStarted(url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // Runs in this stub even after onPageError for the same load, while the library's
        // AdvancedWebView skips onPageFinished when the load had an error.
        if (listener != null) listener.onPageFinished(url);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (listener != null && request.isForMainFrame()) {
          listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
              request.getUrl().toString());
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (URLUtil.isNetworkUrl(url)) {
          return false;
        }
        if (listener != null) listener.onExternalPageRequest(url);
        return true;
      }
    });
    setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (activity == null) {
          return false;
        }
        if (fileCallback != null) fileCallback.onReceiveValue(null);
        fileCallback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
        return true;
      }
    });
    setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
      if (listener != null) {
        listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
            mimeType, contentLength, contentDisposition, userAgent);
      }
    });
  }

  public void setListener(Activity activity, Listener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  /** Hands the file picked for the page's file input back to the page. */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
      fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
      fileCallback = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeTimers();
  }

  @Override
  public void onPause() {
    pauseTimers();
    super.onPause();
  }

  public void onDestroy() {
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
    removeAllViews();
    destroy();
  }

  /** Goes back in the history; true when there was none, so the activity should handle Back. */
  public boolean onBackPressed() {
    if (canGoBack()) {
      goBack();
      return false;
    }
    return true;
  }
}
