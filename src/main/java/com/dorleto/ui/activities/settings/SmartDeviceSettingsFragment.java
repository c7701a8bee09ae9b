/*
 * Inflates the smart device rows from pref_smart_device; the framework stores the switch, and
 * nothing here adds listeners or reads values.
 */
package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;

/**
 * The watch switch.
 */
public class SmartDeviceSettingsFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_smart_device);
  }
}
