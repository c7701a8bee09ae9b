/*
 * Shows a SublimePicker as a DialogFragment and hands the picked date and time to the
 * DatePickerListener. The dialog closes after a pick or a cancel.
 */
package com.dorleto.views.calendar;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListener;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;

import java.util.Calendar;

/**
 * A dialog with a SublimePicker set up by the SublimeOptions of the argument "SUBLIME_OPTIONS"; the
 * date and time picked go to the listener (the month zero-based).
 */
public class DatePickerDialog extends DialogFragment {
  public interface DatePickerListener {
    void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
  }

  private DatePickerListener listener;

  public void setListener(DatePickerListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    SublimePicker picker = new SublimePicker(getActivity());
    // The arguments must hold SublimeOptions under "SUBLIME_OPTIONS" before the dialog is shown.
    picker.initializePicker((SublimeOptions) getArguments().getParcelable("SUBLIME_OPTIONS"), new SublimeListener() {
      @Override
      public void onCancelled() {
        dismiss();
      }

      @Override
      public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, Calendar date, int hourOfDay, int minute) {
        if (listener != null) {
          // The month comes from Calendar.MONTH, so January is 0; hour and minute come straight
          // from the picker.
          listener.onDateTimeSet(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
              date.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        }
        // Closes whether or not a listener is set; without one the pick is dropped.
        dismiss();
      }
    });
    return picker;
  }
}
