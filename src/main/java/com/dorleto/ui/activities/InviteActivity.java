/*
 * Shows a Pro user's invite code and lets them copy it or share a link built from it. Each
 * onResume restyles the two region-dependent share buttons, then either hands a non-Pro user to
 * the pay page or requests the invitation, whose success callback fills inviteCode. Every click
 * handler returns early while inviteCode is null, so copying and sharing stay inert until a
 * request has succeeded. isChineseRegion drives both how updateShareButtons dresses the two
 * buttons and which target each button opens when clicked, so labels and actions follow the same
 * answer.
 */
package com.dorleto.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.InvitationRequest;
import com.dorleto.sync.response.dorleto.InvitationResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.AnalyticsTracker;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.pay.PayPageLauncher;
import com.dorleto.views.ActivityStyler;
import com.dorleto.utils.RegionUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;
import java.util.Locale;

/**
 * Shows the signed-in user's invite code and offers share targets chosen by region. Only Pro
 * accounts fetch a code; others are sent to the pay page, and this screen closes.
 */
public class InviteActivity extends BaseActivity2 {

  /**
   * Displays the fetched code; tapping it opens the copy tooltip in showCopyTip.
   */
  @BindView(R.id.code_tv)
  TextView tvCode;

  /**
   * Label, colour and visibility are set per region in updateShareButtons, and onClickshareFirst
   * picks the matching target.
   */
  @BindView(R.id.share_btn_first)
  TextView shareBtnFirst;

  /**
   * Dressed by updateShareButtons like the first button, and dispatched per region by
   * onClickShareSecond.
   */
  @BindView(R.id.share_btn_second)
  TextView shareBtnSecond;

  /**
   * updateShareButtons never changes this button, so it stays as the layout defines it in every
   * region.
   */
  @BindView(R.id.share_btn_system)
  TextView shareBtnSystem;

  /**
   * Null until the invitation request succeeds; every share link and copy is built from it, so
   * none is made before.
   */
  private String inviteCode;

  /**
   * ButterKnife.bind must come after setContentView because it looks all four ids up in the
   * inflated layout, and the binding throws if any is missing.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite);
    ActivityStyler.apply(this);
    ButterKnife.bind(this);

  }

  /**
   * Runs on every return to the screen, so the buttons are re-evaluated and the invitation is
   * requested again each time, for example after the user installs a share app.
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Runs before the Pro check, so the buttons are styled even on the path that immediately
    // finishes.
    updateShareButtons();
    if (!AccountSettings.isPro()) {
      PayPageLauncher.launch(this);
      finish();
    } else {
      // Success goes to showInviteCode and any failure to onInviteFailed; the activity itself is
      // also handed to the request.
      SyncClient.getInstance()
                .getInvitation(
                    new InvitationRequest<>(this::showInviteCode, this::onInviteFailed,
                                          this));
    }
  }

  /**
   * Stores the server's code; a null code calls finish(), and inviteCode stays null so every click
   * handler remains a no-op.
   */
  void showInviteCode(InvitationResponse invitationResponse) {
    inviteCode = invitationResponse.getCode();
    if (inviteCode == null) {
      finish();
    }
    tvCode.setText(inviteCode);
  }

  /**
   * Any error closes the screen; the throwable itself is not inspected.
   */
  void onInviteFailed(Throwable t) {
    finish();
  }

  /**
   * The tooltip does the copying: on close, the code goes to the clipboard only if the closing
   * touch lay inside the tooltip (containsTouch), and a touch elsewhere only dismisses it.
   */
  @OnClick(R.id.code_tv)
  void showCopyTip() {
    if (inviteCode == null) return;
    // maxWidth is two thirds of the screen width in integer math, e.g. 1080 * 2 / 3 = 720.
    Tooltip.make(this, new Tooltip.Builder(101)
        .anchor(tvCode, Tooltip.Gravity.TOP)
        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, -1L)
        .text(getString(R.string.pro_pay_subscribe_request_failed_dialog_copy))
        .showDelay(200L)
        .withArrow(true)
        .maxWidth(GlobalContext.getScreenWidth() * 2 / 3)
        .withOverlay(true)
        .withStyleId(R.style.ToolTipLayoutRedStyle)
        .fitToScreen(false)
        .withCallback(new Tooltip.Callback() {
          @Override
          public void onTooltipClose(Tooltip.TooltipView toolTipView, boolean fromUser, boolean containsTouch) {
            if (containsTouch) {
              ClipboardManager clipboard =
                  (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
              // The clipboard receives the bare code, not the share link or share text.
              ClipData clip = ClipData.newPlainText("Tomatask Invite Code", inviteCode);
              clipboard.setPrimaryClip(clip);
            }
          }

          @Override
          public void onTooltipFailed(Tooltip.TooltipView toolTipView) {

          }

          @Override
          public void onTooltipShown(Tooltip.TooltipView toolTipView) {

          }

          @Override
          public void onTooltipHidden(Tooltip.TooltipView toolTipView) {

          }
        }).build()).show();
  }

  /**
   * Uses the WeChat share in the China region and the Facebook share elsewhere, matching the label
   * set in updateShareButtons.
   */
  @OnClick(R.id.share_btn_first)
  void onClickshareFirst() {
    if (inviteCode == null) return;
    if (isChineseRegion()) {
      shareToWechat();
    } else {
      shareToFacebook();
    }
  }

  /**
   * Uses the Weibo share in the China region and the Twitter share elsewhere.
   */
  @OnClick(R.id.share_btn_second)
  void onClickShareSecond() {
    if (inviteCode == null) return;
    if (isChineseRegion()) {
      shareToWeibo();
    } else {
      shareToTwitter();
    }
  }

  /**
   * The intent names no component, so the system resolves which app handles it; text and subject
   * both carry the full share text, and the event is tracked as soon as the activity starts.
   */
  @OnClick(R.id.share_btn_system)
  void shareSystem() {
    if (inviteCode == null) return;
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shareIntent.setType("text/*");
    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareText());
    startActivity(shareIntent);
    AnalyticsTracker.trackInviteShare("system");
  }


  /**
   * Pins the send intent to the first ACTION_SEND handler whose lower-cased package starts with
   * com.facebook.katana; if none exists, it swaps in a browser view of the web sharer with the
   * share link as the u parameter. Analytics are recorded on either path.
   */
  private void shareToFacebook() {
    Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
    facebookIntent.setType("text/plain");
    facebookIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareLink());

    boolean installed = false;
    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(facebookIntent, 0)) {
      if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
        facebookIntent.setPackage(resolveInfo.activityInfo.packageName);
        installed = true;
        break;
      }
    }
    // Fall back to the web sharer when the Facebook app is not installed
    if (!installed) {
      String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + getShareLink();
      facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
    }
    startActivity(facebookIntent);

    AnalyticsTracker.trackInviteShare("facebook");
  }

  /**
   * Always opens the web tweet URL, with the share message in text and the link in url; the app or
   * browser that handles that URL shows it.
   */
  private void shareToTwitter() {
    Uri tweetUri = Uri.parse(
        "https://twitter.com/intent/tweet?text=" + getString(R.string.pro_redeem_email_share_content)
            + "&url=" + getShareLink());
    Intent tweetIntent = new Intent(Intent.ACTION_VIEW, tweetUri);
    startActivity(tweetIntent);

    AnalyticsTracker.trackInviteShare("twitter");
  }

  /**
   * The explicit component is set before the lookup, so findShareTarget matches only if that exact
   * activity resolves. Otherwise a toast asks the user to try another method, and nothing is
   * tracked.
   */
  private void shareToWechat() {
    Intent shareIntent = new Intent();
    ComponentName componentName =
        new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    shareIntent.setComponent(componentName);
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shareIntent.setType("text/*");
    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());

    ResolveInfo weChatTarget = findShareTarget(shareIntent, "com.tencent.mm");
    if (weChatTarget != null) {
      startActivity(shareIntent);
      AnalyticsTracker.trackInviteShare("wechat");
    } else {
      Toast.makeText(this, "无法使用微信分享，请尝试其他分享方式", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Queries generic text/plain senders first, then targets whichever activity of the package
   * resolved first; the text is added only once a target is known.
   */
  private void shareToWeibo() {
    Intent weiboIntent = new Intent(android.content.Intent.ACTION_SEND);
    weiboIntent.setType("text/plain");
    ResolveInfo weiboTarget = findShareTarget(weiboIntent, "com.sina.weibo");
    if (weiboTarget != null) {
      weiboIntent.setClassName("com.sina.weibo", weiboTarget.activityInfo.name);
      weiboIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
      startActivity(weiboIntent);
      AnalyticsTracker.trackInviteShare("weibo");
    } else {
      Toast.makeText(this, "无法使用微博分享，请尝试其他分享方式", Toast.LENGTH_LONG).show();
    }
  }


  /**
   * Returns the first default-category handler of the intent whose package equals appPackageName
   * exactly, or null if there is none. This is stricter than the prefix match in shareToFacebook.
   */
  private ResolveInfo findShareTarget(Intent baseIntent, String appPackageName) {
    List<ResolveInfo> resolveInfoList =
        getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo info : resolveInfoList) {
      if (appPackageName.equals(info.activityInfo.applicationInfo.packageName)) {
        return info;
      }
    }
    return null;
  }


  /**
   * The localized message, one space, then the invite link.
   */
  private String getShareText() {
    return getString(R.string.pro_redeem_email_share_content) + " " + getShareLink();
  }

  /**
   * Built from inviteCode; every caller sits behind a click handler that has already checked that
   * inviteCode is not null.
   */
  private String getShareLink() {
    return "https://tomatask.example/r/" + inviteCode;
  }

  private boolean isChineseRegion() {
    // Locale.equals needs an exact zh_CN match, so zh_TW or plain zh fails the first test. The
    // China region code alone is enough, whatever the locale.
    return (RegionUtils.isInChina(this) && Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
           || RegionUtils.getRegionCode(this) == RegionUtils.REGION_CHINA;
  }

  /**
   * Re-evaluates isChineseRegion for each property rather than caching it. Each region button
   * becomes GONE when its app's package is not installed, so in a region with neither app only the
   * system button remains.
   */
  private void updateShareButtons() {
    shareBtnFirst.setText(isChineseRegion() ? "微信分享" : "Share with facebook");
    shareBtnFirst.setBackgroundColor(
        isChineseRegion() ? Color.parseColor("#60B532") : Color.parseColor("#3C539A"));

    shareBtnSecond.setText(isChineseRegion() ? "微博分享" : "Share with twitter");
    shareBtnSecond.setBackgroundColor(
        isChineseRegion() ? Color.parseColor("#E7122B") : Color.parseColor("#009EF6"));

    if (isChineseRegion()) {
      shareBtnFirst.setVisibility((DimensionUtils.isAppInstalled("com.tencent.mm") ? View.VISIBLE : View.GONE));
      shareBtnSecond.setVisibility(
          (DimensionUtils.isAppInstalled("com.sina.weibo") ? View.VISIBLE : View.GONE));
    } else {
      shareBtnFirst.setVisibility(
          (DimensionUtils.isAppInstalled("com.facebook.katana") ? View.VISIBLE : View.GONE));
      shareBtnSecond.setVisibility(
          (DimensionUtils.isAppInstalled("com.twitter.android") ? View.VISIBLE : View.GONE));
    }
  }
}
