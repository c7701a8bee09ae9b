/*
 * Opens two 24-hour time pickers, set from the stored start and end times. On OK it builds a start
 * and end Calendar on the start's day and hands them to the host activity. The host activity must
 * implement OnDurationRangeChangedListener, because the positive button casts getActivity() to it.
 */
package com.dorleto.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TimePicker;

import com.dorleto.android.R;

import java.util.Calendar;

/**
 * Picks the start and end time of a pomo added by hand. The day is the start's; an end before
 * the start falls on the next day. The host activity receives the range.
 */
public class DurationRangeDialog extends DialogFragment {
  public interface OnDurationRangeChangedListener {
    void onDurationRangeChanged(Calendar from, Calendar to);
  }

  /**
   * Both times are epoch milliseconds and are kept in the arguments. This lets them survive the
   * fragment being recreated.
   */
  public static DurationRangeDialog newInstance(long from, long to) {
    DurationRangeDialog dialog = new DurationRangeDialog();
    Bundle args = new Bundle();
    args.putLong("from", from);
    args.putLong("to", to);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_duration_range, null);
    TimePicker fromPicker = (TimePicker) view.findViewById(R.id.from_time_picker);
    TimePicker toPicker = (TimePicker) view.findViewById(R.id.to_time_picker);
    Calendar from = Calendar.getInstance();
    from.setTimeInMillis(getArguments().getLong("from"));
    Calendar to = Calendar.getInstance();
    to.setTimeInMillis(getArguments().getLong("to"));
    set(fromPicker, from);
    set(toPicker, to);
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.core_pomo_add_pomo_manually)
        .setView(view)
        .setPositiveButton(R.string.core_common_ok, (dialog, which) -> {
          // start keeps the date, seconds and milliseconds of the stored from time, and only its
          // hour and minute are replaced.
          Calendar start = (Calendar) from.clone();
          start.set(Calendar.HOUR_OF_DAY, fromPicker.getCurrentHour());
          start.set(Calendar.MINUTE, fromPicker.getCurrentMinute());
          // end is cloned from start rather than from the stored to time, so it always begins on
          // start's day.
          Calendar end = (Calendar) start.clone();
          end.set(Calendar.HOUR_OF_DAY, toPicker.getCurrentHour());
          end.set(Calendar.MINUTE, toPicker.getCurrentMinute());
          // An end that is not after start moves one day ahead. For example, 23:30 to 00:15 gives
          // 45 minutes across midnight. Equal times give a full 24 hours.
          if (!end.after(start)) {
            end.add(Calendar.DAY_OF_MONTH, 1);
          }
          ((OnDurationRangeChangedListener) getActivity()).onDurationRangeChanged(start, end);
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
  }

  /**
   * The pickers always use the 24-hour view and show only the hour and minute of the given time.
   */
  private static void set(TimePicker picker, Calendar time) {
    picker.setIs24HourView(true);
    picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
    picker.setCurrentMinute(time.get(Calendar.MINUTE));
  }
}
