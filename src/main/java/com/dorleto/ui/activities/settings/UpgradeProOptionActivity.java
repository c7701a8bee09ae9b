/*
 * Lets the user choose a 1-, 3- or 12-month pro plan and a payment method, shows the resulting
 * price and hands the purchase to PayHelper. Intent extras set whether the education price
 * applies, whether China payment (Alipay or WeChat, priced in CNY) or PayPal (USD) is used, and
 * which month count is preselected, with 3 as the default. selectMonth and selectPaymentType keep
 * the state fields and check marks in step, and submitPayment reads that state when the pay button
 * is tapped. While the screen is resumed, a local broadcast receiver reports a finished WeChat
 * payment to PayHelper.
 */
package com.dorleto.ui.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.dorleto.android.R;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.pay.PayHelper;
import com.dorleto.utils.pay.PriceCalculator;
import com.dorleto.views.ActivityStyler;

import java.math.BigDecimal;
import java.util.Currency;

public class UpgradeProOptionActivity extends BaseActivity2 {


    @BindView(R.id.one_month_layout)
    RelativeLayout oneMonthLayout;

    @BindView(R.id.small_check_one)
    ImageView smallCheckOne;

    @BindView(R.id.three_month_layout)
    RelativeLayout threeMonthLayout;
    @BindView(R.id.small_check_three)
    ImageView smallCheckThree;

    @BindView(R.id.twelve_month_layout)
    RelativeLayout twelveMonthLayout;
    @BindView(R.id.small_check_twelve)
    ImageView smallCheckTwelve;

    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.final_price)
    TextView finalPrice;
    @BindView(R.id.pay_btn)
    Button payBtn;
    @BindView(R.id.wechat_divider)
    View wechatDivider;

    @BindView(R.id.payment_type_tv_first)
    TextView paymentTypeTvFirst;
    @BindView(R.id.payment_type_layout_first)
    ViewGroup paymentTypeLayoutFirst;
    @BindView(R.id.payment_type_layout_wechat)
    ViewGroup paymentTypeLayoutWeChat;

    @BindView(R.id.small_check_payment_first)
    ImageView smallCheckPaymentFirst;

    @BindView(R.id.small_check_payment_wechat)
    ImageView smallCheckPaymentWeChat;

    private PayHelper paymentManager;

    /**
     * isEduPrice and isChinaPayment are read once in onCreate and not changed afterwards; together
     * they pick the price, currency, provider and which payment rows are shown.
     */
    private boolean isEduPrice = false;
    private boolean isChinaPayment = false;
    /**
     * Holds 1, 3 or 12 from the month rows, or whatever "pre_select_month_num" supplied at start;
     * a value other than those three is stored as is and shows no check mark.
     */
    private int selectedMonths;
    /**
     * 0 means the first provider row (Alipay for China payment, PayPal otherwise) and 1 means
     * WeChat; submitPayment looks at it only when isChinaPayment is true.
     */
    private int paymentType = 0;

    private PriceCalculator priceCalculator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_pay_option);
        ActivityStyler.apply(this);
        // bind must follow setContentView so the @BindView fields resolve against the inflated
        // layout, and must come before any of those fields is used below.
        ButterKnife.bind(this);

        paymentManager = new PayHelper(this, false);

        isEduPrice = getIntent().getBooleanExtra("is_edu_price", false);
        isChinaPayment = getIntent().getBooleanExtra("is_china_payment", false);

        priceCalculator = new PriceCalculator(isChinaPayment);

        // The first payment row is labelled Alipay for China payment and "Paypal" otherwise; the
        // WeChat row and its divider are visible only for China payment.
        paymentTypeTvFirst.setText(isChinaPayment ? getString(R.string.pro_provider_alipay) :
                "Paypal");


        paymentTypeLayoutWeChat.setVisibility(isChinaPayment ? View.VISIBLE : View.GONE);
        wechatDivider.setVisibility(isChinaPayment ? View.VISIBLE : View.GONE);

        oneMonthLayout.setOnClickListener(this::onOneMonthClicked);
        threeMonthLayout.setOnClickListener(this::onThreeMonthClicked);
        twelveMonthLayout.setOnClickListener(this::onTwelveMonthClicked);
        paymentTypeLayoutFirst.setOnClickListener(this::onAlipayClicked);
        paymentTypeLayoutWeChat.setOnClickListener(this::onWeChatClicked);
        payBtn.setOnClickListener(this::onPayClicked);

        // These calls come after priceCalculator is built because selectMonth reads it to fill
        // finalPrice. Example: with no extra the month is 3, so only the three-month check shows
        // and the price text is for 3 months; payment type starts at 0.
        selectMonth(getIntent().getIntExtra("pre_select_month_num", 3));
        selectPaymentType(0);


        // 埋点：进入购买结算界面
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(BigDecimal.valueOf(isChinaPayment ? priceCalculator.getCnyPrice(isEduPrice) : priceCalculator
                        .getUsdPrice(isEduPrice)))
                .putCurrency(Currency.getInstance(isChinaPayment ? "CNY" : "USD"))
                .putItemCount(getIntent().getIntExtra("pre_select_month_num", 3)));

    }

    void onOneMonthClicked(View view) {
        selectMonth(1);
    }

    void onThreeMonthClicked(View view) {
        selectMonth(3);
    }

    void onTwelveMonthClicked(View view) {
        selectMonth(12);
    }


    void onAlipayClicked(View view) {
        selectPaymentType(0);
    }

    void onWeChatClicked(View view) {
        selectPaymentType(1);
    }

    void onPayClicked(View view) {
        submitPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so a WeChat finish broadcast is handled
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver,
                new IntentFilter("UpgradeProOptionActivity.filter_wechat_pay_finish"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver);
    }

    private BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "Weixin" label is passed to PayHelper as the provider of the finished payment.
            paymentManager.onPayFinished("Weixin");
        }
    };

    private void submitPayment() {
        // China payment uses Alipay when paymentType is 0 and WeChat otherwise, both with the CNY
        // price; any other region uses PayPal with the USD price. The price getters take only
        // isEduPrice, and selectedMonths is passed alongside.
        if (isChinaPayment) {
            if (paymentType == 0) {
                paymentManager.payWithAlipay(selectedMonths, priceCalculator.getCnyPrice(isEduPrice), isEduPrice);
            } else {
                paymentManager.payWithWeChat(selectedMonths, priceCalculator.getCnyPrice(isEduPrice), isEduPrice);
            }
        } else {
            paymentManager.payWithPaypal(selectedMonths, priceCalculator.getUsdPrice(isEduPrice), isEduPrice);
        }
    }

    private void selectPaymentType(int type) {
        paymentType = type;
        smallCheckPaymentFirst.setVisibility(paymentType == 0 ? View.VISIBLE : View.GONE);
        smallCheckPaymentWeChat.setVisibility(paymentType == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * For 1, 3 or 12 exactly one month check becomes visible; finalPrice is refreshed on every
     * call from priceCalculator for the month count and edu flag.
     */
    private void selectMonth(int month) {
        selectedMonths = month;
        smallCheckOne.setVisibility(selectedMonths == 1 ? View.VISIBLE : View.GONE);
        smallCheckThree.setVisibility(selectedMonths == 3 ? View.VISIBLE : View.GONE);
        smallCheckTwelve.setVisibility(selectedMonths == 12 ? View.VISIBLE : View.GONE);

        finalPrice.setText(priceCalculator.getPriceText(selectedMonths, isEduPrice));
    }

}
