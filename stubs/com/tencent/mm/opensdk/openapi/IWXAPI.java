// Stand-in for the WeChat SDK's IWXAPI, written from the app's calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
  /** Hands the request to the WeChat app; false when it can't (WeChat is not installed). */
  boolean sendReq(PayReq req);
}
