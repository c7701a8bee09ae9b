/*
 * One field read through its getter; doIfNotError stays the inherited no-op, so nothing is stored.
 */
package com.dorleto.sync.response.dorleto;

import com.dorleto.sync.response.BaseResponse;

/**
 * The account's invitation code.
 */
public class InvitationResponse extends BaseResponse {
  private String code;

  public String getCode() {
    return code;
  }
}
