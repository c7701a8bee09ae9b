/*
 * Inflates the timer rows, gives the fragment manager to the three duration seek bars and lets
 * only Pro accounts open the block apps screen. refresh rebuilds the whole screen, so every row
 * reads its stored value again.
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.SeekBarPreference;
import com.dorleto.ui.activities.BlockAppsSettingActivity;

/**
 * Durations and switches of the timer.
 */
public class PomoPrefFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_pomo);
    for (String key : new String[]{PomoSettings.POMO_DURATION, PomoSettings.BREAK_DURATION,
        PomoSettings.LONG_BREAK_DURATION}) {
      ((SeekBarPreference) findPreference(key)).setFragmentManager(getFragmentManager());
    }
    // The row's own check shows the upgrade dialog; only a Pro account gets to the screen.
    findPreference("block_apps_settings").setOnPreferenceClickListener(p -> {
      // Without Pro, the click is still consumed by returning true, so nothing further opens from
      // here.
      if (AccountSettings.isPro()) {
        startActivity(new Intent(getContext(), BlockAppsSettingActivity.class));
      }
      return true;
    });
  }

  /** Reads the stored values again, and the Pro state of the rows. */
  public void refresh() {
    // Cleared first because addPreferencesFromResource inflates into the current screen; without
    // this, the rows would be added a second time. The null arguments are not used by
    // onCreatePreferences here.
    setPreferenceScreen(null);
    onCreatePreferences(null, null);
  }
}
