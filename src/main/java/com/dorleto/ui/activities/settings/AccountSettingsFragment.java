/*
 * Builds the account rows from pref_account and fills their summaries once, from AccountSettings,
 * when the screen is created. The Pro row is coloured green for Pro and amber otherwise, and any
 * tap on it opens the pay page. The logout row is enabled only while logged in; a tap on it logs
 * out and then calls DimensionUtils.reset with the activity.
 */
package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.pay.PayPageLauncher;
import com.dorleto.views.CustomColorPreference;

/**
 * The signed-in account: name, email, Pro state, and signing out.
 */
public class AccountSettingsFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_account);
    // Every key used here must exist in pref_account: findPreference returns null for an unknown
    // key, and the next call would then throw.
    findPreference("account_name").setSummary(AccountSettings.getLoginName());
    findPreference("account_email").setSummary(AccountSettings.getEmail());
    CustomColorPreference pro = (CustomColorPreference) findPreference("account_pro");
    // For Pro, the summary fills the subscription text into a format string; free accounts get a
    // fixed string.
    pro.setSummary(AccountSettings.isPro()
        ? getString(R.string.core_settings_pro_until, AccountSettings.getSubscriptionValidText())
        : getString(R.string.core_settings_free));
    pro.setColor(AccountSettings.isPro() ? CustomColorPreference.greenColor : CustomColorPreference.amberColor);
    pro.setOnPreferenceClickListener(p -> {
      PayPageLauncher.launch(getActivity());
      return true;
    });
    Preference logout = findPreference("account_logout");
    logout.setEnabled(AccountSettings.isLoggedIn());
    logout.setOnPreferenceClickListener(p -> {
      AccountSettings.logout();
      DimensionUtils.reset(getActivity());
      return true;
    });
  }
}
