/*
 * Walks the about screen. The licence link opens a licence list, five taps on the logo turn on
 * debug mode and open TestActivity, and its backend dialog refuses bad input and stores a valid
 * server address. The browser test registers an account on the stub server through ServerTest's
 * helpers. It waits with await until the token shows in the loaded URL, then checks that sharing
 * leaves the token out.
 */
package com.dorleto.ui.activities;

import static com.dorleto.sync.ServerTest.await;
import static com.dorleto.sync.ServerTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.Idle;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.utils.DimensionUtils;
import com.larswerkman.licenseview.LicenseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The about screen, its licences, the in-app browser and the debug screen behind the logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutDebugTest {
  @Test
  public void fiveLogoTapsOpenTheDebugScreenWhichSetsTheServerAddress() throws Exception {
    Idle.allowClicks();
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    about.findViewById(R.id.about_license).performClick();
    // The idle runs the click's posted work, so the licence activity's intent is recorded before
    // it is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent license = shadowOf(about).getNextStartedActivity();
    LicenseActivity licenses = Robolectric.buildActivity(LicenseActivity.class, license).setup().get();
    assertEquals(18, ((ViewGroup) ((LicenseView) licenses.findViewById(R.id.licenseview)).getChildAt(0)).getChildCount());
    // Idles after each tap so its handling runs in order. Only after the fifth tap is debug mode
    // on and TestActivity started.
    for (int i = 0; i < 5; i++) {
      about.findViewById(R.id.iv_logo).performClick();
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(AppSettings.isDebugMode());
    Intent debug = shadowOf(about).getNextStartedActivity();
    assertEquals(TestActivity.class.getName(), debug.getComponent().getClassName());

    TestActivity test = Robolectric.buildActivity(TestActivity.class, debug).setup().get();
    test.findViewById(R.id.btn_set_backend).performClick();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    EditText address = (EditText) dialog.getCustomView().findViewById(R.id.edit_text);
    // Text that isn't a URL leaves the dialog open after the positive click, so the value isn't
    // accepted.
    address.setText("not an address");
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(dialog.isShowing());
    address.setText("http://127.0.0.1:8080");
    // A valid address closes the dialog and is stored with a trailing slash added.
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertFalse(dialog.isShowing());
    assertEquals("http://127.0.0.1:8080/", AppSettings.getBackendUrl());
    test.findViewById(R.id.btn_ping).performClick();
    assertEquals(PingActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void browserAddsTheLoginTokenToTheAppsPagesAndSharesWithoutIt() throws Exception {
    // start() returns the stub server's URL, which becomes the backend, so both register and the
    // browser talk to the stub.
    AppSettings.setBackendUrl(StubServer.start());
    register("ann");

    WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
    WebView web = (WebView) browser.findViewById(R.id.webView);
    // The token is added asynchronously after login, so this polls until it appears in the last
    // loaded URL.
    await(() -> shadowOf(web).getLastLoadedUrl().contains("&token="));
    assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(DimensionUtils.getBaseUrl() + "&token="));

    browser.findViewById(R.id.btn_share).performClick();
    // The started activity is a chooser wrapping the real share intent in EXTRA_INTENT. Its text
    // is the bare base URL, without the token.
    Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(DimensionUtils.getBaseUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
  }
}
