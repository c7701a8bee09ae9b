// Stand-in for NumberPickerView, written from the app's calls: a wheel of displayed values (the
// platform NumberPicker inside) whose value is the index of the value picked.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class NumberPickerView extends FrameLayout {
  public interface OnValueChangeListener {
    void onValueChange(NumberPickerView picker, int oldVal, int newVal);
  }

  private final NumberPicker picker;

  public NumberPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    picker = new NumberPicker(context);
    picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    addView(picker, new LayoutParams(-1, -1));
  }

  /** Shows these values; the value picked stays where it was, or moves to the last one left. */
  public void refreshByNewDisplayedValues(String[] displayedValues) {
    int value = picker.getValue();
    picker.setDisplayedValues(null);
    picker.setMinValue(0);
    picker.setMaxValue(Math.max(0, displayedValues.length - 1));
    picker.setDisplayedValues(displayedValues);
    picker.setValue(Math.min(value, picker.getMaxValue()));
  }

  public void setWrapSelectorWheel(boolean wrap) {
    picker.setWrapSelectorWheel(wrap);
  }

  public void setOnValueChangedListener(final OnValueChangeListener listener) {
    picker.setOnValueChangedListener(listener == null ? null
        : (p, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
  }

  public void setValue(int value) {
    picker.setValue(value);
  }

  public int getValue() {
    return picker.getValue();
  }
}
