/*
 * Builds the bottom tab bar: four tabs that switch a ViewPager among pages 0 to 3, and a center
 * button that starts, opens or submits the current pomodoro depending on the run status read from
 * the ProcessActionBar. init must run first to inflate the layout and wire clicks, and
 * setViewPager must be called before any tab click, because the click handlers use the pager
 * directly. A page-change listener keeps the tab highlights in step with the pager and passes the
 * page on to an outside listener. The bar also hosts tutorial tours and a submit tooltip anchored
 * to its tabs and center button.
 */
package com.dorleto.views.actionbar;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorleto.android.R;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.SyncFlagSettings;
import com.dorleto.ui.activities.GoalActivity;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.RunningActivity;
import com.dorleto.ui.activities.SubmitPomoActivity;
import com.dorleto.ui.activities.dialog.NewTodoActivity;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.history.HistoryHelper;
import com.dorleto.views.actionbar.tabs.CenterIcon;
import com.dorleto.views.actionbar.tabs.HistoryIcon;
import com.dorleto.views.actionbar.tabs.StatIcon;
import com.dorleto.views.actionbar.tabs.TodoListIcon;

import it.sephiroth.android.library.tooltip.Tooltip;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class MainBottomBar extends LinearLayout {
    private MainActivity activity;
    private TodoListIcon todoListTab;
    private HistoryIcon historyTab;
    private StatIcon statTab;
    private ImageView settingsTab;
    private ViewPager viewPager;
    private ProcessActionBar.PageSelectedListener pageSelectedListener;
    private ProcessActionBar processActionBar;
    /**
     * Submit hint shown by showSubmitTooltip; refreshStatus hides it once the status leaves
     * TIME_UP.
     */
    private Tooltip.TooltipView tooltip;

    private CenterIcon centerButton;
    private View centerButtonBg;
    /**
     * Tour currently on screen; a new tour cleans up the old one first, and startRunningIfAllowed
     * checks this field during the tutorial.
     */
    private TourGuide tourGuide;

    public MainBottomBar(Context context) {
        this(context, null);
    }

    public MainBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init(MainActivity activity, ProcessActionBar processActionBar) {
        this.activity = activity;
        this.processActionBar = processActionBar;

        // Inflated without a parent, then added with full width and wrapped height at the end of
        // init.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_bottom_bar, null, false);
        LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup tabSettings = (ViewGroup) v.findViewById(R.id.settings_tab_layout);
        settingsTab = (ImageView) v.findViewById(R.id.settings_tab);
        statTab = (StatIcon) v.findViewById(R.id.stat_tab);
        todoListTab = (TodoListIcon) v.findViewById(R.id.todo_tab);
        historyTab = (HistoryIcon) v.findViewById(R.id.history_tab);

        centerButton = (CenterIcon) v.findViewById(R.id.bottom_center_btn);
        centerButtonBg = v.findViewById(R.id.bottom_center_btn_bg);

        // Clicks go to the background view behind the center icon, not to the icon itself.
        centerButtonBg.setOnClickListener(this::onCenterClick);
        centerButtonBg.setOnLongClickListener(this::onCenterLongClick);

        todoListTab.setOnClickListener(this::selectTodoPage);
        historyTab.setOnClickListener((view) -> onHistoryClick(activity, view));
        statTab.setOnClickListener(this::selectStatPage);
        // The settings tab listens on its wrapping layout, so the whole cell responds to taps.
        tabSettings.setOnClickListener(this::selectSettingsPage);

        // Each long-click handler returns true, so the plain click does not also fire.
        todoListTab.setOnLongClickListener((view) -> {
            activity.startActivity(new Intent(activity, NewTodoActivity.class));
            return true;
        });

        historyTab.setOnLongClickListener((view) -> {
            HistoryHelper.open(activity);
            return true;
        });

        statTab.setOnLongClickListener((view) -> {
            activity.startActivity(new Intent(activity, GoalActivity.class));
            return true;
        });

        addView(v, v_params);
    }

    void onCenterClick(View v) {
        handleRunningStatus();
    }

    boolean onCenterLongClick(View view) {
        return startRunningIfAllowed();
    }

    void selectTodoPage(View v) {
        viewPager.setCurrentItem(0, false);
    }

    void onHistoryClick(MainActivity activity, View v) {
        // A second tap on the history tab while its page is showing scrolls that page to the top
        // and animates the history icon back to the current time instead of switching pages.
        if (viewPager.getCurrentItem() == 1) {
            if (activity != null) {
                activity.getPageController().scrollToTop();
            }
            historyTab.animateToCurrentTime();
        } else
            viewPager.setCurrentItem(1, false);
    }

    void selectStatPage(View v) {
        viewPager.setCurrentItem(2, false);
    }

    void selectSettingsPage(View v) {
        viewPager.setCurrentItem(3, false);
    }

    public void setCenterBackground(@DrawableRes int bg) {
        centerButtonBg.setBackgroundResource(bg);
    }

    public void setOnPageSelectedListener(ProcessActionBar.PageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public TourGuide getTourGuide() {
        return tourGuide;
    }

    void refreshStatus() {
        historyTab.animateToCurrentTime();
        // The submit tooltip stays up only while the status is TIME_UP.
        if (tooltip != null && processActionBar.getRunningStatus() != PomoSettings.TIME_UP) {
            tooltip.hide();
        }
    }

    void resetCenterMode() {
        centerButton.setCenterMode(0);
    }

    void setCenterProgress(boolean hasRunningPomo, float progress) {
        centerButton.setProgressMode(progress);
    }

    void setCenterModeSubmit() {
        centerButton.setCenterMode(2);
    }

    public void setViewPager(ViewPager viewPager, boolean refresh) {
        this.viewPager = viewPager;

        // Clears every page-change listener on the pager, not only the one added here, so repeated
        // calls do not stack listeners.
        viewPager.clearOnPageChangeListeners();
        int currentItem = viewPager.getCurrentItem();
        // Icons are refreshed now only on request or when on page 0; otherwise they update at the
        // next page selection.
        if (refresh || currentItem == 0) {
            setIconsStatus(currentItem);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setIconsStatus(position);
                // Selecting any page other than history resets the history icon to the current
                // time.
                if (position != 1) {
                    historyTab.animateToCurrentTime();
                }
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setIconsStatus(int currentItem) {
        todoListTab.setActive(currentItem == 0);
        historyTab.setActive(currentItem == 1);
        statTab.setActive(currentItem == 2);
        // The settings tab is a plain image, so its active state is a swap between two drawables.
        settingsTab.setImageResource(currentItem == 3 ? R.drawable.ic_action_user_active : R.drawable.ic_action_user_inactive);
    }

    public void setHistoryValues(double pomoInc, double activityInc, boolean animate) {
        if (animate) {
            historyTab.animateToAngles(pomoInc, activityInc);
        } else {
            historyTab.setAngles(pomoInc, activityInc);
        }
    }

    /**
     * Slides the bar down by the scrolled offset, at most the given distance (its own height when
     * the distance is not positive), and back up; forceHide slides it out entirely.
     */
    public void updatePosition(double offset, double distance, boolean forceHide) {
        // Example: distance 0 and height 56 with offset 80 gives 56, fully out of view; offset -10
        // gives 0 and offset 30 gives 30.
        double max = distance > 0 ? distance : getHeight();
        setTranslationY((float) (forceHide ? max : Math.max(0, Math.min(max, offset))));
    }

    public void resetHistory() {
        historyTab.animateToCurrentTime();
    }

    public void showStartTutorial() {
        tourGuide = SyncFlagSettings.showTourGuide(activity, R.string.tutorial_start_pomo, R.string.tutorial_start_pomo_description, centerButton,
                true, this::onTourNext);
    }

    void onTourNext(TourGuide tourGuide) {
        // Moving past the start tutorial acts like a tap on the center button.
        handleRunningStatus();
    }

    public void showWorkActivitiesTour(ToolTip.OnButtonClickListener clickListener) {
        if (tourGuide != null) {
            // The previous tour is cleaned up first so overlays do not pile up.
            tourGuide.cleanUp();
        }
        // The empty callback leaves moving through the tour to the tooltip button listener the
        // caller passes in.
        this.tourGuide = SyncFlagSettings.createTourGuide(activity, -1, -1, false, SyncFlagSettings.defaultOverlay(), (guide) -> {
                })
                .setToolTip(SyncFlagSettings.createToolTip(activity.getString(R.string.tutorial_work_activities), activity.getString(R.string.tutorial_work_activities_description), activity.getString(R.string.tutorial_next_step), clickListener).setGravity(Gravity.TOP))
                .playOn(historyTab);
    }

    public void showWorkStatTour(ToolTip.OnButtonClickListener clickListener) {
        if (tourGuide != null) {
            tourGuide.cleanUp();
        }
        // Same steps as the activities tour, anchored on the statistics tab with a closing button
        // label.
        this.tourGuide = SyncFlagSettings.createTourGuide(activity, -1, -1, false, SyncFlagSettings.defaultOverlay(), (guide) -> {
                })
                .setToolTip(SyncFlagSettings.createToolTip(activity.getString(R.string.tutorial_work_stat), activity.getString(R.string.tutorial_work_stat_description), activity.getString(R.string.tutorial_got_it), clickListener).setGravity(Gravity.TOP))
                .playOn(statTab);
    }


    public void showSubmitTooltip() {
        // Any earlier tooltip is hidden so only one shows at a time.
        if (tooltip != null) tooltip.hide();
        // Anchored above the center button; it closes on a touch anywhere and consumes that touch,
        // and appears after 200 ms with an overlay.
        tooltip = Tooltip.make(getContext(),
                new Tooltip.Builder(101)
                        .anchor(centerButton, Tooltip.Gravity.TOP)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, -1L)
                        .text(getContext().getString(R.string.tutorial_tap_to_submit_pomo))
                        .showDelay(200L)
                        .withArrow(true)
                        .maxWidth(400)
                        .withOverlay(true)
                        .withStyleId(R.style.ToolTipLayoutDefaultStyle)
                        .build()
        );

        tooltip.show();
    }


    private boolean startRunningIfAllowed() {
        // During the tutorial, with a tour on screen and the tutorial not done, the long click
        // opens nothing; true is returned in every case so the plain click never follows.
        if (!GlobalContext.isInTutorial() || tourGuide == null || PomoSettings.isTutorialDone()) {
            if (activity != null) {
                activity.startActivity(new Intent(activity, RunningActivity.class));
            }
        }
        return true;
    }

    public void handleRunningStatus() {
        // IDLE switches the status to POMO before opening the running screen; POMO opens it except
        // during the tutorial; BREAK opens it; TIME_UP opens the submit screen; any other status
        // does nothing.
        switch (processActionBar.getRunningStatus()) {
            case PomoSettings.IDLE:
                ActivityHelper.changeStatus(PomoSettings.POMO, getContext());

                startRunningActivity();
                break;
            case PomoSettings.POMO:
                if (!GlobalContext.isInTutorial()) {
                    startRunningActivity();
                }
                break;
            case PomoSettings.BREAK:
                startRunningActivity();
                break;
            case PomoSettings.TIME_UP:
                getContext().startActivity(new Intent(getContext(), SubmitPomoActivity.class));
                break;
            default:
                break;
        }

        // Runs after every branch, so the action bar and the current activity show any status
        // change made above.
        processActionBar.refreshState();

        if (GlobalContext.getCurrentActivity() != null) {
            ActivityUtils.refresh(GlobalContext.getCurrentActivity());
        }
    }

    private void startRunningActivity() {
        Intent intent = new Intent(getContext(), RunningActivity.class);
        getContext().startActivity(intent);
    }
}
