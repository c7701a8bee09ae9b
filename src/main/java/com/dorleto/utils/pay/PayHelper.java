/*
 * Starts a Pro purchase along one of four routes and ends each route with the same server check.
 * Google Play goes through BillingService, which exists only when the helper is built with
 * useGooglePlay. Its result must be forwarded from the activity's onActivityResult to
 * handleActivityResult, and release should be called when the activity goes away. Alipay and
 * PayPal first ask SyncClient for an order and open its URL, while WeChat Pay hands the order's
 * PayReq to the WeChat app. onPayFinished runs a keep-alive and then reads AccountSettings to
 * choose between the Pro page and a toast.
 */
package com.dorleto.utils.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.billing.android.iab.core.BillingService;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.ui.activities.AlreadyProActivity;
import com.dorleto.ui.activities.WebBrowserActivity;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.RegionUtils;
import com.dorleto.utils.pay.alipay.AliH5PayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Pays for Pro: Google Play through the billing service; Alipay, WeChat Pay and PayPal through an
 * order made at the app's server and paid at the provider. Pro comes only from the server: when a
 * payment ends, a keep-alive reads the account, and only a Pro account goes on to the Pro page.
 */
public class PayHelper {
  private final Activity activity;
  private final BillingService billing;
  /**
   * Set through setEduPrice before purchase. It picks only the Google Play offer; the other routes
   * take edu as an argument.
   */
  private boolean eduPrice;

  public PayHelper(Activity activity, boolean useGooglePlay) {
    this.activity = activity;
    // With billing null, purchase returns false, restore shows the nothing-to-restore toast, and
    // the result and release calls do nothing.
    billing = useGooglePlay ? new BillingService(activity) : null;
  }

  public static boolean isChinaPayment() {
    return RegionUtils.isInChina(GlobalContext.getContext());
  }

  public void setEduPrice(boolean eduPrice) {
    this.eduPrice = eduPrice;
  }

  /** Opens Google Play's purchase of the subscription; false when it can't be opened. */
  public boolean purchase(String productId) {
    // With eduPrice set, the "edu" offer of productId is requested; otherwise the "standard" offer
    // is.
    return billing != null && billing.subscribe(productId, eduPrice ? "edu" : "standard");
  }

  public void restorePurchases() {
    // When loading owned purchases succeeds, the same server check as for a new payment runs.
    // Otherwise, including when there is no Google Play, the user is told there is nothing to
    // restore.
    if (billing != null && billing.loadOwnedPurchases()) {
      onPayFinished("GooglePlay");
    } else {
      Toast.makeText(activity, R.string.pro_restore_nothing, Toast.LENGTH_LONG).show();
    }
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results that BillingService claims as its own lead to the check; other request codes
    // pass through untouched.
    if (billing != null && billing.handleActivityResult(requestCode, resultCode, data)) {
      onPayFinished("GooglePlay");
    }
  }

  public void release() {
    if (billing != null) {
      billing.release();
    }
  }

  /** A payment at the provider has ended: the server tells whether the account is Pro now. */
  public void onPayFinished(String provider) {
    // The Pro flag is read only inside the keep-alive's callback, after the server has answered;
    // the provider's own result is never consulted.
    SyncClient.getInstance().keepAlive(new ApiRequest<>(response -> {
      if (AccountSettings.isPro()) {
        activity.startActivity(new Intent(activity, AlreadyProActivity.class));
        // Finishing the paying activity keeps the back button from returning to the payment
        // screen.
        activity.finish();
      } else {
        // The provider name is put into the message, so the user sees which payment did not give
        // Pro.
        Toast.makeText(activity, activity.getString(R.string.pro_pay_not_finished, provider),
            Toast.LENGTH_LONG).show();
      }
    }, activity));
  }

  public void payWithAlipay(int months, double price, boolean edu) {
    // The server creates the order for "alipay" with the months, price and edu flag, and its URL
    // opens in AliH5PayActivity under the "url" extra; nothing here calls onPayFinished.
    SyncClient.getInstance().createOrder(new ApiRequest<>(order -> activity.startActivity(
        new Intent(activity, AliH5PayActivity.class).putExtra("url", order.getUrl())), activity),
        "alipay", months, price, edu);
  }

  public void payWithPaypal(int months, double price, boolean edu) {
    // The same order request is made with "paypal", and the URL opens in the in-app browser under
    // the upgrade title.
    SyncClient.getInstance().createOrder(new ApiRequest<>(order -> activity.startActivity(
        WebBrowserActivity.getGoUrlIntent(order.getUrl(), R.string.pro_upgrade_title, activity)),
        activity), "paypal", months, price, edu);
  }

  public void payWithWeChat(int months, double price, boolean edu) {
    // WeChat takes its own order call, whose answer carries the PayReq to send.
    SyncClient.getInstance().createWeChatOrder(new ApiRequest<>(order -> {
      PayReq req = order.getPayReq();
      // sendReq returns false when the request could not be handed to WeChat, and the user is then
      // told WeChat Pay is unavailable.
      if (!WXAPIFactory.createWXAPI(activity, req.appId).sendReq(req)) {
        Toast.makeText(activity, R.string.pro_wechat_unavailable, Toast.LENGTH_LONG).show();
      }
    }, activity), months, price, edu);
  }
}
