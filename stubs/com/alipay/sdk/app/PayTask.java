// Stand-in for the Alipay SDK's PayTask, written from the app's calls: there is no Alipay here, so
// an H5 pay page's order is found but never paid (the result has no return URL).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
  public PayTask(Activity activity) {
  }

  /** The order info of an Alipay H5 pay URL (its query), or "" for any other page. */
  public String fetchOrderInfoFromH5PayUrl(String url) {
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    boolean alipay = host != null && (host.equals("alipay.com") || host.endsWith(".alipay.com"));
    return alipay && uri.getQuery() != null ? uri.getQuery() : "";
  }

  /**
   * Both arguments are ignored; the SDK uses them to run the payment.
   */
  public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
    return new H5PayResultModel("");
  }
}
