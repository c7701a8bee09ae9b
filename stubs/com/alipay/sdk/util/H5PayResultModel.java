// Stand-in for the Alipay SDK's H5PayResultModel, written from the app's calls.
package com.alipay.sdk.util;

public class H5PayResultModel {
  private final String returnUrl;

  public H5PayResultModel(String returnUrl) {
    this.returnUrl = returnUrl;
  }

  /** The page to show after paying; empty when nothing was paid. */
  public String getReturnUrl() {
    return returnUrl;
  }
}
