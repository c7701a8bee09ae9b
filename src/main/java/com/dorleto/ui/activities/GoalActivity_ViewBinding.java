/*
 * Wires each @BindView field of GoalActivity to its view in the given source view by id and checks
 * its type, using ButterKnife's findRequiredViewAsType. The description string names the field in
 * the error raised when a required view is missing or of another type. Construction binds every
 * field in one pass. unbind clears those fields and the stored target. A second unbind finds the
 * target null and returns at once.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.dorleto.views.monthpicker.CustomMonthPicker;
import com.dorleto.views.monthpicker.CustomQuarterPicker;
import com.dorleto.views.monthpicker.CustomYearPicker;
import com.dorleto.views.statistics.CirStatView;

public class GoalActivity_ViewBinding<T extends GoalActivity> implements Unbinder {
    /**
     * Held only between construction and unbind; null afterwards.
     */
    protected T target;

    /**
     * Every lookup is required, so binding fails at once on a layout without one of these ids
     * instead of leaving a null field.
     */
    public GoalActivity_ViewBinding(T target,
            View source) {
        this.target = target;

        target.monthPicker = Utils.findRequiredViewAsType(source, R.id.month_picker, "field 'monthPicker'",
                CustomMonthPicker.class);
        target.tvGoalMonthCompleted = Utils.findRequiredViewAsType(source, R.id.tv_goal_month_completed,
                "field 'tvGoalMonthCompleted'", TextView.class);
        target.tvGoalMonthAvg = Utils.findRequiredViewAsType(source, R.id.tv_goal_month_avg, "field 'tvGoalMonthAvg'",
                TextView.class);
        target.tvGoalMonthGoalMet = Utils.findRequiredViewAsType(source, R.id.tv_goal_month_goal_met,
                "field 'tvGoalMonthGoalMet'", TextView.class);
        target.tvGoalMonthGoal = Utils.findRequiredViewAsType(source, R.id.tv_goal_month_goal, "field 'tvGoalMonthGoal'",
                TextView.class);
        target.cirStatViewMonth = Utils
                .findRequiredViewAsType(source, R.id.month_cir_stat_view, "field 'cirStatViewMonth'",
                        CirStatView.class);
        // Quarter section, including the three chart rows and their month labels.
        target.quarterPicker = Utils.findRequiredViewAsType(source, R.id.quarter_picker, "field 'quarterPicker'",
                CustomQuarterPicker.class);
        target.tvGoalQuarterCompleted = Utils.findRequiredViewAsType(source, R.id.tv_goal_quarter_completed,
                "field 'tvGoalQuarterCompleted'", TextView.class);
        target.tvGoalQuarterAvg = Utils.findRequiredViewAsType(source, R.id.tv_goal_quarter_avg, "field 'tvGoalQuarterAvg'",
                TextView.class);
        target.tvGoalQuarterGoalMet = Utils.findRequiredViewAsType(source, R.id.tv_goal_quarter_goal_met,
                "field 'tvGoalQuarterGoalMet'", TextView.class);
        target.tvGoalQuarterGoal = Utils.findRequiredViewAsType(source, R.id.tv_goal_quarter_goal,
                "field 'tvGoalQuarterGoal'", TextView.class);
        target.quarterCirStatViewFirst = Utils.findRequiredViewAsType(source, R.id.quarter_cir_stat_view_first,
                "field 'quarterCirStatViewFirst'", CirStatView.class);
        target.quarterCirStatViewSecond = Utils.findRequiredViewAsType(source, R.id.quarter_cir_stat_view_second,
                "field 'quarterCirStatViewSecond'", CirStatView.class);
        target.quarterCirStatViewThird = Utils.findRequiredViewAsType(source, R.id.quarter_cir_stat_view_third,
                "field 'quarterCirStatViewThird'", CirStatView.class);
        target.firstLeftTv = Utils.findRequiredViewAsType(source, R.id.first_left_tv, "field 'firstLeftTv'",
                TextView.class);
        target.secondLeftTv = Utils.findRequiredViewAsType(source, R.id.second_left_tv, "field 'secondLeftTv'",
                TextView.class);
        target.thirdLeftTv = Utils.findRequiredViewAsType(source, R.id.third_left_tv, "field 'thirdLeftTv'",
                TextView.class);
        // Year section views.
        target.yearPicker = Utils.findRequiredViewAsType(source, R.id.year_picker, "field 'yearPicker'",
                CustomYearPicker.class);
        target.tvGoalYearCompleted = Utils.findRequiredViewAsType(source, R.id.tv_goal_year_completed,
                "field 'tvGoalYearCompleted'", TextView.class);
        target.tvGoalYearAvg = Utils.findRequiredViewAsType(source, R.id.tv_goal_year_avg, "field 'tvGoalYearAvg'",
                TextView.class);
        target.tvGoalYearGoalMet = Utils.findRequiredViewAsType(source, R.id.tv_goal_year_goal_met,
                "field 'tvGoalYearGoalMet'", TextView.class);
        target.tvGoalYearGoal = Utils.findRequiredViewAsType(source, R.id.tv_goal_year_goal, "field 'tvGoalYearGoal'",
                TextView.class);
        target.yearCirStatView = Utils
                .findRequiredViewAsType(source, R.id._year_cir_stat_view, "field 'yearCirStatView'",
                        CirStatView.class);
    }

    /**
     * Drops the activity's references to its views so they are not reached after unbinding.
     */
    @Override
    public void unbind() {
        T target = this.target;
        // Makes repeated calls harmless: after the first one the target is null.
        if (target == null) {
            return;
        }
        target.monthPicker = null;
        target.tvGoalMonthCompleted = null;
        target.tvGoalMonthAvg = null;
        target.tvGoalMonthGoalMet = null;
        target.tvGoalMonthGoal = null;
        target.cirStatViewMonth = null;
        target.quarterPicker = null;
        target.tvGoalQuarterCompleted = null;
        target.tvGoalQuarterAvg = null;
        target.tvGoalQuarterGoalMet = null;
        target.tvGoalQuarterGoal = null;
        target.quarterCirStatViewFirst = null;
        target.quarterCirStatViewSecond = null;
        target.quarterCirStatViewThird = null;
        target.firstLeftTv = null;
        target.secondLeftTv = null;
        target.thirdLeftTv = null;
        target.yearPicker = null;
        target.tvGoalYearCompleted = null;
        target.tvGoalYearAvg = null;
        target.tvGoalYearGoalMet = null;
        target.tvGoalYearGoal = null;
        target.yearCirStatView = null;
        // Cleared last, once every field of the target has been nulled.
        this.target = null;
    }
}
