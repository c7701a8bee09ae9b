// Stand-in for the billing helper's subscription check, written from the app's calls: a Play
// subscription needs the billing service, which is not here.
package com.billing.play.client.util;

import android.content.Context;

import com.billing.android.iab.core.BillingService;

public class SubscribeState {
  public static boolean isSubscribable(Context context) {
    return BillingService.isAvailable(context);
  }
}
