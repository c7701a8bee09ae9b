/*
 * Shows a goal-progress screen with three sections, one per month, quarter and year, each with a
 * picker, completed, average and goal-met figures, and circular progress charts. Each picker's
 * change listener and onPostResume call a load method. That method asks StatReservoir or
 * YearStatReservoir for data and gets a callback, which hops to the UI thread to fill the views.
 * Tapping the centre of the month or quarter picker opens a dialog with two wheels. The dialog
 * fills two shared wheel fields, and its OK handler writes the choice back into that picker, which
 * fires its listener again.
 */
package com.dorleto.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.ui.activities.base.SwipeBackBaseActivity;
import com.dorleto.ui.activities.settings.custom.SimpleSettingActivity;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.prefs.CalendarNames;
import com.dorleto.utils.stathelper.MonthStatObject;
import com.dorleto.utils.stathelper.stat.StatObject;
import com.dorleto.utils.stathelper.stat.StatReservoir;
import com.dorleto.utils.stathelper.year.YearStatReservoir;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.SwipeBackScrollView;
import com.dorleto.views.monthpicker.CustomMonthPicker;
import com.dorleto.views.monthpicker.CustomQuarterPicker;
import com.dorleto.views.monthpicker.CustomYearPicker;
import com.dorleto.views.statistics.CirStatView;
import com.dorleto.views.statistics.CirStatViewObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Registered as listener of all three pickers, so any selection change reloads only that picker's
 * section.
 */
public class GoalActivity extends SwipeBackBaseActivity
        implements CustomMonthPicker.OnMonthChangedListener,
        CustomQuarterPicker.OnQuarterChangedListener,
        CustomYearPicker.OnYearChangedListener {
    /**
     * Month section: daily pomodoro counts compared against the daily goal.
     */
    @BindView(R.id.month_picker) CustomMonthPicker monthPicker;
    @BindView(R.id.tv_goal_month_completed) TextView tvGoalMonthCompleted;
    @BindView(R.id.tv_goal_month_avg) TextView tvGoalMonthAvg;
    @BindView(R.id.tv_goal_month_goal_met) TextView tvGoalMonthGoalMet;
    @BindView(R.id.tv_goal_month_goal) TextView tvGoalMonthGoal;
    @BindView(R.id.month_cir_stat_view) CirStatView cirStatViewMonth;

    /**
     * Quarter section: one chart row per month of the quarter, each circle being one week compared
     * against the weekly goal.
     */
    @BindView(R.id.quarter_picker) CustomQuarterPicker quarterPicker;
    @BindView(R.id.tv_goal_quarter_completed) TextView tvGoalQuarterCompleted;
    @BindView(R.id.tv_goal_quarter_avg) TextView tvGoalQuarterAvg;
    @BindView(R.id.tv_goal_quarter_goal_met) TextView tvGoalQuarterGoalMet;
    @BindView(R.id.tv_goal_quarter_goal) TextView tvGoalQuarterGoal;
    @BindView(R.id.quarter_cir_stat_view_first) CirStatView quarterCirStatViewFirst;
    @BindView(R.id.quarter_cir_stat_view_second) CirStatView quarterCirStatViewSecond;
    @BindView(R.id.quarter_cir_stat_view_third) CirStatView quarterCirStatViewThird;
    @BindView(R.id.first_left_tv) TextView firstLeftTv;
    @BindView(R.id.second_left_tv) TextView secondLeftTv;
    @BindView(R.id.third_left_tv) TextView thirdLeftTv;

    /**
     * Year section: one circle per month compared against the monthly goal.
     */
    @BindView(R.id.year_picker) CustomYearPicker yearPicker;
    @BindView(R.id.tv_goal_year_completed) TextView tvGoalYearCompleted;
    @BindView(R.id.tv_goal_year_avg) TextView tvGoalYearAvg;
    @BindView(R.id.tv_goal_year_goal_met) TextView tvGoalYearGoalMet;
    @BindView(R.id.tv_goal_year_goal) TextView tvGoalYearGoal;
    @BindView(R.id._year_cir_stat_view) CirStatView yearCirStatView;

    /**
     * Wheels of whichever picker dialog was built last; both the month and quarter dialogs
     * overwrite these, and the OK handlers read them back, so they stay null until a dialog has
     * been shown.
     */
    private NumberPickerView dialogYearPicker;
    private NumberPickerView dialogMonthPicker;

    /**
     * Statistics are not loaded here; onPostResume does it, and that also runs after the first
     * create.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);
        // Must follow setContentView, because binding looks the annotated fields up in the
        // inflated layout.
        ButterKnife.bind(this);
        ActivityStyler.apply(this);
        // Hands the scroll view to the swipe-back base class, presumably so scrolling and the
        // swipe gesture can be told apart.
        setSwipeBackScrollView((SwipeBackScrollView) findViewById(R.id.swipe_back_scrollView));
        monthPicker.useWhiteLayout();
        monthPicker.setOnMonthChangedListener(this);
        yearPicker.useWhiteLayout();
        quarterPicker.setOnQuarterChangedListener(this);
        yearPicker.setOnYearChangedListener(this);
        quarterCirStatViewFirst.setNumEveryRow(5);
        quarterCirStatViewSecond.setNumEveryRow(5);
        quarterCirStatViewThird.setNumEveryRow(5);
        quarterCirStatViewFirst.setVerticalMargin(0);
        quarterCirStatViewSecond.setVerticalMargin(0);
        quarterCirStatViewThird.setVerticalMargin(0);
        yearCirStatView.setNumEveryRow(6);
        // The year picker gets no centre-click dialog; only month and quarter do.
        monthPicker.setOnCenterClickListener(() -> showMonthPickerDialog());
        quarterPicker.setOnCenterClickListener(() -> showQuarterPickerDialog());

        // Swipe-to-close is tracked from the bottom edge, matching the slide-out-bottom animation
        // used in exitWithAnimation.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
    }

    /**
     * Builds the dialog, sizes it, fills both wheels at the month picker's current year and month,
     * then shows it unless the activity is closing.
     */
    void showMonthPickerDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_year_month_picker, false)
                .positiveText(R.string.core_common_ok)
                .onPositive(this::onMonthDialogConfirmed)
                .negativeText(R.string.cancel)
                .build();


        // Caps the wheel area at one third of the screen height; the params must be set back for
        // the new height to take effect.
        ViewGroup rootView = (ViewGroup) dialog.getCustomView().findViewById(R.id.root_layout);
        rootView.getLayoutParams().height = GlobalContext.getScreenHeight() / 3;
        rootView.setLayoutParams(rootView.getLayoutParams());

        dialogYearPicker = (NumberPickerView) rootView.findViewById(R.id.picker_year);
        dialogMonthPicker = (NumberPickerView) rootView.findViewById(R.id.picker_month);
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        // Day 1 first, so today's 31st does not roll a shorter picked month over to the next.
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.YEAR, monthPicker.getSelectedYear());
        now.set(Calendar.MONTH, monthPicker.getSelectedMonth());
        // Reading back through Calendar yields normalised values; for example, picked year 2015
        // and month 1 (February) give wheel indices 15 and 1.
        int targetYear = now.get(Calendar.YEAR);
        int targetMonth = now.get(Calendar.MONTH);

        // The year wheel starts at 2000, so its index is the year minus 2000.
        List<String> yearStrings = new ArrayList<>();
        for (int i = 2000; i <= nowYear; i++) {
            yearStrings.add(String.valueOf(i));
        }
        String[] arr = yearStrings.toArray(new String[yearStrings.size()]);
        dialogYearPicker.refreshByNewDisplayedValues(arr);
        dialogYearPicker.setWrapSelectorWheel(false);
        dialogYearPicker.setOnValueChangedListener(this::onMonthDialogYearChanged);
        // The year listener is attached before the values are set, so later scrolling refreshes
        // the month wheel through onMonthDialogYearChanged.
        dialogYearPicker.setValue(targetYear - 2000);

        // The month wheel for the current year is shortened to months up to now, so future months
        // cannot be picked.
        dialogMonthPicker.refreshByNewDisplayedValues(getMonthNames(targetYear));
        dialogMonthPicker.setWrapSelectorWheel(false);
        dialogMonthPicker.setValue(targetMonth);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Converts wheel indices back: index 15 and 1 become year 2015 and month 1, which setYearMonth
     * applies to the month picker.
     */
    void onMonthDialogConfirmed(
            @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // Guards the case where no dialog has set the shared wheel fields yet.
        if (dialogYearPicker == null || dialogMonthPicker == null) {
            return;
        }
        int year = dialogYearPicker.getValue() + 2000;
        int month = dialogMonthPicker.getValue();
        monthPicker.setYearMonth(year, month);
    }

    /**
     * newVal is a wheel index, so 2000 is added before the month list is rebuilt for that year.
     */
    void onMonthDialogYearChanged(
            @NonNull NumberPickerView picker,
            int oldVal,
            int newVal) {
        dialogMonthPicker.refreshByNewDisplayedValues(getMonthNames(newVal + 2000));
    }

    /**
     * Returns all twelve names for past years; for the current year it returns the names up to and
     * including the current month, e.g. 4 names when the current month index is 3.
     */
    @NonNull
    private String[] getMonthNames(int year) {
        List<String> monthList = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        String[] months;
        if (now.get(Calendar.YEAR) == year) {
            int monthWithNow = now.get(Calendar.MONTH);
            for (int i = 0; i < monthWithNow + 1; i++) {
                monthList.add(CalendarNames.getMonthNames()[i]);
            }
            months = monthList.toArray(new String[monthList.size()]);
        } else {
            months = CalendarNames.getMonthNames();
        }
        return months;
    }

    /**
     * Same layout and sizing as the month dialog, but the second wheel lists quarters; the
     * picker's year is used directly, without Calendar normalising it.
     */
    void showQuarterPickerDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_year_month_picker, false)
                .positiveText(R.string.core_common_ok)
                .onPositive(this::onQuarterDialogConfirmed)
                .negativeText(R.string.cancel)
                .build();

        ViewGroup rootView = (ViewGroup) dialog.getCustomView().findViewById(R.id.root_layout);
        rootView.getLayoutParams().height = GlobalContext.getScreenHeight() / 3;
        rootView.setLayoutParams(rootView.getLayoutParams());

        dialogYearPicker = (NumberPickerView) rootView.findViewById(R.id.picker_year);
        dialogMonthPicker = (NumberPickerView) rootView.findViewById(R.id.picker_month);
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int pickerYear = quarterPicker.getSelectedYear();
        int pickerQuarter = quarterPicker.getSelectedQuarter();

        List<String> yearStrings = new ArrayList<>();
        for (int i = 2000; i <= currentYear; i++) {
            yearStrings.add(String.valueOf(i));
        }
        String[] arr = yearStrings.toArray(new String[yearStrings.size()]);
        dialogYearPicker.refreshByNewDisplayedValues(arr);
        dialogYearPicker.setWrapSelectorWheel(false);
        dialogYearPicker.setOnValueChangedListener(this::onQuarterDialogYearChanged);
        // A picker year of 2015 selects wheel index 15.
        dialogYearPicker.setValue(pickerYear - 2000);

        dialogMonthPicker.refreshByNewDisplayedValues(getQuarterNames(pickerYear));
        dialogMonthPicker.setWrapSelectorWheel(false);
        // Quarters are 1-based and wheel indices 0-based, so quarter 3 selects index 2.
        dialogMonthPicker.setValue(pickerQuarter - 1);
        dialog.show();
    }

    /**
     * Reverses the mapping: wheel index 2 becomes quarter 3, set together with the year on the
     * quarter picker.
     */
    void onQuarterDialogConfirmed(
            @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (dialogYearPicker == null || dialogMonthPicker == null) {
            return;
        }
        int year = dialogYearPicker.getValue() + 2000;
        int quarter = dialogMonthPicker.getValue() + 1;
        quarterPicker.setYearQuarter(year, quarter);
    }

    /**
     * Rebuilds the quarter list for the newly scrolled year, e.g. index 15 means year 2015.
     */
    void onQuarterDialogYearChanged(
            @NonNull NumberPickerView picker,
            int oldVal,
            int newVal) {
        dialogMonthPicker.refreshByNewDisplayedValues(getQuarterNames(newVal + 2000));
    }

    /**
     * Builds labels Q1 to Q4; for the current year the list stops at the quarter that contains
     * today, as reported by CustomQuarterPicker.getQuarterOf.
     */
    @NonNull
    private String[] getQuarterNames(int year) {
        List<String> quarterList = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        int beginQuarter = 1;
        int endQuarter = 4;
        if (now.get(Calendar.YEAR) == year) {
            endQuarter = CustomQuarterPicker.getQuarterOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
        }
        for (int i = beginQuarter; i <= endQuarter; i++) {
            quarterList.add("Q" + i);
        }
        return quarterList.toArray(new String[quarterList.size()]);
    }

    /**
     * Reloads all three sections on each resume, so figures change after the goals are edited in
     * the settings screen opened from the menu.
     */
    @Override public void onPostResume() {
        super.onPostResume();
        loadStatistics();
        ActivityUtils.onActivityResumed(this);
    }

    /**
     * Fires three independent requests; their callbacks can land in any order because each fills
     * only its own section.
     */
    private void loadStatistics() {
        loadMonthStatistics(monthPicker.getSelectedYear(),
                monthPicker.getSelectedMonth());
        loadQuarterYearStatistics(quarterPicker.getSelectedYear(),
                quarterPicker.getSelectedQuarter());
        loadYearStatistics(yearPicker.getSelectedYear());
    }

    /**
     * tabMonth is ignored; any month change reloads only the month section.
     */
    @Override
    public void onMonthChanged(int uiYear, int uiMonth, boolean tabMonth) {
        loadMonthStatistics(uiYear, uiMonth);
    }

    @Override public void onQuarterChanged(int uiYear, int uiQuarter) {
        loadQuarterYearStatistics(uiYear, uiQuarter);
    }

    @Override public void onYearChanged(int uiYear) {
        loadYearStatistics(uiYear);
    }

    /**
     * The reservoir returns one MonthStatObject per month of the year through an asynchronous
     * callback.
     */
    private void loadYearStatistics(int uiYear) {
        YearStatReservoir.getStatObject(uiYear, this::onYearStatisticsLoaded);
    }

    /**
     * runOnUiThread makes sure the views are touched on the UI thread, whichever thread delivers
     * the callback.
     */
    void onYearStatisticsLoaded(List<MonthStatObject> statObjects) {
        runOnUiThread(() -> showYearStatistics(statObjects));
    }

    /**
     * Each month's total is divided by the monthly goal; for example, with goal 100, a total of
     * 150 gives progress 1.5 and counts as goal met.
     */
    void showYearStatistics(List<MonthStatObject> statObjects) {
        float month = 0f;
        int sum = 0;
        int goal = GoalPreferenceKeys.getMonthlyGoal();
        int goalMet = 0;
        ArrayList<CirStatViewObject> data = new ArrayList<>();
        for (MonthStatObject statObject : statObjects) {
            // Cast to float so that, e.g., 50 / 100 gives 0.5 rather than integer 0.
            float progress = statObject.getTotalPomoNum() / (float) goal;
            data.add(new CirStatViewObject(progress, statObject.getTotalPomoNum(),
                    CalendarNames.getMonthLabels()[statObject.getMonth()]));
            sum += statObject.getTotalPomoNum();
            month++;
            if (progress >= 1) {
                goalMet++;
            }
        }
        yearCirStatView.setData(data);
        tvGoalYearCompleted.setText(String.valueOf(sum));
        // month counts the entries actually received, so 600 pomos over 12 entries shows "50.00";
        // English locale keeps a dot as the decimal separator.
        tvGoalYearAvg.setText(String.format(Locale.ENGLISH, "%.2f", sum / month));
        tvGoalYearGoalMet
                .setText(String.format(Locale.ENGLISH, "%.1f", goalMet / month * 100f) + "%");
        tvGoalYearGoal.setText(String.valueOf(goal));
    }

    /**
     * The quarter section reuses the year data; uiQuarter is captured in the lambda because the
     * year callback carries only the list.
     */
    private void loadQuarterYearStatistics(int uiYear, int uiQuarter) {
        YearStatReservoir.getStatObject(uiYear,
                statObjects -> onQuarterStatisticsLoaded(uiQuarter, statObjects));
    }

    void onQuarterStatisticsLoaded(int quarter, List<MonthStatObject> statObjects) {
        runOnUiThread(() -> showQuarterStatistics(quarter, statObjects));
    }

    /**
     * Walks the quarter's month indices in order, sending each month's weekly totals to the first,
     * second and third chart rows; the averages are over all weeks of the quarter.
     */
    void showQuarterStatistics(int quarter, List<MonthStatObject> statObjects) {
        float week = 0f;
        int sum = 0;
        int goal = GoalPreferenceKeys.getWeeklyGoal();
        int goalMet = 0;
        // Month indices index both statObjects and the label array, so the list is treated as
        // ordered by month.
        int[] monthIndexs = CustomQuarterPicker.getQuarterMonths(quarter);
        int count = 0;
        for (int monthIndex : monthIndexs) {
            ArrayList<CirStatViewObject> data = new ArrayList<>();
            // If the list has no entry for a month, that row gets an empty chart but still its
            // label.
            if (statObjects.size() > monthIndex) {
                for (int weeklyPomos : statObjects.get(monthIndex).getWeekNumList()) {
                    float progress = weeklyPomos / (float) goal;
                    data.add(new CirStatViewObject(progress, weeklyPomos, ""));
                    week++;
                    sum += weeklyPomos;
                    if (progress >= 1) {
                        goalMet++;
                    }
                }
            }
            // count is the month's position within the quarter, which picks the row views to fill.
            if (count == 0) {
                quarterCirStatViewFirst.setData(data);
                firstLeftTv.setText(CalendarNames.getMonthLabels()[monthIndex]);
            } else if (count == 1) {
                quarterCirStatViewSecond.setData(data);
                secondLeftTv.setText(CalendarNames.getMonthLabels()[monthIndex]);
            } else if (count == 2) {
                quarterCirStatViewThird.setData(data);
                thirdLeftTv.setText(CalendarNames.getMonthLabels()[monthIndex]);
            }
            count++;
        }
        tvGoalQuarterCompleted.setText(String.valueOf(sum));
        // With no weeks at all, zeros are shown, so sum / week never divides by zero here.
        if (week == 0) {
            tvGoalQuarterAvg.setText(String.format(Locale.ENGLISH, "%.2f", 0f));
            tvGoalQuarterGoalMet.setText(String.format(Locale.ENGLISH, "%.1f", 0f) + "%");
        } else {
            tvGoalQuarterAvg
                    .setText(String.format(Locale.ENGLISH, "%.2f", sum / week));
            tvGoalQuarterGoalMet.setText(
                    String.format(Locale.ENGLISH, "%.1f", goalMet / week * 100f) + "%");
        }
        tvGoalQuarterGoal.setText(String.valueOf(goal));
    }

    /**
     * Asks for the selected month's data; the third argument is passed as null.
     */
    private void loadMonthStatistics(int uiYear, int uiMonth) {
        StatReservoir.getStatObject(uiYear, uiMonth, null, this::onMonthStatisticsLoaded);
    }

    void onMonthStatisticsLoaded(StatObject statObject) {
        runOnUiThread(() -> showMonthStatistics(statObject));
    }

    /**
     * Completed is the size of pomos; the goal-met share is days with at least the daily goal,
     * divided by the number of entries in lineDataList.
     */
    void showMonthStatistics(StatObject statObject) {
        tvGoalMonthCompleted.setText(String.valueOf(statObject.pomos.size()));
        tvGoalMonthAvg.setText(StatReservoir.getAverage(statObject));
        // Float, so that for example 10 / 30 gives about 0.33 rather than 0.
        float goalMet = 0;
        for (Integer line : statObject.lineDataList) {
            if (line >= GoalPreferenceKeys.getDailyGoal()) {
                ++goalMet;
            }
        }

        // On an empty month the goal-met text is left as it was.
        if (statObject.lineDataList.size() != 0) {
            tvGoalMonthGoalMet.setText(
                    StatReservoir.getGoalMet(goalMet / statObject.lineDataList.size()));
        }
        int goal = GoalPreferenceKeys.getDailyGoal();
        tvGoalMonthGoal.setText(String.valueOf(goal));
        // The chart is laid out for the picker's current year and month.
        cirStatViewMonth.setMonthData(
                buildMonthChartData(statObject, goal),
                monthPicker.getSelectedYear(),
                monthPicker.getSelectedMonth());
    }

    /**
     * One circle per lineDataList entry, labelled with its 1-based day number; with goal 8 and 4
     * pomos on the first entry it gets label "1" and progress 0.5.
     */
    @NonNull
    private ArrayList<CirStatViewObject> buildMonthChartData(StatObject statObject, int goal) {
        int year = monthPicker.getSelectedYear();
        int month = monthPicker.getSelectedMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        int daysOfMonth = statObject.lineDataList.size();
        ArrayList<CirStatViewObject> result = new ArrayList<>();
        for (int i = 0; i < daysOfMonth; i++) {
            CirStatViewObject data = new CirStatViewObject();
            data.setLabel(String.valueOf(i + 1));
            data.setProgress(statObject.lineDataList.get(i) / (float) goal);
            data.setCount(statObject.lineDataList.get(i));
            result.add(data);
        }
        return result;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goal_activity_menu, menu);
        return true;
    }

    /**
     * Home closes with the custom animation, goal_setting opens the goal settings screen, and
     * other items go to the superclass, whose result is returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exitWithAnimation();
        } else {
            switch (id) {
                case R.id.goal_setting:
                    startActivity(SimpleSettingActivity.goalIntent(this));
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * Back goes through exitWithAnimation so the exit transition matches the home button; other
     * keys do nothing here and false is returned.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
        }
        return false;
    }

    /**
     * The transition is applied right after finish, so it animates this activity's exit.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.slide_buttom_out);
    }
}
