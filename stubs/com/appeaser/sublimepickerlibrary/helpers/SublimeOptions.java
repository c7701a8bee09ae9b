// Stand-in for SublimePicker's SublimeOptions, written from the app's calls: which pickers a
// SublimePicker offers (date, time), which one it shows first and the date and time it starts at.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SublimeOptions implements Parcelable {
  public enum Picker { DATE_PICKER, TIME_PICKER }

  public static final int ACTIVATE_DATE_PICKER = 1;
  /**
   * There is no recurrence flag here; the library has a third flag that activates its recurrence
   * picker.
   */
  public static final int ACTIVATE_TIME_PICKER = 2;

  private Picker pickerToShow = Picker.DATE_PICKER;
  private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
  private long dateMillis = System.currentTimeMillis();

  public SublimeOptions() {
  }

  public SublimeOptions setPickerToShow(Picker picker) {
    pickerToShow = picker;
    return this;
  }

  public SublimeOptions setDisplayOptions(int displayOptions) {
    this.displayOptions = displayOptions;
    return this;
  }

  /** Only single dates are picked here, so a range is never offered. */
  public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
    return this;
  }

  /** The date, and time of day, that the pickers start at. */
  public SublimeOptions setDateParams(Calendar calendar) {
    dateMillis = calendar.getTimeInMillis();
    return this;
  }

  public Picker getPickerToShow() {
    return pickerToShow;
  }

  public boolean isPickerActive(Picker picker) {
    return (displayOptions & (picker == Picker.DATE_PICKER ? ACTIVATE_DATE_PICKER : ACTIVATE_TIME_PICKER)) != 0;
  }

  public Calendar getDate() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dateMillis);
    return calendar;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(pickerToShow.ordinal());
    dest.writeInt(displayOptions);
    dest.writeLong(dateMillis);
  }

  public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
    @Override
    public SublimeOptions createFromParcel(Parcel in) {
      SublimeOptions options = new SublimeOptions();
      options.pickerToShow = Picker.values()[in.readInt()];
      options.displayOptions = in.readInt();
      options.dateMillis = in.readLong();
      return options;
    }

    @Override
    public SublimeOptions[] newArray(int size) {
      return new SublimeOptions[size];
    }
  };
}
