// Stand-in for JsBridge's BridgeWebView, written from the app's calls: a WebView with a message
// bridge to its page. Once a page has loaded, it has window.WebViewJavascriptBridge with
// send(data, callback), which reaches the default handler here, and registerHandler(name, fn) for
// the handlers that callHandler here calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BridgeWebView extends WebView {
  /**
   * Unlike JsBridge's script, this one has no init, and a page handler gets only the data, with no
   * function to reply through.
   */
  private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
      + "var cbs={},hs={},n=0;window.WebViewJavascriptBridge={"
      + "send:function(d,cb){var id='';if(cb){id='js_'+(++n);cbs[id]=cb;}"
      + "AndroidBridge.send(typeof d==='string'?d:JSON.stringify(d),id);},"
      + "registerHandler:function(name,fn){hs[name]=fn;},"
      + "_fromNative:function(name,d){var h=hs[name];if(h)h(d);},"
      + "_callback:function(id,d){var cb=cbs[id];delete cbs[id];if(cb)cb(d);}};"
      + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<String> pending = new ArrayList<>();
  private BridgeHandler defaultHandler = new DefaultHandler();
  private boolean bridgeReady;

  public BridgeWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(new Bridge(), "AndroidBridge");
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        bridgeReady = false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        evaluateJavascript(BRIDGE_JS, null);
        bridgeReady = true;
        for (String script : pending) {
          evaluateJavascript(script, null);
        }
        pending.clear();
      }
    });
  }

  public void setDefaultHandler(BridgeHandler handler) {
    defaultHandler = handler;
  }

  /** Calls the page's handler of this name; the app passes no callback, and the page never replies. */
  public void callHandler(String handlerName, String data, CallBackFunction callback) {
    // The callback argument is never used here, whereas JsBridge hands it the page handler's
    // reply.
    run("WebViewJavascriptBridge._fromNative(" + JSONObject.quote(handlerName) + ","
        + JSONObject.quote(data) + ")");
  }

  private void run(String script) {
    if (bridgeReady) {
      evaluateJavascript(script, null);
    } else {
      pending.add(script);
    }
  }

  /** The page's side of the bridge; its calls arrive off the main thread and are moved onto it. */
  public final class Bridge {
    @JavascriptInterface
    public void send(final String data, final String callbackId) {
      main.post(() -> defaultHandler.handler(data, reply -> {
        if (!callbackId.isEmpty()) {
          run("WebViewJavascriptBridge._callback(" + JSONObject.quote(callbackId) + ","
              + JSONObject.quote(reply) + ")");
        }
      }));
    }
  }
}
