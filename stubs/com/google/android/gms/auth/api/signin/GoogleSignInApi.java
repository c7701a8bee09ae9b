// Stand-in for Google Play services' GoogleSignInApi, written from the app's calls: there is no
// sign-in service here, so the sign-in intent finds no activity and its result is a failure.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
  /** GoogleSignInStatusCodes.SIGN_IN_FAILED. */
  public static final int SIGN_IN_FAILED = 12500;

  public Intent getSignInIntent(GoogleApiClient client) {
    return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
        .setPackage(client.getContext().getPackageName());
  }

  /** Nobody is signed in, so signing out succeeds at once. */
  public PendingResult<Status> signOut(GoogleApiClient client) {
    return new PendingResult<>(Status.RESULT_SUCCESS);
  }

  /**
   * The intent is ignored and the account is null, whereas Play services reads the sign-in result
   * from the intent.
   */
  public GoogleSignInResult getSignInResultFromIntent(Intent data) {
    return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
  }
}
