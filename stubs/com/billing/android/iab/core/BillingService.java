// Stand-in for the in-app billing service (Google Play), written from the app's calls: there is no
// billing service here, so purchases through it are never offered, never start and own nothing:
// every answer is unpaid.
package com.billing.android.iab.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingService {
  public static boolean isAvailable(Context context) {
    return false;
  }

  public BillingService(Activity activity) {
  }

  /** Opens Google Play's purchase of the subscription; false when it can't be opened. */
  public boolean subscribe(String productId, String developerPayload) {
    return false;
  }

  /** Reloads the subscriptions the Play account owns; false when it owns none. */
  public boolean loadOwnedPurchases() {
    return false;
  }

  /** Takes Google Play's purchase result; false when it is not a completed purchase. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public void release() {
  }
}
