/*
 * Shows a pro account's subscription status and lets the user set day, week and month goals.
 * onResume chooses the path: a pro account refreshes which subscription panel is visible and
 * subscribes a keep-alive request through SyncClient, while any other account is sent to the pay
 * page. Goal rows open number pickers whose listeners store the value through GoalPreferenceKeys
 * and redraw all three goal texts. keepAliveCall is the shared state: it is replaced on each pro
 * resume and, when set, unsubscribed in onStop, which also closes the screen.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.billing.play.client.util.SubscribeState;
import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.ScrollHeaderHelper;
import com.dorleto.utils.pay.PayPageLauncher;
import com.dorleto.views.ActivityStyler;

import java.math.BigDecimal;
import java.math.BigInteger;

public class AlreadyProActivity extends BaseActivity2 {
    @BindView(R.id.pro_valid_tv)
    TextView proValidTv;
    @BindView(R.id.manage_subscription)
    TextView manageSubscription;

    @BindView(R.id.can_subscribe_view)
    View canSubscribeView;
    @BindView(R.id.already_subscribe_view)
    View alreadySubscribeView;
    @BindView(R.id.day_goal_layout)
    View dayGoalLayout;
    @BindView(R.id.week_goal_layout)
    View weekGoalLayout;
    @BindView(R.id.month_goal_layout)
    View monthGoalLayout;
    @BindView(R.id.support_center_layout)
    View supportCenterLayout;
    @BindView(R.id.day_goal_tv)
    TextView dayGoalTv;
    @BindView(R.id.week_goal_tv)
    TextView weekGoalTv;
    @BindView(R.id.month_goal_tv)
    TextView monthGoalTv;
    @BindView(R.id.header)
    ViewGroup headerViewGroup;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    @BindView(R.id.claim_extra_by_subscription_tv)
    TextView claimExtraTv;
    /**
     * The running keep-alive request; null until the first pro resume, and unsubscribed both when
     * replaced and in onStop.
     */
    private KeepAliveCallback<KeepAliveResponse> keepAliveCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_pro);
        Toolbar toolbar = ActivityStyler.setupToolbar(this);
        // The toolbar is set up first, and headerViewGroup and scrollView can only be used after
        // this bind call.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        headerViewGroup.setBackgroundColor(ActivityStyler.getHeaderColor(this, false));
        Button button = (Button) findViewById(R.id.btn_subscribe);
        // The helper takes the bound scrollView and the toolbar and attaches to the header, so it
        // must come after bind.
        new ScrollHeaderHelper(this, scrollView, toolbar).attachTo(headerViewGroup);

        // The subscribe button is looked up by hand and may be null, in which case its setup is
        // skipped; its label and the extra-claim text both follow isSubscribable, giving subscribe
        // and visible, or renewal and invisible but still taking space.
        if (button != null) {
            button.setOnClickListener(this::goUpgradePage);
            button.setText(SubscribeState.isSubscribable(this) ? R.string.core_common_subscribe : R.string.core_common_renewal);
            claimExtraTv.setVisibility(SubscribeState.isSubscribable(this) ? View.VISIBLE : View.INVISIBLE);
        }

        supportCenterLayout.setOnClickListener(this::openSubscribeHelp);
        dayGoalLayout.setOnClickListener(this::pickDayGoal);
        weekGoalLayout.setOnClickListener(this::pickWeekGoal);
        monthGoalLayout.setOnClickListener(this::pickMonthGoal);
    }

    /**
     * This screen finishes after starting the upgrade screen, so back does not return to it.
     */
    void goUpgradePage(View v) {
        Intent intent = new Intent(this, UpgradeProActivity.class);
        startActivity(intent);
        finish();
    }

    void openSubscribeHelp(View v) {
        Intent intent = WebBrowserActivity.getGoUrlIntent(
                "http://help.website.example/mobile/collection/5453445ccbe7778760d3918d/article/54537402cbe7778760d3918f",
                R.string.core_settings_subscribe_calendar, AlreadyProActivity.this);
        startActivity(intent);
    }

    /**
     * The decimal point and sign keys are hidden and entry is capped at 100; the chosen value goes
     * to DayGoalListener.
     */
    void pickDayGoal(View v) {
        NumberPickerBuilder npb =
                new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment).setDecimalVisibility(View.INVISIBLE)
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(new DayGoalListener()).setMaxNumber(new BigDecimal(100));
        npb.show();
    }

    class DayGoalListener implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
        @Override
        public void onDialogNumberSet(
                int reference,
                BigInteger number,
                double decimal,
                boolean isNegative,
                BigDecimal fullNumber) {
            // intValue keeps the whole value; a result of 0 or more is saved, so picking 25 stores
            // a day goal of 25 and redraws all three texts, while a negative result is dropped
            // without saving.
            int dayGoal = number.intValue();
            if (dayGoal >= 0) {
                GoalPreferenceKeys.setDayGoal(dayGoal);
                refreshGoalTexts();
            }
        }
    }

    class WeekGoalListener implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
        @Override
        public void onDialogNumberSet(
                int reference,
                BigInteger number,
                double decimal,
                boolean isNegative,
                BigDecimal fullNumber) {
            // Same rule as the day goal: a value of 0 or more is saved as the week goal, and a
            // negative one is ignored.
            int weekGoal = number.intValue();
            if (weekGoal >= 0) {
                GoalPreferenceKeys.setWeekGoal(weekGoal);
                refreshGoalTexts();
            }
        }
    }

    /**
     * Same picker as the day goal, but capped at 1000 and reporting to WeekGoalListener.
     */
    void pickWeekGoal(View v) {
        NumberPickerBuilder npb =
                new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment).setDecimalVisibility(View.INVISIBLE)
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(new WeekGoalListener()).setMaxNumber(new BigDecimal(1000));
        npb.show();
    }

    /**
     * Same picker again, capped at 10000 and reporting to MonthGoalListener.
     */
    void pickMonthGoal(View v) {
        NumberPickerBuilder npb =
                new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment).setDecimalVisibility(View.INVISIBLE)
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(new MonthGoalListener())
                        .setMaxNumber(new BigDecimal(10000));
        npb.show();
    }

    class MonthGoalListener implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
        @Override
        public void onDialogNumberSet(
                int reference,
                BigInteger number,
                double decimal,
                boolean isNegative,
                BigDecimal fullNumber) {
            // A value of 0 or more is saved as the month goal and the texts redrawn; a negative
            // one is ignored.
            int monthGoal = number.intValue();
            if (monthGoal >= 0) {
                GoalPreferenceKeys.setMonthGoal(monthGoal);
                refreshGoalTexts();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so an account that is no longer pro on return is sent to the
        // pay page.
        if (AccountSettings.isPro()) {
            refreshSubscriptionState();
            subscribeKeepAlive();
        } else {
            PayPageLauncher.openPayPage(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // keepAliveCall is set only on the pro path of onResume, so the request is ended and the
        // screen closed only after a pro visit; after the pay-page path the screen is not finished
        // here.
        if (keepAliveCall != null) {
            keepAliveCall.unsubscribe();
            finish();
        }
    }

    /**
     * Any earlier request is dropped first, so repeated resumes never leave two keep-alive
     * subscriptions running.
     */
    private void subscribeKeepAlive() {
        if (keepAliveCall != null) {
            keepAliveCall.unsubscribe();
            keepAliveCall = null;
        }

        // onKeepAlive receives the response; refreshGoalTexts and the activity itself are passed
        // as further arguments to the request.
        keepAliveCall =
                new ApiRequest<>(
                        this::onKeepAlive,
                        null,
                        this::refreshGoalTexts,
                        this
                );
        SyncClient.getInstance()
                .subscribe(keepAliveCall);
    }

    /**
     * A response triggers a full refresh that re-reads the state from AccountSettings; the
     * response's own content is not read.
     */
    void onKeepAlive(KeepAliveResponse keepAliveResponse) {
        refreshSubscriptionState();
    }

    private void refreshSubscriptionState() {
        // The matching view is shown and the other hidden, as the state may change between two
        // refreshes.
        if (AccountSettings.isSubscribed()) {
            alreadySubscribeView.setVisibility(View.VISIBLE);
            canSubscribeView.setVisibility(View.GONE);
            // The manage listener is attached only on this branch, so it is set the first time a
            // refresh finds a subscription.
            manageSubscription.setOnClickListener(this::onManageSubscriptionClick);
        } else {
            canSubscribeView.setVisibility(View.VISIBLE);
            alreadySubscribeView.setVisibility(View.GONE);
            // proValidTv is written only on this branch; on the subscribed branch it keeps the
            // text it last had.
            proValidTv.setText(AccountSettings.getSubscriptionValidText());
        }
        refreshGoalTexts();
    }

    void onManageSubscriptionClick(View v) {
        // The URL is read from AccountSettings at click time, not when the listener is attached.
        Intent intent =
                WebBrowserActivity.getGoUrlIntent(
                        AccountSettings.getManageSubscriptionUrl(),
                        R.string.pro_pro_manage_subscription, AlreadyProActivity.this);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upgrade_pro_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.use_coupon:
                Intent intent = new Intent(this, CouponActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Reads the three stored goals and shows each as a plain number, for example 25, 150 and 600.
     */
    private void refreshGoalTexts() {
        dayGoalTv.setText(String.valueOf(GoalPreferenceKeys.getDayGoal()));
        weekGoalTv.setText(String.valueOf(GoalPreferenceKeys.getWeekGoal()));
        monthGoalTv.setText(String.valueOf(GoalPreferenceKeys.getMonthGoal()));
    }

    @OnLongClick(R.id.header_top_icon)
    boolean onLongCLickTopIcon() {
        if (AppSettings.isDebugMode()) {
            startActivity(new Intent(this, UpgradeProActivity.class));
        }
        return AppSettings.isDebugMode();
    }
}
