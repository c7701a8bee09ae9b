/*
 * Reads two extra fields from the reply and makes the login's storing depend on the first.
 */
package com.dorleto.sync.response.dorleto;

/**
 * The reply to a Google sign-in: a login when the Google account is already linked, otherwise
 * the token with which the link is made.
 */
public class GoogleOauthResponse extends LoginResponse {
  private boolean existed_google_account;
  private String connect_token;

  public boolean isExistedGoogleAccount() {
    return existed_google_account;
  }

  public String getConnect_token() {
    return connect_token;
  }

  @Override
  public void doIfNotError() {
    // Without a linked account no login came back, so LoginResponse's storing is skipped and only
    // connect_token is of use.
    if (existed_google_account) {
      super.doIfNotError();
    }
  }
}
