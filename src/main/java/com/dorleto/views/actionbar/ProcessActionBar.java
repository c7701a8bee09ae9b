/*
 * Toolbar strip that mirrors the stored pomodoro state from PomoSettings onto a countdown label, a
 * progress bar and the MainBottomBar. init must run first: it inflates the layout, finds the views
 * and then calls refreshState, which reads the status and dispatches to resetTimer (idle),
 * startTimer (pomo or break) or showTimeUp. startTimer drives a one-second CountDownTimer from the
 * stored start and end times; when it ends, a pomo turns into time-up and a break goes back to
 * idle. runningStatus, darkMode and the single timer are shared by these methods, and the timer is
 * cancelled on detach. The bar also handles abandon requests and a tap counter on the toolbar icon
 * that redeems a coupon.
 */
package com.dorleto.views.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.SyncFlagSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.response.dorleto.CouponResponse;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.RunningActivity;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ui.DialogUtils;
import com.dorleto.views.ActivityStyler;

public class ProcessActionBar extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
    private Toolbar toolbar;
    /**
     * At most one timer is live; every path that replaces or stops it cancels the old one first.
     */
    private CountDownTimer timer;
    private TextView countdownText;
    private BeneathProcessBar processBar;
    /**
     * Holds one of the PomoSettings status codes; set locally by startTimer, showTimeUp and
     * resetTimer, and reloaded from settings by refreshState.
     */
    private int runningStatus;
    /**
     * Null-checked before use in startTimer, showTimeUp, resetTimer and the color helper.
     */
    private MainActivity mainActivity;
    private Activity activity;
    private ViewGroup mainBackgroundLayout;
    private BeneathProcessBar darkModeProcessBar;
    /**
     * Counts taps on the toolbar icon; it is only ever incremented, so it equals 7 at most once
     * per instance.
     */
    private int easterEggCount = 0;
    /**
     * Cached by refreshState; it picks which progress bar is filled and colored.
     */
    private boolean darkMode = false;
    private MainBottomBar bottomBar;

    public interface PageSelectedListener {
        void onPageSelected(int page);
    }

    /**
     * True for pomo, break and time-up; false for idle and any other code.
     */
    public boolean isTiming() {
        return runningStatus == PomoSettings.POMO || runningStatus == PomoSettings.BREAK
                || runningStatus == PomoSettings.TIME_UP;
    }

    public ProcessActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProcessActionBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating the views of a bar that is no longer in the window.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void init(Activity activity, MainActivity mainActivity, MainBottomBar bottomBar) {

        this.activity = activity;
        this.mainActivity = mainActivity;
        this.bottomBar = bottomBar;

        // The bottom bar gets this bar back before any refresh, since refreshState and the timer
        // callbacks call into it.
        bottomBar.init(mainActivity, this);

        // Inflated with no parent and then added, so the layout's root becomes a child of this
        // LinearLayout.
        View centerView = LayoutInflater.from(activity).inflate(R.layout
                .custom_main_toolbar_layout, null, false);

        addView(centerView);

        toolbar = (Toolbar) centerView.findViewById(R.id.my_toolbar);
        countdownText = (TextView) centerView.findViewById(R.id.tv_countdown);
        processBar = (BeneathProcessBar) centerView.findViewById(R.id.process_bar);
        ImageView iconView = (ImageView) centerView.findViewById(R.id.action_bar_icon);
        mainBackgroundLayout = (ViewGroup) centerView.findViewById(R.id.main_background_layout);
        darkModeProcessBar = (BeneathProcessBar) centerView.findViewById(R.id
                .process_bar_for_dark_mode);

        // Tapping the countdown opens the running screen.
        countdownText.setOnClickListener(view -> mainActivity.startActivity(
                new Intent(mainActivity, RunningActivity.class)));

        // Once the toolbar is laid out, give the center layout the toolbar's top padding
        final ViewGroup centerLayout = (ViewGroup) findViewById(R.id.toolbar_center_layout);
        iconView.setOnClickListener(this::onIconClick);
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the padding is copied only on the first layout
                // pass.
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centerLayout.setPadding(0, toolbar.getPaddingTop(), 0, 0);
            }
        });
        // Runs last because it touches every view found above and the bottom bar.
        refreshState();
    }

    @SuppressWarnings("UnusedParameters")
    void onIconClick(View view) {
        onEasterEggTap();
    }

    public int getRunningStatus() {
        return runningStatus;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Reads the toolbar's laid-out height, so this is 0 before the first layout.
     */
    public int getMyHeight() {
        return toolbar.getHeight();
    }

    public void refreshState() {
        runningStatus = PomoSettings.getRunningStatus();
        bottomBar.refreshStatus();
        // Read before the switch so the branches fill and color the bar that matches the current
        // theme.
        darkMode = AppSettings.isDarkMode();
        darkModeProcessBar.setVisibility(darkMode ? VISIBLE : GONE);
        switch(runningStatus) {
            case PomoSettings.IDLE:
                resetTimer();
                break;
            case PomoSettings.POMO:
                startTimer(true);
                break;
            case PomoSettings.BREAK:
                startTimer(false);
                break;
            case PomoSettings.TIME_UP:
                showTimeUp();
                break;
            // Unknown status codes are treated as idle.
            default:
                resetTimer();
        }
    }

    /**
     * Only the bar for the current theme moves; the other keeps whatever value it had.
     */
    private void setProgress(float value) {
        if(darkMode) {
            darkModeProcessBar.setProgress(value);
        } else {
            processBar.setProgress(value);
        }
    }

    public void startTimer(final boolean running) {
        // True means a pomo and false a break.
        runningStatus = running ? PomoSettings.POMO : PomoSettings.BREAK;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        setIsPomoRunningColor(running);
        long now = System.currentTimeMillis();
        final long start = DateUtils2.toMillis(PomoSettings.getStartTime());
        final long end = DateUtils2.toMillis(PomoSettings.getEndTime());
        // Time left from now; if the end has already passed this is zero or negative, and
        // CountDownTimer finishes at once.
        long startFromNow = end - now;
        // Full length of the session, used as the denominator of the progress fraction.
        final long total = end - start;
        countdownText.setText(DimensionUtils.formatCountdown(startFromNow));
        timer = new CountDownTimer(startFromNow, 1000L) {

            float progress;

            @Override
            public void onTick(long sleft) {
                countdownText.setText(DimensionUtils.formatCountdown(sleft));
                // The cast to double keeps the long division from truncating to 0. Example: a
                // 25-minute session (total 1,500,000 ms) with 600,000 ms left gives 1 - 0.4 = 0.6.
                progress = 1f - (float) ((double) sleft / total);
                setProgress(progress);
                bottomBar.setCenterProgress(running, progress);
            }

            @Override
            public void onFinish() {
                if(mainActivity != null) {
                    // onFinish does nothing when mainActivity is null; otherwise the state change
                    // is posted to the UI thread.
                    mainActivity.runOnUiThread(() -> onTimerFinished(running));
                }
            }

            // A finished pomo switches to time-up, and a finished break returns straight to idle.
            void onTimerFinished(boolean running) {
                if(running) {
                    showTimeUp();
                } else {
                    resetTimer();
                }
            }
        };

        timer.start();
        if(mainActivity != null) {
            // Rebuilds the toolbar menu for the new status; showTimeUp and resetTimer do the same.
            mainActivity.setupMenu(toolbar.getMenu());
        }
    }

    public void showTimeUp() {
        // Time-up uses the pomo colors, not the break colors.
        setIsPomoRunningColor(true);
        runningStatus = PomoSettings.TIME_UP;
        countdownText.setText("0:00");
        setProgress(1f);
        if(mainActivity != null) {
            mainActivity.setupMenu(toolbar.getMenu());
        }
        // The tooltip appears at most once, because the flag is cleared right after it is shown.
        if(SyncFlagSettings.shouldShowSubmitTooltip()) {
            bottomBar.showSubmitTooltip();
            SyncFlagSettings.setShowSubmitTooltip(false);
        }
        bottomBar.setCenterModeSubmit();
    }

    public void resetTimer() {
        // Idle also uses the pomo colors.
        setIsPomoRunningColor(true);
        runningStatus = PomoSettings.IDLE;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Idle shows the configured duration instead of a countdown.
        countdownText.setText(PomoSettings.getDurationText());
        setProgress(0f);
        if(mainActivity != null) {
            mainActivity.setupMenu(toolbar.getMenu());
        }
        GlobalContext.onTimerReset();
        bottomBar.resetCenterMode();
    }

    /**
     * True selects the pomo colors (used by idle, pomo and time-up) and false the break colors.
     * Nothing changes while mainActivity is null.
     */
    private void setIsPomoRunningColor(boolean isPomoRunningColor) {
        if(mainActivity != null) {
            mainActivity.getPageController().setPomoRunningColor(isPomoRunningColor);
            // The styler receives the inverted flag, so it is true only during a break.
            mainBackgroundLayout.setBackgroundColor(ActivityStyler.getBackgroundColor(mainActivity,
                    !isPomoRunningColor));
            if(darkMode) {
                // Only the dark-mode bar takes a progress color here; the light bar keeps its own.
                darkModeProcessBar.setProgressColorId(
                        isPomoRunningColor ? R.color.running_pomo : R.color.running_break);
            }
            if(darkMode) {
                // The break drawable is the same in both themes; only the pomo drawable differs.
                bottomBar.setCenterBackground(
                        isPomoRunningColor ? R.drawable.bottom_bar_btn_dark :
                                R.drawable.bottom_bar_break_btn);
            } else {
                bottomBar.setCenterBackground(
                        isPomoRunningColor ? R.drawable.bottom_bar_btn :
                                R.drawable.bottom_bar_break_btn);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Forwards the item to the main activity held by GlobalContext; returning false leaves the
        // click unconsumed.
        Activity currentActivity = GlobalContext.getMainActivity();
        if(currentActivity != null) {
            currentActivity.onOptionsItemSelected(menuItem);
        }
        return false;
    }

    public void onAbandonClick() {
        // An abandoned pomo or time-up asks for a reason first, a break ends directly with no
        // dialog, and idle does nothing.
        if(runningStatus == PomoSettings.POMO || runningStatus == PomoSettings.TIME_UP) {
            DialogUtils.showAbandonDialog(activity, this::onAbandoned);

        } else if(runningStatus == PomoSettings.BREAK) {
            ActivityHelper.finishPomo(mainActivity);
            resetTimer();
        }
    }

    void onAbandoned(String reason) {
        // Records the give-up, returns to idle, then refreshes the main activity if one is
        // registered.
        ActivityHelper.giveUpPomo(activity, reason);
        resetTimer();
        if(GlobalContext.getMainActivity() != null) {
            ActivityUtils.refresh(GlobalContext.getMainActivity());
        }
    }

    private void onEasterEggTap() {
        if(AccountSettings.isLoggedIn()) {
            easterEggCount++;
            // Fires only on exactly the seventh tap made while logged in, and only if the egg was
            // never used; taps while logged out are not counted.
            if(easterEggCount == 7 && !AppSettings.isEasterEggUsed()) {
                requestEasterEgg();
            }
        }
    }

    private void requestEasterEgg() {
        SyncClient.getInstance().redeemCoupon(
                new KeepAliveCallback<CouponResponse>(this::onCouponResponse), "EasterEgg");
    }

    void onCouponResponse(CouponResponse response) {
        // Once a coupon response arrives, a keep-alive is requested and the egg is marked used, so
        // later instances will not ask again.
        SyncClient.getInstance().keepAlive(
                new KeepAliveCallback<KeepAliveResponse>(this::onKeepAliveResponse));
        AppSettings.setEasterEggUsed(true);
    }

    @SuppressWarnings("UnusedParameters")
    void onKeepAliveResponse(KeepAliveResponse response) {
        if(GlobalContext.getMainActivity() != null) {
            // Refreshes the account page, then shows the redeem message in this bar's activity.
            GlobalContext.getMainActivity().getPageController().getAccountPage().refresh();
        }
        DialogUtils.showMessage(activity, activity.getString(R.string
                .pro_redeem_use_easter_egg));
    }
}
