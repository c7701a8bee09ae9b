/*
 * Shows the time of the last sync on the "sync_now" row and starts a full sync through
 * GlobalContext when the row is tapped. The same summary is drawn once when the screen is built
 * and again from onSynced, after the sync reports back.
 */
package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.utils.GlobalContext;

/**
 * A full sync on demand, with the time of the last one.
 */
public class SyncSettingsFragment extends PreferenceFragmentCompat {
  private Preference syncNow;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_sync);
    syncNow = findPreference("sync_now");
    // The row can only be tapped when the account has sync enabled. This is checked once, when the
    // screen is built.
    syncNow.setEnabled(AccountSettings.isSyncEnabled());
    syncNow.setOnPreferenceClickListener(p -> {
      GlobalContext.fullSync(this::onSynced);
      return true;
    });
    showLastSync();
  }

  void onSynced(boolean success, String message) {
    // The sync result can arrive after the fragment has left its activity. At that point
    // getContext() and getString() have nothing to work with, so the call is dropped.
    if (!isAdded()) {
      return;
    }
    // Only a failure that comes with a message shows a toast. Success, or a failure with a null or
    // empty message, just updates the summary.
    if (!success && !TextUtils.isEmpty(message)) {
      Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
    showLastSync();
  }

  private void showLastSync() {
    String lastSync = AppSettings.getLastSync();
    // A null last-sync value shows the "never synced" text. Any other value is put into the "last
    // sync" format string.
    syncNow.setSummary(lastSync == null ? getString(R.string.core_settings_never_synced)
        : getString(R.string.core_settings_last_sync, lastSync));
  }
}
