// Stand-in for the WeChat SDK's WXAPIFactory, written from the app's calls: there is no WeChat app
// here, so no request reaches it and nothing is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
  public static IWXAPI createWXAPI(Context context, String appId) {
    return req -> false;
  }
}
