/*
 * Inflates the display rows from pref_display. The preference framework stores and reads the rows
 * itself; no listeners are added here.
 */
package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;

/**
 * Theme and first day of the week.
 */
public class DisplaySettingFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_display);
  }
}
