/*
 * Walks the pro upgrade flows across their screens: the purchase page, its options and payment
 * link, the already-pro page, coupons and invitations. The stub server and SyncClient calls stand
 * in for payment and account state. Each screen is opened from the intent that the previous one
 * started, through next. A test often calls keepAlive or waits on AccountSettings, because pro and
 * subscription flags change only once a server reply has been applied.
 */
package com.dorleto.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.sync.ServerTest;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.response.dorleto.InvitationResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.ui.activities.settings.UpgradeProOptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProTest extends ServerTest {
  /** Opens the screen that the activity started last, and checks that it is the given one. */
  private static <T extends Activity> T next(Activity from, Class<T> type) {
    // getNextStartedActivity removes the intent from the queue, so each call takes a different
    // started screen; with none queued, getComponent fails on null.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void aPurchaseEndsUnpaidAndInvitationsStayBehindTheProCheck() {
    register("buyer");
    UpgradeProActivity upgrade = Robolectric.buildActivity(UpgradeProActivity.class).setup().get();
    click(upgrade, R.id.tv_restore_google_play);
    // With nothing bought, the restore link only shows the nothing-to-restore toast.
    assertEquals(upgrade.getString(R.string.pro_restore_nothing), ShadowToast.getTextOfLatestToast());
    click(upgrade, R.id.pay_month_btn);
    UpgradeProOptionActivity options = next(upgrade, UpgradeProOptionActivity.class);
    assertEquals("$8.97", text(options, R.id.final_price));
    click(options, R.id.pay_btn);
    // peek leaves the intent queued, so the next line can still take it.
    await(() -> shadowOf(options).peekNextStartedActivity() != null);
    Intent page = shadowOf(options).getNextStartedActivity();
    assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
    // The payment page must point at the stub server's orders path.
    assertTrue(page.getStringExtra("com.dorleto.LINK_ADDRESS").startsWith(StubServer.getUrl() + "v1/orders/"));
    // A keep-alive after the order was only opened still leaves the account unpaid.
    ServerTest.<KeepAliveResponse>call(cb -> SyncClient.getInstance().keepAlive(cb));
    assertFalse(AccountSettings.isPro());
    InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
    // For an account without pro, the invite screen starts the upgrade page and finishes itself.
    next(invite, UpgradeProActivity.class);
    assertTrue(invite.isFinishing());
  }

  @Test
  public void aProAccountSetByTheTestSeesTheProPageAndItsInvitationCode() {
    StubServer.setPro(register("pro"), "2099-01-01T00:00:00.000Z");
    UpgradeProActivity upgrade = Robolectric.buildActivity(UpgradeProActivity.class).setup().get();
    // For a pro account the upgrade page finishes itself and starts AlreadyProActivity.
    await(upgrade::isFinishing);
    AlreadyProActivity pro = next(upgrade, AlreadyProActivity.class);
    assertEquals(View.VISIBLE, pro.findViewById(R.id.can_subscribe_view).getVisibility());
    shadowOf(pro).clickMenuItem(R.id.use_coupon);
    CouponActivity coupon = next(pro, CouponActivity.class);
    click(coupon, R.id.go_share_layout);
    InviteActivity invite;
    // The share click is made while this thread holds the StubServer class lock, and it starts no
    // activity. The shown code is awaited only after the lock is released.
    synchronized (StubServer.class) {
      invite = next(coupon, InviteActivity.class);
      click(invite, R.id.share_btn_system);
      assertNull(shadowOf(invite).getNextStartedActivity());
    }
    InvitationResponse invitation = call(cb -> SyncClient.getInstance().getInvitation(cb));
    // The field must end up showing the code the server returns for this account.
    await(() -> invitation.getCode().equals(text(invite, R.id.code_tv)));
  }

  @Test
  public void aSubscriptionThatTheKeepAliveReplyEndsLeavesOnlyTheSubscribeSection() {
    StubServer.setPro(register("sub"), "2099-01-01T00:00:00.000Z");
    ServerTest.<KeepAliveResponse>call(cb -> SyncClient.getInstance().keepAlive(cb));
    // The subscription payment type is forced locally. The screen's own server reply then clears
    // it.
    AccountSettings.setPaymentType("subscription");
    AlreadyProActivity pro = Robolectric.buildActivity(AlreadyProActivity.class).setup().get();
    // The server's reply names no subscription.
    await(() -> !AccountSettings.isSubscribed());
    assertEquals(View.VISIBLE, pro.findViewById(R.id.can_subscribe_view).getVisibility());
    assertEquals(View.GONE, pro.findViewById(R.id.already_subscribe_view).getVisibility());
  }

  @Test
  public void aCouponRedeemsOnlyAKnownCode() {
    register("coupon");
    CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
    // Redeem stays disabled until a code has been typed.
    assertFalse(coupon.findViewById(R.id.redeem_button).isEnabled());
    type(coupon, R.id.redeem_et, "NO-SUCH-CODE");
    click(coupon, R.id.redeem_button);
    await(() -> "This coupon is not valid".equals(ShadowToast.getTextOfLatestToast()));
    // The code is added to the stub only after the unknown one was refused, so the second redeem
    // is the first that can succeed.
    StubServer.addCoupon("SPRING", 30);
    type(coupon, R.id.redeem_et, "SPRING");
    click(coupon, R.id.redeem_button);
    await(AccountSettings::isPro);
    assertEquals(coupon.getString(R.string.pro_coupon_success), ShadowToast.getTextOfLatestToast());
  }
}
