package com.dorleto.ui.activities;

import static com.dorleto.ui.activities.TimerTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.views.CirPageIndicator;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The intro of a first launch, and the tutorial page that stores what it is sent. */
@RunWith(RobolectricTestRunner.class)
public class IntroTutorialTest {
  @Test
  public void firstLaunchOpensTheIntroWhoseRegisterButtonOpensSignUp() {
    AppSettings.setTutorialFinished(true);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    List<String> started = new ArrayList<>();
    // Drains every started intent, since MainActivity can start more than one, and only requires
    // IntroActivity to be among them.
    for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
      started.add(i.getComponent().getClassName());
    }
    assertTrue(started.contains(IntroActivity.class.getName()));

    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    // Creating the intro activity clears the first-launch flag.
    assertFalse(AppSettings.isFirstLaunch());
    assertEquals(5, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());
    intro.findViewById(R.id.register_btn).performClick();
    Intent login = shadowOf(intro).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // The extra is false, so the login screen opens on sign-up and not on login.
    assertFalse(login.getBooleanExtra("choose_login_default", true));
    assertTrue(intro.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void indicatorHighlightsTheCurrentPageBelowItsTopPadding() {
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    CirPageIndicator indicator = (CirPageIndicator) intro.findViewById(R.id.indicator);
    // At mdpi: five dots of radius 3 px, 16 px apart, centred 2 px of top padding + 3 px down.
    Bitmap dots = drawn(indicator);
    // Pixel x 2 lies in the first dot and y 6 in the dot row below the 2 px padding. x 18 and x 34
    // fall 16 px further each, in the second and third dots. y 0 is in the padding, where nothing
    // is drawn.
    assertEquals(CirPageIndicator.selectedColor, dots.getPixel(2, 6));
    assertEquals(CirPageIndicator.normalColor, dots.getPixel(18, 6));
    assertEquals(0, dots.getPixel(2, 0));

    ((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(2);
    dots = drawn(indicator);
    assertEquals(CirPageIndicator.normalColor, dots.getPixel(2, 6));
    assertEquals(CirPageIndicator.selectedColor, dots.getPixel(34, 6));
  }

  @Test
  public void tutorialSaveStoresTodosAndPomoAndBackAsksFirst() {
    TutorialWebViewActivity tutorial = Robolectric.buildActivity(TutorialWebViewActivity.class).setup().get();
    BridgeWebView web = (BridgeWebView) tutorial.findViewById(R.id.webView);
    assertEquals("file:///android_asset/index.html?lang=en", shadowOf(web).getLastLoadedUrl());
    web.new Bridge().send("{\"action\":\"save\",\"data\":{\"timer\":{\"status\":\"finished\","
        + "\"started_at\":\"2024-05-01T08:00:00.000Z\"},\"todos\":[{\"uuid\":\"t1\",\"pinned\":true,"
        + "\"text\":\"Read\"},{\"uuid\":\"t2\",\"pinned\":false,\"text\":\"Run\"}]}}", "");
    // The idle runs the work the bridge posts to the main looper, before the repositories are
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Read", TodoRepository.getInstance().get("t1").getDescription());
    assertEquals(2, TodoRepository.getInstance().getTodos().size());
    Pomo pomo = PomoRepository.getInstance().getRecent(1).get(0);
    assertEquals("2024-05-01T08:25:00.000Z", pomo.getEndedAt());
    assertEquals("Read", pomo.getDescription());

    // Back first only shows a confirm dialog. Its positive button finishes the activity and marks
    // the tutorial as shown.
    tutorial.onBackPressed();
    assertFalse(tutorial.isFinishing());
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(tutorial.isFinishing());
    assertTrue(AppSettings.isTutorialShown());
  }

  @Test
  public void tutorialRegisterOpensSignUpWhenLoggedOut() {
    TutorialWebViewActivity tutorial = Robolectric.buildActivity(TutorialWebViewActivity.class).setup().get();
    ((BridgeWebView) tutorial.findViewById(R.id.webView)).new Bridge().send("{\"action\":\"register\",\"data\":{}}", "");
    shadowOf(Looper.getMainLooper()).idle();
    Intent login = shadowOf(tutorial).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    assertTrue(login.getBooleanExtra("intent_from_guide", false));
    assertTrue(tutorial.isFinishing());
    assertFalse(AccountSettings.isLoggedIn());
  }
}
