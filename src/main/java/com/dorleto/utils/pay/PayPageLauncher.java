/*
 * Picks one of three activities from the account's state and starts it from the given context. A
 * logged-out user goes to login, a logged-in user without Pro to the upgrade page, and a Pro user
 * to the Pro page; openPayPage makes the same call.
 */
package com.dorleto.utils.pay;

import android.content.Context;
import android.content.Intent;

import com.dorleto.setting.AccountSettings;
import com.dorleto.ui.activities.AlreadyProActivity;
import com.dorleto.ui.activities.LoginActivity;
import com.dorleto.ui.activities.UpgradeProActivity;

/**
 * Opens the page of the upgrade path that fits the account: login, upgrade, or the Pro page.
 */
public class PayPageLauncher {
  public static void launch(Context context) {
    // Login is checked first, so isPro is never consulted for a logged-out account.
    Class<?> page = !AccountSettings.isLoggedIn() ? LoginActivity.class
        : AccountSettings.isPro() ? AlreadyProActivity.class : UpgradeProActivity.class;
    context.startActivity(new Intent(context, page));
  }

  public static void openPayPage(Context context) {
    launch(context);
  }
}
