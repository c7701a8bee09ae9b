/*
 * Shows the alarm sound row's summary from AlarmSettings and opens the system ringtone picker when
 * the row is tapped. The summary is recomputed in every onResume, which also runs when the picker
 * closes, so a sound stored by the activity shows on return.
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.setting.AlarmSettings;

/**
 * Alarm sound, ticking and vibration. The picked sound comes back to SoundsSettingActivity
 * (request code 123), which stores it.
 */
public class SoundsSettingFragment extends PreferenceFragmentCompat {
  private Preference ringtonePref;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_sounds);
    // Kept in a field because onResume rewrites its summary. onCreatePreferences runs before the
    // first onResume, so the field is set by then.
    ringtonePref = findPreference(AlarmSettings.RINGTONE_URI);
    ringtonePref.setOnPreferenceClickListener(this::pickRingtone);
  }

  @Override
  public void onResume() {
    super.onResume();
    // getRingtone returns null when the URI cannot be resolved; the branch below shows that case
    // as the default sound.
    Ringtone ringtone = AlarmSettings.isSoundEnabled()
        ? RingtoneManager.getRingtone(getContext(), AlarmSettings.getAlarmUri()) : null;
    if (!AlarmSettings.isSoundEnabled()) {
      ringtonePref.setSummary(R.string.core_settings_silent);
    } else if (ringtone == null) {
      ringtonePref.setSummary(R.string.core_settings_default_sound);
    } else {
      ringtonePref.setSummary(ringtone.getTitle(getContext()));
    }
  }

  boolean pickRingtone(Preference preference) {
    // Offers both notification and alarm sounds plus a silent choice. The current sound is passed
    // as the existing URI only when sound is on; otherwise null is passed.
    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM)
        .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
        .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
            AlarmSettings.isSoundEnabled() ? AlarmSettings.getAlarmUri() : null);
    getActivity().startActivityForResult(intent, 123);
    // Returning true marks the tap as handled.
    return true;
  }
}
