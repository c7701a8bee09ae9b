/*
 * Holds only the payment page address, read through getUrl; doIfNotError stays the inherited
 * no-op.
 */
package com.dorleto.sync.response.dorleto;

import com.dorleto.sync.response.BaseResponse;

/**
 * An unpaid Pro order made at the server, to be paid on the provider's page at url.
 */
public class UpgradeProResponse extends BaseResponse {
  private String url;

  public String getUrl() {
    return url;
  }
}
