// Stand-in for the in-app billing service check, written from the app's calls: there is no
// billing service here, so purchases through it are never offered.
package com.billing.android.iab.core;

import android.content.Context;

public class BillingService {
  public static boolean isAvailable(Context context) {
    return false;
  }
}
