// Stand-in for JsBridge's CallBackFunction, written from the app's calls: carries a reply.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
  void onCallBack(String data);
}
