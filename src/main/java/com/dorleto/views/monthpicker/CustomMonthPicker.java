/*
 * Shows a three-part month header: the previous month on the left, the selected month in the
 * middle and the next month on the right. Taps on either side step the selection. The inner Month
 * object holds the selected year and month, plus an end bound fixed to the month current at
 * inflation, so stepping forward stops there while stepping back has no limit. Each tap handler
 * changes the selection, calls updateLabels to refresh the labels and the right side's visibility,
 * and then reports the month to the listener. With hasPast30Days set, a right tap at the last
 * month switches to a recent-days view, which is reported with the flag true.
 */
package com.dorleto.views.monthpicker;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.utils.prefs.CalendarNames;
import com.dorleto.views.ActivityStyler;

import java.util.Calendar;

import app.log.AppLog;

public class CustomMonthPicker extends RelativeLayout {
    private ViewGroup rootLayout;
    private OnMonthChangedListener monthListener;
    private OnCenterClickListener centerListener;
    // label
    private TextView leftText;
    private TextView middleText;
    private TextView rightText;
    private LinearLayout rightLayout;
    /**
     * Enables the extra recent-days step after the latest month; it also makes Month.getNextTitle
     * offer that step instead of an empty label.
     */
    private boolean hasPast30Days = false;// true: 显示最近30天
    /**
     * True while the recent-days view is on screen; a left tap then only leaves that view instead
     * of moving the month.
     */
    private boolean showingPast30Days = false;
    // Year and month(0-11) of the dates
    private Month selection;

    public CustomMonthPicker(Context context) {
        this(context, null);
    }

    public CustomMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme color from ActivityStyler becomes the header background, while useWhiteLayout
        // passes -1 instead.
        inflateLayout(context, R.layout.custom_month_picker,
                ActivityStyler.getThemeColor(getContext(), false));
    }

    public int getSelectedYear() {
        return selection.year;
    }

    public int getSelectedMonth() {
        return selection.month;
    }

    /** The middle label: the selected month, or the recent-days title. */
    public CharSequence getTitle() {
        return middleText.getText();
    }

    /**
     * Can run more than once: useWhiteLayout clears the children and calls it again, which
     * rebuilds the label references and resets the selection to the current month, while the
     * listener fields are kept.
     */
    private void inflateLayout(Context context, int layoutResId, int backgroundColor) {
        // Inflated without a parent and then added through addView at the end, as this view's only
        // child.
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null, false);
        leftText = (TextView) contentView.findViewById(R.id.left_text_view);
        middleText = (TextView) contentView.findViewById(R.id.middle_text_view);
        rightText = (TextView) contentView.findViewById(R.id.right_text_view);
        LinearLayout centerLayout = (LinearLayout) contentView.findViewById(R.id.center_layout);
        LinearLayout leftLayout = (LinearLayout) contentView.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) contentView.findViewById(R.id.right_layout);
        rootLayout = (ViewGroup) contentView.findViewById(R.id.root_layout);
        // 默认背景色
        if (backgroundColor != -1) {
            // A value of -1 skips this, so the layout keeps its own background.
            rootLayout.setBackgroundColor(backgroundColor);
        }
        Calendar calendar = Calendar.getInstance();
        // Start and end are both the current month, so the picker opens on the latest month and
        // next() cannot move past it.
        selection = new Month(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        centerLayout.setOnClickListener(this::onCenterClick);
        leftLayout.setOnClickListener(this::onLeftClick);
        rightLayout.setOnClickListener(this::onRightClick);

        // Labels are filled before the view is attached; no listener is called during inflation.
        updateLabels();
        addView(contentView);
    }

    void onCenterClick(View v) {
        if (centerListener != null) {
            centerListener.onCenterClick();
        }
    }

    void onLeftClick(View v) {
        // In the recent-days view a left tap returns to the selected month without changing it;
        // the left label already shows that month's name. Otherwise the tap steps back one month,
        // with no lower limit.
        if (hasPast30Days) {
            if (showingPast30Days) {
                showingPast30Days = false;
            } else {
                selection.previous();
            }
        } else {
            selection.previous();
        }
        // Restores the three month labels and the right side that showPast30Days hid; the listener
        // then gets the flag false even when only the recent view was left.
        updateLabels();
        if (monthListener != null) {
            monthListener.onMonthChanged(selection.year, selection.month, false);
        }
    }

    void onRightClick(View v) {
        // The recent view is offered only from the latest month. Elsewhere next() advances; at the
        // latest month without recent days it does not move, and the right side is hidden there
        // because the next title is empty.
        if (hasPast30Days && selection.isLatest()) {
            showPast30Days();
        } else {
            selection.next();
            updateLabels();
            if (monthListener != null) {
                monthListener.onMonthChanged(selection.year, selection.month, false);
            }
        }
    }

    public void useWhiteLayout() {
        removeAllViews();
        inflateLayout(getContext(), R.layout.custom_month_picker_white, -1);
    }

    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setOnMonthChangedListener(OnMonthChangedListener monthChangedListener) {
        this.monthListener = monthChangedListener;
    }

    public void setOnCenterClickListener(OnCenterClickListener centerClickListener) {
        this.centerListener = centerClickListener;
    }

    /**
     * Turning it on switches straight to the recent-days view for the current selection; turning
     * it off leaves the labels as they are.
     */
    public void setHasPast30Days(boolean hasPast30Days) {
        this.hasPast30Days = hasPast30Days;
        if (hasPast30Days) {
            showPast30Days();
        }
    }

    /**
     * The month must be 0-11 because it indexes the month-name array when the labels are rebuilt.
     */
    public void setYearMonth(int year, int month) {
        AppLog.log("year: " + year + "month: " + month);
        this.selection.setYearMonth(year, month);
        updateLabels();
        if (monthListener != null) {
            monthListener.onMonthChanged(selection.year, selection.month, false);
        }
    }

    /**
     * The listener hears of the switch first, with the flag true and the still-selected month.
     * Then the left label shows that month's name as the way back, the middle shows the
     * recent-days title, and the right side is hidden.
     */
    private void showPast30Days() {
        if (monthListener != null) {
            monthListener.onMonthChanged(selection.year, selection.month, true);
        }
        showingPast30Days = true;
        leftText.setText(selection.getMonthName());
        middleText.setText(getContext().getString(R.string.core_stat_recent_28_days));
        middleText.measure(0, 0);
        rightLayout.setVisibility(GONE);
    }


    /**
     * The right side is hidden only when the next title is empty, which happens at the latest
     * month with hasPast30Days off. measure(0, 0) measures the middle label with unspecified size
     * limits after its text changes.
     */
    private void updateLabels() {
        leftText.setText(selection.getPreviousTitle());
        middleText.setText(selection.getTitle());
        String nextTitle = selection.getNextTitle();
        rightText.setText(nextTitle);
        middleText.measure(0, 0);
        if (TextUtils.isEmpty(nextTitle)) {
            rightLayout.setVisibility(GONE);
        } else {
            rightLayout.setVisibility(VISIBLE);
        }
    }

    public interface OnCenterClickListener {
        void onCenterClick();
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(int year, int month, boolean recent30Days);
    }

    /**
     * Holds the selected year and 0-11 month plus an inclusive end month; next() and previous()
     * change it in place and return it, so a copy can be stepped in one expression.
     */
    class Month {
        private int year;
        private int month;
        private int endYear;
        private int endMonth;
        /**
         * Captured once at construction and used by getTitle to decide whether the year must be
         * shown.
         */
        private int currentYear;

        Month(int year, int month, int endYear, int endMonth) {
            this.year = year;
            this.month = month;
            this.endYear = endYear;
            this.endMonth = endMonth;
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
        }

        /**
         * Copies only year and month; the end fields stay 0, so a copy's next() steps for any year
         * above 0, and the label helpers test the bound on the original first.
         */
        Month(Month copy) {
            this.year = copy.year;
            this.month = copy.month;
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
        }

        void setYearMonth(int year, int month) {
            this.year = year;
            this.month = month;

        }

        boolean isLatest() {
            return (year == endYear && month == endMonth);
        }

        Month next() {
            if (!isLatest()) {
                // Calendar months run from JANUARY (0) to DECEMBER (11): month 11 steps to month 0
                // of the next year.
                if (month < Calendar.DECEMBER) {
                    month++;
                } else {
                    month = Calendar.JANUARY;
                    year++;
                }
            }
            return this;
        }

        Month previous() {
            // Stepping back from month 0 gives month 11 of the year before.
            if (month > Calendar.JANUARY) {
                month--;
            } else {
                month = Calendar.DECEMBER;
                year--;
            }
            return this;
        }

        String getMonthName() {
            return CalendarNames.getMonthNames()[month];
        }

        String getTitle() {
            // Within the current year only the month name is shown; other years go through
            // DateUtils with the day left out and names abbreviated, so the label carries month
            // and year.
            if (currentYear == year) {
                return CalendarNames.getMonthNames()[month];
            } else {
                Calendar calendar = Calendar.getInstance();
                // Day 1 keeps the date valid for every month before it is formatted.
                calendar.set(year, month, 1);
                int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL;
                return DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(), flags);
            }
        }

        String getPreviousTitle() {
            // Stepping a copy keeps the real selection unchanged.
            Month prevMonth = new Month(this).previous();
            return prevMonth.getMonthName();
        }

        String getNextTitle() {

            // At the end bound the right label becomes the recent-days title when that mode is on,
            // or else an empty string, which updateLabels uses to hide the right side.
            if (isLatest()) {
                return hasPast30Days ? getContext().getString(R.string.core_stat_recent_28_days) : "";
            } else {
                Month nextMonth = new Month(this).next();
                return nextMonth.getMonthName();
            }

        }
    }
}
