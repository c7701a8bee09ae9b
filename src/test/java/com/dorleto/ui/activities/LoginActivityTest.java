/*
 * Exercises LoginActivity through Robolectric against the stub server that ServerTest runs:
 * sign-up, refused and then accepted sign-in, a login sent while requests run inline, the
 * password-reset mail, and signing in again after the session has expired. Each test opens the
 * screen with open, fills fields, presses buttons, waits for a condition (usually that the screen
 * is finishing), and then asserts on AccountSettings. AccountSettings holds the signed-in state
 * shared between steps. That is why tests that registered first call logout before opening the
 * sign-in form.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.sync.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {
  /**
   * setup() takes the activity through create, start and resume, so its views exist and can be
   * typed into as soon as this returns.
   */
  private static LoginActivity open(Intent intent) {
    return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
  }

  @Test
  public void signUpThenSignInRefusesAWrongPassword() {
    // The nanoTime suffix gives every run a user name and email that no earlier registration has
    // used.
    String name = "ann" + System.nanoTime();
    // The extra set to false opens the form where a username is typed; the plain intent used
    // further down opens the sign-in form.
    LoginActivity signUp = open(new Intent().putExtra("choose_login_default", false));
    type(signUp, R.id.username, name);
    type(signUp, R.id.email, name + "@example.org");
    type(signUp, R.id.password, PASSWORD);
    click(signUp, R.id.login_btn);
    await(signUp::isFinishing);
    assertEquals(name + "@example.org", AccountSettings.getEmail());
    // A freshly registered account starts without pro.
    assertFalse(AccountSettings.isPro());

    AccountSettings.logout();
    LoginActivity signIn = open(new Intent());
    type(signIn, R.id.email, name + "@example.org");
    // With the password field empty, the screen refuses the login itself and puts the error on the
    // field, before anything is sent.
    click(signIn, R.id.login_btn);
    assertEquals("Password can't be empty",
        ((TextView) signIn.findViewById(R.id.password)).getError().toString());
    type(signIn, R.id.password, "wrong-password");
    click(signIn, R.id.login_btn);
    // The server's refusal arrives later, so the test waits for the toast. The same failure also
    // leaves a generic error dialog, and the account stays signed out.
    await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Password is invalid", ShadowToast.getTextOfLatestToast());
    assertEquals(signIn.getString(R.string.core_messages_error),
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    assertFalse(AccountSettings.isLoggedIn());
    // The same screen instance still accepts the right password after a refusal.
    type(signIn, R.id.password, PASSWORD);
    click(signIn, R.id.login_btn);
    await(signIn::isFinishing);
    assertTrue(AccountSettings.isLoggedIn());
  }

  @Test
  public void signingInAgainBeforeTheScreenClosesSendsNoSecondLogin() {
    String email = register("dan");
    String token = AccountSettings.getToken();
    LoginActivity login = open(new Intent());
    type(login, R.id.email, email);
    type(login, R.id.password, PASSWORD);
    // Requests run at once from here, so a login sent by the click has answered when it returns.
    RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    try {
      click(login, R.id.login_btn);
    } finally {
      // Resetting in finally puts the default IO scheduler back even if the click throws, so later
      // tests do not run their requests inline.
      RxJavaHooks.reset();
    }
    await(login::isFinishing);
    // An unchanged token shows that the click stored no token from a further login.
    assertEquals(token, AccountSettings.getToken());
  }

  @Test
  public void forgottenPasswordSendsTheResetMailAndTheScreenCanBeLeft() {
    String email = register("bob");
    // Logging out leaves a registered email but no session, which the reset-password flow needs.
    AccountSettings.logout();
    LoginActivity login = open(new Intent());
    type(login, R.id.email, email);
    click(login, R.id.tv_forgot_password);
    MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
    // The dialog is accepted as it opened, with nothing typed into it.
    input.getActionButton(DialogAction.POSITIVE).performClick();
    // The wait ends when a newer dialog replaces the input one. That dialog's text is the sent
    // message and the tip joined by a newline.
    await(() -> ShadowDialog.getLatestDialog() != input);
    assertEquals(login.getString(R.string.core_account_forget_password_mail_sent) + "\n"
            + login.getString(R.string.core_account_forget_password_mail_tip),
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    // Leaving by try_without_login finishes the screen while the account stays signed out.
    click(login, R.id.try_without_login);
    assertTrue(login.isFinishing());
    assertFalse(AccountSettings.isLoggedIn());
  }

  @Test
  public void anExpiredSessionAsksForThePasswordAgain() {
    String email = register("cat");
    String oldToken = AccountSettings.getToken();
    StubServer.expireSessions(email);
    AppSettings.setTutorialFinished(true);
    // A sync from MainActivity meets the expired session and is expected to start LoginActivity
    // with session_expired_mode set.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.requestSync(true, null);
    // A one-element array lets the lambda store the intent, since a lambda can only capture
    // effectively final locals; each started intent without the flag is taken off the queue and
    // dropped.
    Intent[] next = new Intent[1];
    await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
        && next[0].getBooleanExtra("session_expired_mode", false));

    LoginActivity login = open(next[0]);
    assertEquals(login.getString(R.string.core_messages_token_expired_error_msg),
        ShadowToast.getTextOfLatestToast());
    // In expired mode the email is kept and cannot be edited, so only the password is typed.
    assertFalse(login.findViewById(R.id.email).isEnabled());
    type(login, R.id.password, PASSWORD);
    click(login, R.id.login_btn);
    await(login::isFinishing);
    // A fresh token replaces the old one, and the screen hands control back to MainActivity.
    assertNotEquals(oldToken, AccountSettings.getToken());
    assertEquals(MainActivity.class.getName(),
        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
  }
}
