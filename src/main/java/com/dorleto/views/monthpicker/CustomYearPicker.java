/*
 * Shows a three-part year header with the previous, selected and next year. Side taps step one
 * year at a time between 2000 and the year current at inflation. The inner Year keeps both bounds:
 * next() and previous() do nothing at a bound, and updateLabels hides the matching side by asking
 * hasPrevious and hasNext rather than testing the label text. Each tap refreshes the labels and
 * then reports the selected year to the listener. The center tap reuses CustomMonthPicker's
 * listener interface.
 */
package com.dorleto.views.monthpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.views.ActivityStyler;

import java.util.Calendar;

public class CustomYearPicker extends RelativeLayout {
    private ViewGroup rootLayout;
    private OnYearChangedListener yearListener;
    private CustomMonthPicker.OnCenterClickListener centerListener;
    // label
    private TextView leftText;
    private TextView middleText;
    private TextView rightText;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private Year selection;

    public CustomYearPicker(Context context) {
        this(context, null);
    }

    public CustomYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default layout with the theme color as background; useWhiteLayout rebuilds with the
        // white layout and -1, which keeps that layout's own background.
        inflateLayout(context, R.layout.custom_month_picker,
                      ActivityStyler.getThemeColor(getContext(), false));
    }


    /**
     * Called again by useWhiteLayout after removeAllViews, which resets the selection to the
     * current year while the listener fields remain.
     */
    private void inflateLayout(Context context, int layoutResId, int backgroundColor) {

        View contentView = LayoutInflater.from(context).inflate(layoutResId, null, false);
        leftText = (TextView) contentView.findViewById(R.id.left_text_view);
        middleText = (TextView) contentView.findViewById(R.id.middle_text_view);
        rightText = (TextView) contentView.findViewById(R.id.right_text_view);
        LinearLayout centerLayout = (LinearLayout) contentView.findViewById(R.id.center_layout);
        leftLayout = (LinearLayout) contentView.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) contentView.findViewById(R.id.right_layout);
        ImageView arrow = (ImageView) contentView.findViewById(R.id.center_arrow_iv);
        rootLayout = (ViewGroup) contentView.findViewById(R.id.root_layout);
        // 默认背景色
        if (backgroundColor != -1) {
            rootLayout.setBackgroundColor(backgroundColor);
        }


        Calendar calendar = Calendar.getInstance();
        // Start and end are both the current year, so the picker opens on the latest year with the
        // right side hidden.
        selection = new Year(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        // Only layouts that contain the center arrow get the upward triangle image.
        if (arrow != null) {
            arrow.setImageResource(R.drawable.spinner_triangle_up);
        }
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
        // previous() does nothing at 2000; the listener is still called with the unchanged year.
        selection.previous();
        updateLabels();
        if (yearListener != null) {
            yearListener.onYearChanged(selection.year);
        }
    }

    void onRightClick(View v) {
        selection.next();
        updateLabels();
        if (yearListener != null) {
            yearListener.onYearChanged(selection.year);

        }
    }

    public void useWhiteLayout() {
        removeAllViews();
        inflateLayout(getContext(), R.layout.custom_month_picker_white, -1);
    }

    public int getSelectedYear() {
        return selection.year;
    }

    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setOnYearChangedListener(OnYearChangedListener yearChangedListener) {
        this.yearListener = yearChangedListener;
    }

    public void setOnCenterClickListener(CustomMonthPicker.OnCenterClickListener centerClickListener) {
        this.centerListener = centerClickListener;
    }


    private void updateLabels() {
        leftText.setText(selection.getPreviousLabel());
        middleText.setText(selection.getLabel());
        String nextLabel = selection.getNextLabel();
        rightText.setText(nextLabel);
        middleText.measure(0, 0);


        // At the end year getNextLabel returns the selected year itself, so each side is shown or
        // hidden from the bounds, not from its label.
        if (!selection.hasNext()) {
            rightLayout.setVisibility(GONE);
        } else {
            rightLayout.setVisibility(VISIBLE);
        }
        if (!selection.hasPrevious()) {
            leftLayout.setVisibility(GONE);
        } else {
            leftLayout.setVisibility(VISIBLE);
        }
    }

    public interface OnYearChangedListener {
        void onYearChanged(int year);
    }

    /**
     * The year range runs from 2000 to endYear inclusive.
     */
    class Year {
        private int year;
        private int endYear;

        /**
         * Copies both fields, so a copy stepped by the label helpers stops at the same bounds.
         */
        Year(Year year0) {
            this.year = year0.year;
            this.endYear = year0.endYear;
        }

        Year(int year, int endYear) {
            this.year = year;
            this.endYear = endYear;
        }

        boolean hasNext() {
            return year < endYear;
        }

        boolean hasPrevious() {
            // From 2001, previous() gives 2000; after that this is false and the left side is
            // hidden.
            return year > 2000;
        }

        Year next() {
            if (hasNext()) {
                year++;
            }
            return this;
        }

        Year previous() {
            if (hasPrevious()) {
                year--;
            }
            return this;
        }

        String getLabel() {
            return String.valueOf(year);
        }

        String getPreviousLabel() {
            return new Year(this).previous().getLabel();
        }

        String getNextLabel() {
            // At the end year next() leaves the copy unchanged, so this returns the selected
            // year's label.
            return new Year(this).next().getLabel();
        }
    }
}
