/*
 * Runs the Pro upgrade screen. onCreate reads the payment region and whether the billing service
 * is available, and from these picks which buttons show and what they do: buy a plan directly
 * through payHelper, or open UpgradeProOptionActivity with a plan length and flags. The education
 * switch calls toggleEduPrice. That method flips isEduPrice and applies it to the header, the
 * button labels and payHelper, so product ids and later purchases follow it. Pro status is checked
 * through SyncClient requests when the screen is created, given a new intent, resumed, or granted
 * a free trial; if the account is already Pro, AlreadyProActivity opens and this screen finishes.
 * In debug builds, long-pressing the header icon and then the month button opens a picker that can
 * force any payment path.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.billing.android.iab.core.BillingService;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.callback.InvitationRequest;
import com.dorleto.sync.response.BaseResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.ui.activities.settings.UpgradeProOptionActivity;
import com.dorleto.utils.AnalyticsTracker;
import com.dorleto.utils.RegionUtils;
import com.dorleto.utils.pay.PayHelper;
import com.dorleto.utils.pay.PayPageLauncher;
import com.dorleto.utils.pay.PriceCalculator;
import com.dorleto.utils.pay.ProductIds;
import com.dorleto.utils.ScrollHeaderHelper;
import com.dorleto.views.ActivityStyler;

public class UpgradeProActivity extends BaseActivity2 {

  @BindView(R.id.header_top_icon)
  ImageView headerIcon;
  @BindView(R.id.header)
  ViewGroup headerViewGroup;
  @BindView(R.id.free_trial_btn)
  Button freeTrialBtn;
  @BindView(R.id.pay_month_btn)
  Button payMonthBtn;
  @BindView(R.id.pay_year_btn)
  Button payYearBtn;
  @BindView(R.id.pay_year_btn_layout)
  View payYearBtnLayout;
  @BindView(R.id.edu_switch_tv)
  TextView eduSwitchTv;
  @BindView(R.id.tv_restore_google_play)
  TextView restoreGooglePlayTv;
  @BindView(R.id.upgrade_main_scrollview)
  ScrollView scrollView;
  /**
   * True while education pricing is shown. After onCreate, only toggleEduPrice changes it, so
   * labels, product ids and payHelper always agree with it.
   */
  private boolean isEduPrice;
  /**
   * Set only on the non-China path where billing is available. It must be set before the
   * toggleEduPrice call in onCreate, because that call reads it to pick the label source.
   */
  private boolean usePlayPrices;
  private PayHelper payHelper;
  private PriceCalculator priceLabels;
  private ProductIds productIds;
  /**
   * Set by a long press on the header icon in debug builds, and never cleared while the activity
   * lives. It gates the payment picker on the month button.
   */
  private boolean longPressUnlocked = false;

  void onFreeTrialClicked(View v) {
    requestFreeTrial();
  }

  void onEduSwitchClicked(View v) {
    toggleEduPrice();
  }

  void onPayMonthOptionsClicked(View v) {
    openPurchaseOptions(3);
  }

  void onMonthlyPurchaseClicked(View v) {
    // purchase returns false when it cannot start a purchase; the option screen then opens with
    // three months preselected.
    if (!payHelper.purchase(monthlyProductId())) {
      openPurchaseOptions(3);
    }
  }

  void onYearlyPurchaseClicked(View v) {
    if (!payHelper.purchase(yearlyProductId())) {
      // The yearly fallback preselects 12 months, so the option screen opens on the same plan the
      // user chose.
      openPurchaseOptions(12);
    }
  }

  void onPayYearOptionsClicked(View v) {
    openPurchaseOptions(3);
  }

  private void openPurchaseOptions(int month) {
    // Passes the current education flag and the region payment flag, so the option screen matches
    // this screen's state.
    startPurchaseOptions(month, isEduPrice, PayHelper.isChinaPayment());
  }

  private void startPurchaseOptions(int month, boolean eduPrice, boolean useChinese) {
    // The option screen gets the education flag, the payment flag and the preselected month count
    // under these extra keys.
    Intent intent = new Intent(UpgradeProActivity.this, UpgradeProOptionActivity.class);
    intent.putExtra("is_edu_price", eduPrice);
    intent.putExtra("is_china_payment", useChinese);
    intent.putExtra("pre_select_month_num", month);
    startActivity(intent);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Without setIntent, getIntent would still return the intent that created the activity, and
    // checkProStatus would read the old extra.
    setIntent(intent);
    checkProStatus();
  }

  @Override
  public void onBackPressed() {
    closeActivity();
  }

  private void checkProStatus() {
    // The check runs only when the launching intent sets this flag; the request's success callback
    // then decides whether to redirect.
    if (getIntent().getBooleanExtra("go_already_view_if_is_pro", false)) {
      SyncClient.getInstance().send(
        new InvitationRequest<>(this::redirectIfAlreadyPro, this));
    }
  }

  void redirectIfAlreadyPro(KeepAliveResponse r) {
    // The response itself is ignored; the decision rests only on the stored Pro flag read after
    // the request returns.
    if (AccountSettings.isPro()) {
      startActivity(new Intent(UpgradeProActivity.this, AlreadyProActivity.class));
      closeActivity();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upgrade_pro);
    Toolbar toolbar = ActivityStyler.applyStyle(this);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // Must come before any use of the bound fields below; ScrollHeaderHelper, the button listeners
    // and toggleEduPrice all read them.
    ButterKnife.bind(this);

    setupIconFonts();
    // Created before toggleEduPrice, which calls payHelper.setEduPrice, and before any click can
    // reach it.
    payHelper = new PayHelper(this, true);
    new ScrollHeaderHelper(this, scrollView, toolbar).attach(headerViewGroup);

    freeTrialBtn.setOnClickListener(this::onFreeTrialClicked);
    freeTrialBtn.setVisibility(AccountSettings.isFreeTrialEligible() ? View.VISIBLE : View.GONE);

    eduSwitchTv.setOnClickListener(this::onEduSwitchClicked);

    boolean useChinaPurchase = PayHelper.isChinaPayment();
    boolean googlePlayServiceAvailable = BillingService.isAvailable(this);

    // The restore link depends only on billing availability, so it can show on the China payment
    // path as well.
    restoreGooglePlayTv.setVisibility(googlePlayServiceAvailable ? View.VISIBLE : View.GONE);

    // Three layouts: China payment shows only the month button, which opens options; billing
    // available shows both buttons, which buy directly; otherwise only the month button shows, and
    // it opens options preselected to three months.
    if (useChinaPurchase) {
      // pay year button is hidden
      payYearBtnLayout.setVisibility(View.GONE);
      payMonthBtn.setOnClickListener(this::onPayMonthOptionsClicked);
    } else {
      if (googlePlayServiceAvailable) {
        usePlayPrices = true;
        payYearBtnLayout.setVisibility(View.VISIBLE);
        payMonthBtn.setOnClickListener(this::onMonthlyPurchaseClicked);
        payYearBtn.setOnClickListener(this::onYearlyPurchaseClicked);
      } else {
        usePlayPrices = false;
        payYearBtnLayout.setVisibility(View.GONE);
        payMonthBtn.setOnClickListener(this::onPayYearOptionsClicked);
      }
    }

    // Both must exist before toggleEduPrice reads them for the labels.
    productIds = new ProductIds(useChinaPurchase);
    priceLabels = new PriceCalculator(useChinaPurchase);
    // Starting at true makes the toggle below flip it to false. The screen therefore opens at
    // standard price, and header, labels and payHelper are set through the same path a user tap
    // takes.
    isEduPrice = true;
    toggleEduPrice();

    AnalyticsTracker.trackPage();
    checkProStatus();
  }

  @Override
  public void onResume() {
    super.onResume();

    // A logged-out user goes to the launch page. Otherwise a request runs whose completion
    // callback refreshes the Pro state.
    if (!AccountSettings.isLoggedIn()) {
      PayPageLauncher.launch(this);
    } else {
      // nothing to do with the response itself; refresh the pro state once the request completes
      SyncClient.getInstance().send(new ApiRequest(response -> {
      },
        null,
        this::refreshProStatus, this));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the billing helper created in onCreate.
    payHelper.release();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result goes to payHelper, so purchase flows it started can report their
    // outcome.
    payHelper.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.upgrade_pro_activity_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      // The coupon item opens CouponActivity; this screen stays underneath.
      case R.id.use_coupon:
        handled = true;
        startActivity(new Intent(UpgradeProActivity.this, CouponActivity.class));
        break;
      case android.R.id.home:
        handled = true;
        closeActivity();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  private void requestFreeTrial() {
    // Sent silently with only a success callback, so a failure gives no feedback on this screen.
    SyncClient.getInstance().sendSilently(
      new ApiRequest<>(this::onFreeTrialSuccess, this));
  }

  void onFreeTrialSuccess(BaseResponse r) {
    Toast.makeText(this, getString(R.string.pro_freetrial_success), Toast.LENGTH_LONG).show();
    // The trial button is hidden at once. The follow-up request may then redirect to
    // AlreadyProActivity.
    freeTrialBtn.setVisibility(View.GONE);
    refreshProStatus();
  }

  public void refreshProStatus() {
    // Called after the resume request completes and after a granted free trial; the callback
    // redirects if the account is now Pro.
    SyncClient.getInstance().send(
      new InvitationRequest<>(this::redirectIfProOnResume, this));
  }

  void redirectIfProOnResume(KeepAliveResponse r) {
    if (AccountSettings.isPro()) {
      startActivity(new Intent(UpgradeProActivity.this, AlreadyProActivity.class));
      closeActivity();
    }
  }

  private String monthlyProductId() {
    // Region picks the prefix, and productIds supplies the suffix for the current education flag;
    // for example, international standard pricing gives "dorleto_international_monthly_" followed
    // by monthlyId(false).
    return (RegionUtils.isInternational() ? "dorleto_international_monthly_" :
      "dorleto_monthly_") + productIds.monthlyId(this.isEduPrice);
  }

  private String yearlyProductId() {
    // Built the same way as the monthly id, using the yearly prefix and yearlyId.
    return (RegionUtils.isInternational() ? "dorleto_international_yearly_" :
      "dorleto_yearly_") + productIds.yearlyId(this.isEduPrice);
  }

  private void toggleEduPrice() {
    // Flips first, and every step below reads the new value; the switch text then offers the
    // opposite choice (return to standard, or the education discount).
    isEduPrice = !isEduPrice;
    headerIcon.setImageResource(isEduPrice ? R.drawable.ic_pro_edu : R.drawable.ic_pro_normal);
    int headerColor = ActivityStyler.headerColor(this, isEduPrice);
    headerViewGroup.setBackgroundColor(headerColor);
    eduSwitchTv.setText(isEduPrice ? R.string.pro_return_standard_price : R.string.pro_education_discount);

    // Monthly uses priceLabel(true, …) or formatPrice(1, …); yearly uses priceLabel(false, …) or
    // formatPrice(12, …). Which source applies follows usePlayPrices.
    payMonthBtn.setText(usePlayPrices ? productIds.priceLabel(true, isEduPrice) : priceLabels.formatPrice(1, isEduPrice));
    payYearBtn.setText(usePlayPrices ? productIds.priceLabel(false, isEduPrice) : priceLabels.formatPrice(12, isEduPrice));

    // Keeps payHelper's pricing in step with the labels shown.
    payHelper.setEduPrice(isEduPrice);
  }

  private void setupIconFonts() {
    // Loads the icon font from assets and applies it to the four feature icon text views; called
    // once from onCreate.
    Typeface iconFont =
      Typeface.createFromAsset(getAssets(), "fonts/pomotodoproicons.ttf");

    ((TextView) findViewById(R.id.tv_icon_todo)).setTypeface(iconFont);
    ((TextView) findViewById(R.id.tv_icon_trophy)).setTypeface(iconFont);
    ((TextView) findViewById(R.id.tv_icon_calendar)).setTypeface(iconFont);
    ((TextView) findViewById(R.id.tv_icon_email)).setTypeface(iconFont);
  }

  @OnClick(R.id.tv_contact_us)
  void sendEmailToDorleTo() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    // The mail MIME type limits the chooser to apps that handle email.
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"pro@support.example"});
    startActivity(Intent.createChooser(intent,
      getString(R.string.core_common_contact_us)));
  }

  @OnClick(R.id.tv_restore_google_play)
  void onClickRestoreGooglePlay() {
    // Asks the billing helper to restore earlier Play purchases; the link is only visible when
    // billing is available.
    payHelper.restorePurchases();
  }

  private void closeActivity() {
    // Used for back, home and both Pro redirects, so all exits go through one place.
    finish();
  }

  // unlocks the payment method picker on the month button
  @OnLongClick(R.id.header_top_icon)
  boolean onLongCLickTopIcon() {
    // Returns the debug flag, so the long press is consumed only in debug builds; otherwise
    // nothing unlocks.
    if (AppSettings.isDebugEnabled()) longPressUnlocked = true;
    return AppSettings.isDebugEnabled();
  }

  @OnLongClick(R.id.pay_month_btn)
  boolean onLongClickPayMonth() {
    // Before unlocking, the long press is not consumed and the dialog never shows.
    if (longPressUnlocked) {
      (new MaterialDialog.Builder(this))
        .items("Alipay / WeChat", "Paypal", "Google Play Monthly", "Google Play Yearly")
        .itemsCallback(this::onPayOptionSelected)
        .show();
    }
    return longPressUnlocked;
  }

  void onPayOptionSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
    // Indexes follow the dialog item order. 0 forces China payment and 1 forces non-China payment
    // on the option screen; 2 and 3 buy through Play and show a toast on failure instead of
    // falling back.
    switch (which) {
      case 0:
        startPurchaseOptions(3, isEduPrice, true);
        break;
      case 1:
        startPurchaseOptions(3, isEduPrice, false);
        break;
      case 2:
        if (!payHelper.purchase(monthlyProductId())) Toast.makeText(this, "Can not use Google Play", Toast.LENGTH_LONG).show();
        break;
      case 3:
        if (!payHelper.purchase(yearlyProductId())) Toast.makeText(this, "Can not use Google Play", Toast.LENGTH_LONG).show();
        break;
      default:
        break;
    }
  }
}
