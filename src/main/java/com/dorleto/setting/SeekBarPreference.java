/*
 * A settings row that edits an integer with a slider and shows the value in a side label, either
 * as a count or as a minutes duration. The row keeps one SeekBar for its whole life and moves it
 * into each newly bound row layout. Slider progress is offset by the minimum, and
 * onProgressChanged is the single path that clamps, snaps, checks the change listener, stores and
 * persists a value. Values chosen in the number picker go back through setProgress, so they take
 * the same path. A number picker opens from the label only after setFragmentManager has been
 * called.
 */
package com.dorleto.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.prefs.ResourceStrings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

/**
 * 滑动条首选项
 */
public class SeekBarPreference extends Preference
        implements SeekBar.OnSeekBarChangeListener {
    private final String logTag = getClass().getName();
    protected SeekBar seekBar;
    protected TextView unitsView;
    /**
     * Bounds of the stored value; the slider itself runs from 0 to maxValue - minValue, so
     * progress p means value p + minValue.
     */
    private int maxValue = 100;
    private int minValue = 0;
    /**
     * Step the value snaps to; 1 means no snapping.
     */
    private int interval = 1;
    private boolean showUnits = false;
    /**
     * Last value that passed the change listener; binding and rejection both restore the slider
     * from it.
     */
    private int currentValue;
    private FragmentManager fragmentManager;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Takes a value, not a progress, so the minimum is subtracted; e.g. min 5 and value 25 give
     * progress 20.
     */
    public void setValue(int value) {
        seekBar.setProgress(value - minValue);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(attrs);

        // The SeekBar gets the same attributes as the row, so XML slider attributes apply to it.
        seekBar = new SeekBar(context, attrs);
        // Must run after readAttributes so the range uses the XML min and max.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        setLayoutResource(R.layout.seek_bar_preference);
    }

    private void readAttributes(AttributeSet attrs) {
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "max", 100);
        minValue = attrs.getAttributeIntValue("http://robobunny.com",
                "min", 0);

        getAttributeString(attrs, "http://robobunny.com", "units", "");

        try {
            // The interval is read as text and parsed here; a value that fails to parse is logged
            // and leaves the step at 1.
            String newInterval = attrs.getAttributeValue("http://robobunny.com", "interval");
            if (newInterval != null) {
                interval = Integer.parseInt(newInterval);
            }
        } catch (Exception e) {
            Log.e(logTag, "Invalid interval value", e);
        }
    }

    private String getAttributeString(AttributeSet attrs, String namespace, String name, String defaultValue) {
        String value = attrs.getAttributeValue(namespace, name);
        if (value == null)
            value = defaultValue;

        return value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View view = holder.itemView;

        // The cast requires the row layout's root to be a LinearLayout.
        LinearLayout layout = (LinearLayout) view;

        unitsView = (TextView) view.findViewById(R.id.seekBarPrefUnitsRight);

        layout.setOrientation(LinearLayout.VERTICAL);

        try {
            // A view can have only one parent, so the shared SeekBar is detached from its last row
            // before it is added to this one; if it is already in this container, nothing moves.
            ViewParent oldContainer = seekBar.getParent();
            ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);

            if (oldContainer != newContainer) {
                if (oldContainer != null) {
                    ((ViewGroup) oldContainer).removeView(seekBar);
                }
                // Clears whatever else the container holds so the slider is its only child.
                newContainer.removeAllViews();
                newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error binding view: " + e.toString());
        }

        // This step only disables the slider; setEnabled and onDependencyChanged turn it back on.
        if (view != null && !view.isEnabled()) {
            seekBar.setEnabled(false);
        }

        bindSeekBar(view);
    }

    protected void bindSeekBar(View view) {
        try {
            // Puts the slider at the stored value using the same minimum offset.
            seekBar.setProgress(currentValue - minValue);

            unitsView.setOnClickListener(this::onUnitsClick);

            // 设置文字宽度
            updateUnitsWidth();
            updateUnitsText(currentValue);
        } catch (Exception e) {
            Log.e(logTag, "Error updating seek bar preference", e);
        }
    }

    void onUnitsClick(View v) {
        showPicker();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Opens nothing when no FragmentManager was set; the picker is limited to the same min and max
     * as the slider.
     */
    private void showPicker() {
        if (fragmentManager != null) {
            com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder builder = new com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder()
                    .setFragmentManager(fragmentManager)
                    .setStyleResId(R.style.BetterPickersDialogFragment)
                    .setMaxNumber(new BigDecimal(maxValue))
                    .setMinNumber(new BigDecimal(minValue))
                    .addNumberPickerDialogHandler(this::onNumberSet);

            builder.show();
        }
    }

    void onNumberSet(int id, BigInteger bigInteger, double v,
                     boolean b, BigDecimal decimal) {
        // The picked number is truncated to an int and applied as progress, so onProgressChanged
        // then snaps, checks and persists it.
        int value = bigInteger.intValue();
        seekBar.setProgress(value - minValue);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Trace with min 5, max 60, interval 10: progress 20 gives 25; 25 % 10 is not 0, 2.5
        // rounds to 3, so the value becomes 30. Values outside the range are clamped first, and
        // snapping is skipped for those.
        int newValue = value + minValue;

        if (newValue > maxValue)
            newValue = maxValue;
        else if (newValue < minValue)
            newValue = minValue;
        else if (interval != 1 && newValue % interval != 0)
            newValue = Math.round(((float) newValue) / interval) * interval;

        // 回调改变
        if (!callChangeListener(newValue)) {
            // A listener veto moves the slider back to the last accepted value, and nothing is
            // stored or persisted.
            seek.setProgress(currentValue - minValue);
            return;
        }

        // 保存值
        currentValue = newValue;

        // 更新文字 (a row not bound yet has no label; binding shows the value)
        if (unitsView != null) updateUnitsText(newValue);

        // Persisted on every accepted step, not only when the drag ends.
        persistInt(newValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // Rebinds the row once the drag ends rather than on each progress step.
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray types, int index) {
        // Without an integer default attribute, the default is 50.
        return types.getInt(index, 50);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            // Restoring falls back to the current field value when nothing is persisted.
            currentValue = getPersistedInt(currentValue);
        } else {
            int temp = 0;
            try {
                // A default that is not an Integer is logged and 0 is used, and that 0 is
                // persisted.
                temp = (Integer) defaultValue;
            } catch (Exception ex) {
                Log.e(logTag, "Invalid default value: " + defaultValue.toString());
            }

            persistInt(temp);
            currentValue = temp;
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Keeps the slider in step with the row's enabled state.
        seekBar.setEnabled(enabled);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent){
        super.onDependencyChanged(dependency, disableDependent);

        if (seekBar!=null){
            // The null check covers calls that come before init has built the slider.
            seekBar.setEnabled(!disableDependent);
        }
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    /**
     * 设置文本框宽度
     */
    private void updateUnitsWidth() {
        if (!showUnits) {
            // Without counts, the label width is fixed from the measured text of a sample
            // formatted duration plus 6 dp. This keeps the label from resizing as the value
            // changes.
            Rect rect = new Rect(); //"33分钟"用rect测宽度
            Paint paint = unitsView.getPaint();
            org.joda.time.Duration p = new org.joda.time.Duration(TimeUnit.MINUTES.toMillis(33));
            String text = net.danlew.android.joda.DateUtils.formatDuration(getContext(),
                    p).toString();
            paint.getTextBounds(text, 0, text.length(), rect);
            int width = rect.width() + DimensionUtils.dpToPx(6.0F);
            unitsView.setWidth(width);
        }
    }

    /**
     * 显示
     */
    private void updateUnitsText(int currentValue) {
        // Counts use a string resource with its __count__ placeholder replaced by the number;
        // otherwise the value is read as minutes and formatted as a duration.
        if (showUnits) {
            unitsView.setText(ResourceStrings.replace(R.string.android_settings_pomo_as_unit,
                    "__count__",
                    String.valueOf(currentValue)));
        } else {
            org.joda.time.Duration p = new org.joda.time.Duration(TimeUnit.MINUTES.toMillis(currentValue));
            unitsView.setText(net.danlew.android.joda.DateUtils.formatDuration(getContext(),
                    p));
        }
    }

}
