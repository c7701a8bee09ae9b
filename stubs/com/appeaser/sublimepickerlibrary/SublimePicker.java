// Stand-in for SublimePicker, written from the app's calls: a date picker and a time picker (those
// the options activate, one shown at a time, with a button to switch), and Cancel and OK buttons
// that report to the SublimeListener.
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.helpers.SublimeListener;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;

import java.util.Calendar;

public class SublimePicker extends LinearLayout {
  private final DatePicker datePicker;
  private final TimePicker timePicker;
  private final Button switchButton;
  private SublimeListener listener;

  public SublimePicker(Context context) {
    super(context);
    setOrientation(VERTICAL);
    datePicker = new DatePicker(context);
    timePicker = new TimePicker(context);
    timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
    addView(datePicker);
    addView(timePicker);
    LinearLayout buttons = new LinearLayout(context);
    switchButton = new Button(context);
    switchButton.setOnClickListener(v -> showDate(datePicker.getVisibility() != VISIBLE));
    Button cancel = new Button(context);
    cancel.setText(android.R.string.cancel);
    cancel.setOnClickListener(v -> listener.onCancelled());
    Button ok = new Button(context);
    ok.setText(android.R.string.ok);
    ok.setOnClickListener(v -> {
      Calendar date = Calendar.getInstance();
      date.clear();
      date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
      // The listener gets a Calendar with only the date set, hour and minute apart, and no
      // recurrence; the library passes a SelectedDate with a recurrence option and rule.
      listener.onDateTimeRecurrenceSet(this, date, timePicker.getHour(), timePicker.getMinute());
    });
    buttons.addView(switchButton);
    buttons.addView(cancel);
    buttons.addView(ok);
    addView(buttons);
  }

  public void initializePicker(SublimeOptions options, SublimeListener listener) {
    this.listener = listener;
    Calendar start = options.getDate();
    datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
    timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
    timePicker.setMinute(start.get(Calendar.MINUTE));
    boolean both = options.isPickerActive(SublimeOptions.Picker.DATE_PICKER)
        && options.isPickerActive(SublimeOptions.Picker.TIME_PICKER);
    switchButton.setVisibility(both ? VISIBLE : GONE);
    showDate(both ? options.getPickerToShow() == SublimeOptions.Picker.DATE_PICKER
        : options.isPickerActive(SublimeOptions.Picker.DATE_PICKER));
  }

  private void showDate(boolean date) {
    datePicker.setVisibility(date ? VISIBLE : GONE);
    timePicker.setVisibility(date ? GONE : VISIBLE);
    switchButton.setText(date ? "Time" : "Date");
  }
}
