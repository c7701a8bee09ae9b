/*
 * Checks that a Google id token with no linked account can be bound through LoginGoogleActivity,
 * either to a newly created account or to an existing one signed into with name and password. link
 * asks the stub server through SyncClient.googleOauth and requires that it report no existing
 * account. It then opens the screen with the returned connect token and a fixed email.
 */
package com.dorleto.ui.activities;

import android.content.Intent;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.ServerTest;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.response.dorleto.GoogleOauthResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginGoogleActivityTest extends ServerTest {
  private static LoginGoogleActivity link(String idToken) {
    GoogleOauthResponse oauth = call(cb -> SyncClient.getInstance().googleOauth(cb, idToken));
    assertFalse(oauth.isExistedGoogleAccount());
    return Robolectric.buildActivity(LoginGoogleActivity.class, new Intent()
        .putExtra("extra_token", oauth.getConnect_token()).putExtra("extra_email", "g@example.org"))
        .setup().get();
  }

  @Test
  public void aGoogleAccountLinksToANewOrAnExistingAccount() {
    // The nanoTime suffix makes the id token one the server has never linked.
    String idToken = "google-" + System.nanoTime();
    LoginGoogleActivity activity = link(idToken);
    click(activity, R.id.new_account_btn);
    await(activity::isFinishing);
    assertTrue(AccountSettings.isLoggedIn());
    assertEquals(LoginActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    AccountSettings.logout();
    // Once linked, the same id token reports an existing account, and the oauth call alone signs
    // the account back in, as the isLoggedIn check after it shows.
    assertTrue(ServerTest.<GoogleOauthResponse>call(cb -> SyncClient.getInstance().googleOauth(cb, idToken))
        .isExistedGoogleAccount());
    assertTrue(AccountSettings.isLoggedIn());

    String email = register("dan");
    AccountSettings.logout();
    // A second fresh token is needed so the screen again offers both choices.
    activity = link("google-" + System.nanoTime());
    click(activity, R.id.switch_binding_btn);
    type(activity, R.id.username, email);
    type(activity, R.id.password, PASSWORD);
    click(activity, R.id.login_btn);
    await(AccountSettings::isLoggedIn);
    // The username is expected to be the part of the email before the at sign, e.g. "a@b" gives
    // "a".
    assertEquals(email.split("@")[0], AccountSettings.getUsername());
  }
}
