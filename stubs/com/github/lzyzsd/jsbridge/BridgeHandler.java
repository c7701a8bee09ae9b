// Stand-in for JsBridge's BridgeHandler, written from the app's calls: handles a message from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
  void handler(String data, CallBackFunction function);
}
