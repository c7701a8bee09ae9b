// Stand-in for Google Play services' GoogleSignInAccount, written from the app's calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
  private final String idToken;
  private final String email;

  public GoogleSignInAccount(String idToken, String email) {
    this.idToken = idToken;
    this.email = email;
  }

  public String getIdToken() {
    return idToken;
  }

  public String getEmail() {
    return email;
  }
}
