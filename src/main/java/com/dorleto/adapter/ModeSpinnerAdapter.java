package com.dorleto.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The toolbar spinner's adapter: one text row per list mode.
 */
public class ModeSpinnerAdapter extends ArrayAdapter<String> {
  /**
   * Fills the spinner with the list-mode names, using the platform's simple spinner layouts for
   * the field and the drop-down.
   */
  public ModeSpinnerAdapter(Context context) {
    super(context, android.R.layout.simple_spinner_item);
    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  }

  public void setItems(List<String> items) {
    // Clearing first makes this replace the rows rather than append to them; ArrayAdapter notifies
    // the spinner on both calls by default.
    clear();
    addAll(items);
  }
}
