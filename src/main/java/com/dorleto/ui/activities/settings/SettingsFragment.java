/*
 * Inflates the top settings page and binds each row to the intent of its settings screen. Some
 * intents come from SimpleSettingActivity factories; others name an activity class directly. The
 * account row's summary is the only value that changes: refresh rewrites it, and onResume calls
 * refresh, so returning from a sub-screen shows the current account.
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.ui.activities.settings.custom.SimpleSettingActivity;

/**
 * The first settings page: one row for each page of settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_settings);
    link("settings_account", SimpleSettingActivity.accountIntent(getContext()));
    link("settings_pomo", new Intent(getContext(), PomoPrefActivity.class));
    link("settings_sounds", new Intent(getContext(), SoundsSettingActivity.class));
    link("settings_display", new Intent(getContext(), DisplaySettingActivity.class));
    link("settings_goal", SimpleSettingActivity.goalIntent(getContext()));
    link("settings_tags", new Intent(getContext(), TagManageActivity.class));
    link("settings_sync", SimpleSettingActivity.syncIntent(getContext()));
    link("settings_smart_device", SimpleSettingActivity.smartDeviceIntent(getContext()));
    link("settings_help", SimpleSettingActivity.helpIntent(getContext()));
    link("settings_update", SimpleSettingActivity.updateIntent(getContext()));
  }

  @Override
  public void onResume() {
    super.onResume();
    refresh();
  }

  /** The account row shows who is logged in and whether the account is Pro (re-read after a keep-alive). */
  public void refresh() {
    // Guarded because refresh is public and may run before onCreatePreferences has built the rows.
    // Example: a Pro account logged in as user1 shows "user1 (Pro)"; when logged out, the
    // not-logged-in string is shown whatever the Pro state.
    if (findPreference("settings_account") != null) {
      findPreference("settings_account").setSummary(!AccountSettings.isLoggedIn()
          ? getString(R.string.settings_not_logged_in)
          : AccountSettings.getLoginName() + (AccountSettings.isPro() ? " (Pro)" : ""));
    }
  }

  private void link(String key, Intent intent) {
    // Throws if the key is missing from pref_settings. A row with an intent starts it on tap when
    // no click listener consumes the click.
    findPreference(key).setIntent(intent);
  }
}
