/*
 * One activity that hosts a single settings page chosen by an integer extra. Each static factory
 * builds an explicit Intent carrying the page code under PAGE_INTENT. onCreate sets the layout and
 * styling, then initFragment reads the code, places the matching PreferenceFragmentCompat in
 * R.id.fragment_holder and sets the title.
 */
package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.ui.activities.settings.AccountSettingsFragment;
import com.dorleto.ui.activities.settings.GoalSettingsFragment;
import com.dorleto.ui.activities.settings.HelpAndUpdateFragment;
import com.dorleto.ui.activities.settings.SmartDeviceSettingsFragment;
import com.dorleto.ui.activities.settings.SyncSettingsFragment;
import com.dorleto.views.ActivityStyler;

public class SimpleSettingActivity extends BaseActivity2 {

  /**
   * Extra key for the page code: 0 account, 1 goal, 2 help, 3 smart device, 4 update, 5 sync.
   */
  public static final String   PAGE_INTENT = "page_intent";

  //region 定义 Intent
  public static       Intent accountIntent(Context context) {
    // The factories differ only in the code they put, and the codes are not in factory order, so
    // match each one to the switch in initFragment.
    return new Intent(context, SimpleSettingActivity.class)
        .putExtra(PAGE_INTENT, 0);
  }

  public static Intent helpIntent(Context context) {
    return new Intent(context, SimpleSettingActivity.class)
        .putExtra(PAGE_INTENT, 2);
  }

  public static Intent updateIntent(Context context) {
    return new Intent(context, SimpleSettingActivity.class)
        .putExtra(PAGE_INTENT, 4);
  }

  public static Intent goalIntent(Context context) {
    return new Intent(context, SimpleSettingActivity.class)
        .putExtra(PAGE_INTENT, 1);
  }

  public static Intent smartDeviceIntent(Context context) {
    return new Intent(context, SimpleSettingActivity.class)
        .putExtra(PAGE_INTENT, 3);
  }

  public static Intent syncIntent(Context context) {
    return new Intent(context, SimpleSettingActivity.class)
        .putExtra(PAGE_INTENT, 5);
  }
  //endregion

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    ActivityStyler.apply(this);
    initFragment();
  }

  private void initFragment() {
    // An intent without the extra defaults to 0 and opens the account page.
    int page = getIntent().getIntExtra(PAGE_INTENT, 0);
    String label = null;
    PreferenceFragmentCompat fragment = null;
    switch (page) {
      case 0:
        fragment = new AccountSettingsFragment();
        label = getString(R.string.core_common_account);
        break;
      case 1:
        fragment = new GoalSettingsFragment();
        label = getString(R.string.core_common_goal);
        break;
      // Codes 2 and 4 both show HelpAndUpdateFragment; only the title differs, help or update.
      case 2:
        fragment = new HelpAndUpdateFragment();
        label = getString(R.string.core_settings_help);
        break;
      case 3:
        fragment = new SmartDeviceSettingsFragment();
        label = getString(R.string.core_settings_smart_device);
        break;
      case 4:
        fragment = new HelpAndUpdateFragment();
        label = getString(R.string.core_settings_update);
        break;
      case 5:
        fragment = new SyncSettingsFragment();
        label = getString(R.string.core_settings_sync_settings);
        break;
    }
    // replace() drops any fragment already in the holder, so only the chosen page is shown; the
    // title comes from the same case as the fragment.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    setTitle(label);
  }

}
