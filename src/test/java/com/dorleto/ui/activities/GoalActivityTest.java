/*
 * Checks GoalActivity, opened from the statistics page's menu, against pomos seeded with
 * StatPeriodsTest helpers. Figures are read through waitText, which is given the text to wait for,
 * because the screen fills them in after loading. The tests cover month and year counts with the
 * month's goal rate, a quarter picked in the dialog, the scroll view refusing a pull down that
 * starts with an upward move, how a day maps to a quarter when weeks start on Monday, and the
 * month dialog opening on the picker's month.
 */
package com.dorleto.ui.activities;

import static com.dorleto.ui.StatisticsFragmentTest.openStatPage;
import static com.dorleto.ui.activities.SubmitPomoActivityTest.touch;
import static com.dorleto.ui.activities.TimerTest.app;
import static com.dorleto.ui.StatisticsFragmentTest.waitText;
import static com.dorleto.utils.stathelper.StatPeriodsTest.addPomo;
import static com.dorleto.utils.stathelper.StatPeriodsTest.addPomos2023;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.views.SwipeBackScrollView;
import com.dorleto.views.monthpicker.CustomMonthPicker;
import com.dorleto.views.monthpicker.CustomQuarterPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

/** The goals screen, opened from the statistics page's menu: month, year and a quarter picked in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {
  @Test
  public void showsMonthQuarterAndYearAgainstTheGoals() throws Exception {
    addPomos2023();
    Calendar today = Calendar.getInstance();
    // Moves the time to one second past midnight, so all three pomos fall on today's date whatever
    // the time of the run.
    today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
    for (int i = 0; i < 3; i++) addPomo("Today", today);
    // With a day goal of 2, today's 3 pomos make today a day that meets the goal.
    GoalPreferenceKeys.setDayGoal(2);
    GoalPreferenceKeys.setWeekGoal(2);
    MainActivity main = openStatPage();
    shadowOf(main).clickMenuItem(R.id.menu_item_goal);
    Intent intent = shadowOf(main).getNextStartedActivity();
    View goals = Robolectric.buildActivity(GoalActivity.class, intent).setup().get().getWindow().getDecorView();

    assertEquals("3", waitText(goals, R.id.tv_goal_month_completed, "3"));
    assertEquals("2", waitText(goals, R.id.tv_goal_month_goal, "2"));
    // One day met out of the days of the month so far. On the 8th, for example, 100 / 8 gives
    // "12.5%".
    String met = String.format(Locale.ENGLISH, "%.1f%%", 100f / today.get(Calendar.DAY_OF_MONTH));
    assertEquals(met, waitText(goals, R.id.tv_goal_month_goal_met, met));
    assertEquals("3", waitText(goals, R.id.tv_goal_year_completed, "3"));

    // Q1 2023 has 13 weeks (Jan 2 to Apr 2) with 6 pomos; two weeks reach the weekly goal of 2.
    goals.findViewById(R.id.quarter_picker).findViewById(R.id.center_layout).performClick();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    ((NumberPickerView) dialog.getCustomView().findViewById(R.id.picker_year)).setValue(23);
    ((NumberPickerView) dialog.getCustomView().findViewById(R.id.picker_month)).setValue(0);
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals("6", waitText(goals, R.id.tv_goal_quarter_completed, "6"));
    // 6 pomos over 13 weeks is 0.4615, shown as "0.46". 2 weeks over 13 is 15.38 %, shown as
    // "15.4%".
    assertEquals("0.46", waitText(goals, R.id.tv_goal_quarter_avg, "0.46"));
    assertEquals("15.4%", waitText(goals, R.id.tv_goal_quarter_goal_met, "15.4%"));

    // A tap that slid up a little on the title, then a swipe up from the labels below it: the
    // swipe's first move is upward, so a pull down can't start.
    SwipeBackScrollView scroll = (SwipeBackScrollView) goals.findViewById(R.id.swipe_back_scrollView);
    ViewGroup content = (ViewGroup) scroll.getChildAt(0);
    // y1 is 2 px above the bottom of the first child of the content and y2 is 2 px above the
    // bottom of the third, so both touches fall inside those views.
    float y1 = content.getChildAt(0).getBottom() - 2, y2 = content.getChildAt(2).getBottom() - 2;
    // The first gesture is a full down, move and up, so any state it leaves must not carry into
    // the second. The second stops after its upward move.
    touch(scroll, MotionEvent.ACTION_DOWN, 50, y1);
    touch(scroll, MotionEvent.ACTION_MOVE, 50, y1 - 4);
    touch(scroll, MotionEvent.ACTION_UP, 50, y1 - 4);
    touch(scroll, MotionEvent.ACTION_DOWN, 50, y2);
    touch(scroll, MotionEvent.ACTION_MOVE, 50, y2 - 4);
    assertFalse(scroll.canSwipeBack());
  }

  @Test
  public void aQuarterBeginsWithTheWeekThatStartsInIt() {
    // Stores Monday as the first day of the week, as a string. commit writes it synchronously,
    // before getQuarterOf reads it.
    PreferenceManager.getDefaultSharedPreferences(app()).edit()
        .putString(AppSettings.FIRST_DAY_OF_WEEK, String.valueOf(Calendar.MONDAY)).commit();
    // 1 April 2024 is a Monday; 1 January 2025, a Wednesday, ends a week begun in 2024.
    assertEquals(2, CustomQuarterPicker.getQuarterOf(2024, Calendar.APRIL, 2));
    // The day before a quarter's first Monday ends a week begun in the first quarter, so it stays
    // there.
    assertEquals(1, CustomQuarterPicker.getQuarterOf(2024, Calendar.MARCH, 31));
    assertEquals(4, CustomQuarterPicker.getQuarterOf(2025, Calendar.JANUARY, 1));
    // The first Monday of the year starts the first week of its first quarter.
    assertEquals(1, CustomQuarterPicker.getQuarterOf(2025, Calendar.JANUARY, 6));
  }

  @Test
  public void theMonthDialogOpensOnThePickedMonth() {
    View goals = Robolectric.buildActivity(GoalActivity.class).setup().get().getWindow().getDecorView();
    CustomMonthPicker picker = (CustomMonthPicker) goals.findViewById(R.id.month_picker);
    // February 2023 has 28 days: opened on the 29th to the 31st, the dialog showed March.
    picker.setYearMonth(2023, Calendar.FEBRUARY);
    picker.findViewById(R.id.center_layout).performClick();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    // The year picker shows 23 and the month picker February, not the month after it.
    assertEquals(23, ((NumberPickerView) dialog.getCustomView().findViewById(R.id.picker_year)).getValue());
    assertEquals(Calendar.FEBRUARY, ((NumberPickerView) dialog.getCustomView().findViewById(R.id.picker_month)).getValue());
  }
}
