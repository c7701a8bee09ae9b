/*
 * One field read through its getter; it is not a BaseResponse, so it has no doIfNotError hook.
 */
package com.dorleto.sync.response.youzhu;

/**
 * The help desk's token for the account.
 */
public class GetTokenResponse {
  private String token;

  public String getToken() {
    return token;
  }
}
