// Stand-in for JsBridge's DefaultHandler, written from the app's calls: the handler of messages sent
// without a handler name; it leaves the message unanswered, for subclasses to handle.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
  /**
   * JsBridge's DefaultHandler answers every message with a fixed reply; this one never calls the
   * function.
   */
  @Override
  public void handler(String data, CallBackFunction function) {
  }
}
