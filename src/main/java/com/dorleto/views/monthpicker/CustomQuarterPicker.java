/*
 * Shows a three-part quarter header (previous, selected and next quarter) in the white layout,
 * with side taps stepping one quarter at a time. The starting quarter comes from getQuarterOf for
 * today, which counts a day by the month its week started in. That quarter is also the end bound,
 * so next() cannot pass it, while previous() has no limit. Each step refreshes the labels through
 * updateLabels and reports year and quarter to the listener. The static helpers convert between
 * dates, quarters and month numbers for callers.
 */
package com.dorleto.views.monthpicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;

import java.util.Calendar;

public class CustomQuarterPicker extends RelativeLayout {
    private OnQuarterChangedListener quarterListener;
    private OnCenterClickListener centerListener;
    // label
    private TextView leftText;
    private TextView middleText;
    private TextView rightText;
    private LinearLayout rightLayout;
    // Year and quarter (1-4) of the selection
    private Quarter selection;

    public CustomQuarterPicker(Context context) {
        this(context, null);
    }

    public CustomQuarterPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * A day whose week, counted from the configured first weekday, began in the previous month
     * counts as the previous month. For example, month 3 becomes month 2 and gives quarter 1.
     * January wraps to month 11, so it gives quarter 4 while the year is left to the caller.
     */
    public static int getQuarterOf(int year, int month, int day) {
        // Months 0-2, and any value outside 0-11, leave this default of 1.
        int quarter = 1;
        Calendar calendar = Calendar.getInstance();
        // The week start comes from the app setting, so the same date can fall in a different
        // month, and quarter, under different settings.
        calendar.setFirstDayOfWeek(AppSettings.getFirstDayOfWeek());
        calendar.set(year, month, day);
        // The days since the week's first day reach back past day 1 of the month.
        if ((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7 >= day) {
            month--;
            // Month -1 wraps to December; the year is not changed here.
            if (month < 0) {
                month = Calendar.DECEMBER;
            }
        }
        if (month < 0 || month > 2) {

            if (month >= 3 && month <= 5) {
                quarter = 2;
            } else if (month >= 6 && month <= 8) {
                quarter = 3;
            } else if (month >= 9 && month <= 11) {
                quarter = 4;
            }
        }
        return quarter;
    }

    /**
     * Maps a quarter to its three 0-based months: quarter 2 gives {3, 4, 5}. Values outside 1-4
     * follow the same formula, so quarter 0 gives {-3, -2, -1}.
     */
    public static int[] getQuarterMonths(int quarter) {
        int[] quarterMonths = new int[3];
        quarterMonths[0] = (quarter - 1) * 3;
        quarterMonths[1] = (quarter - 1) * 3 + 1;
        quarterMonths[2] = (quarter - 1) * 3 + 2;
        return quarterMonths;
    }

    public int getSelectedYear() {
        return selection.year;
    }

    public int getSelectedQuarter() {
        return selection.quarter;
    }

    private void inflateLayout(Context context) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.custom_month_picker_white, null, false);
        leftText = (TextView) contentView.findViewById(R.id.left_text_view);
        middleText = (TextView) contentView.findViewById(R.id.middle_text_view);
        rightText = (TextView) contentView.findViewById(R.id.right_text_view);
        LinearLayout centerLayout = (LinearLayout) contentView.findViewById(R.id.center_layout);
        LinearLayout leftLayout = (LinearLayout) contentView.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) contentView.findViewById(R.id.right_layout);
        Calendar calendar = Calendar.getInstance();
        // Today's date goes through the week rule, so in the first days of a quarter's first month
        // the opening quarter can be the one before the calendar quarter.
        int quarter = getQuarterOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // A January day that counts as December gives quarter 4 of the previous year.
        int year = calendar.get(Calendar.YEAR)
                - (calendar.get(Calendar.MONTH) == Calendar.JANUARY && quarter == 4 ? 1 : 0);
        // Start equals end, so the picker opens on the latest quarter with the right side hidden.
        selection = new Quarter(year, quarter, year, quarter);

        centerLayout.setOnClickListener(this::onCenterClick);
        leftLayout.setOnClickListener(this::onLeftClick);
        rightLayout.setOnClickListener(this::onRightClick);

        updateLabels();
        addView(contentView);
    }

    void onCenterClick(View v) {
        if (centerListener != null) {
            centerListener.onCenterClick();
        }
    }

    void onLeftClick(View v) {
        // No lower limit: quarter 1 steps to quarter 4 of the year before.
        selection.previous();
        updateLabels();
        if (quarterListener != null) {
            quarterListener.onQuarterChanged(selection.year, selection.quarter);
        }
    }

    void onRightClick(View v) {
        // At the end quarter next() leaves the selection unchanged, but the listener is still
        // called with it.
        selection.next();
        updateLabels();
        if (quarterListener != null) {
            quarterListener.onQuarterChanged(selection.year, selection.quarter);
        }
    }


    public void setOnQuarterChangedListener(OnQuarterChangedListener quarterChangedListener) {
        this.quarterListener = quarterChangedListener;
    }

    public void setOnCenterClickListener(OnCenterClickListener centerClickListener) {
        this.centerListener = centerClickListener;
    }

    /**
     * The values are stored as given and the labels are rebuilt from them; the step logic expects
     * quarter in 1-4.
     */
    public void setYearQuarter(int year, int quarter) {
        this.selection.setYearQuarter(year, quarter);
        updateLabels();
        if (quarterListener != null) {
            quarterListener.onQuarterChanged(selection.year, selection.quarter);
        }
    }


    private void updateLabels() {
        leftText.setText(selection.getPreviousLabel());
        middleText.setText(selection.getLabel());
        String nextTitle = selection.getNextLabel();
        rightText.setText(nextTitle);
        middleText.measure(0, 0);
        // The next label is empty only at the end quarter, which hides the right side.
        if (TextUtils.isEmpty(nextTitle)) {
            rightLayout.setVisibility(GONE);
        } else {
            rightLayout.setVisibility(VISIBLE);
        }
    }


    public interface OnCenterClickListener {
        void onCenterClick();
    }

    public interface OnQuarterChangedListener {
        void onQuarterChanged(int year, int quarter);
    }

    /**
     * Holds the selected year and quarter 1-4 with an inclusive end quarter; stepping changes the
     * object in place and returns it.
     */
    class Quarter {
        private int year;
        private int quarter;
        private int endYear;
        private int endQuarter;

        Quarter(int year, int quarter, int endYear, int endQuarter) {
            this.year = year;
            this.quarter = quarter;
            this.endYear = endYear;
            this.endQuarter = endQuarter;
        }

        /**
         * The end fields stay 0, so a copy's next() steps for any year above 0; getNextLabel tests
         * the bound on the original first.
         */
        Quarter(Quarter copy) {
            this.year = copy.year;
            this.quarter = copy.quarter;
        }

        void setYearQuarter(int year, int quarter) {
            this.year = year;
            this.quarter = quarter;

        }

        boolean isLatest() {
            return (year == endYear && quarter == endQuarter);
        }

        Quarter next() {
            if (!isLatest()) {
                // Quarter 4 steps to quarter 1 of the next year.
                if (quarter < 4) {
                    quarter++;
                } else {
                    quarter = 1;
                    year++;
                }
            }
            return this;
        }

        Quarter previous() {
            if (quarter > 1) {
                quarter--;
            } else {
                quarter = 4;
                year--;
            }
            return this;
        }

        String getLabel() {
            // Plain concatenation: the year, a space, Q and the quarter number.
            return year + " Q" + quarter;
        }

        String getPreviousLabel() {
            Quarter prevQuarter = new Quarter(this).previous();
            return prevQuarter.getLabel();
        }

        String getNextLabel() {
            if (isLatest()) {
                return "";
            } else {
                Quarter nextQuarter = new Quarter(this).next();
                return nextQuarter.getLabel();
            }

        }
    }
}
