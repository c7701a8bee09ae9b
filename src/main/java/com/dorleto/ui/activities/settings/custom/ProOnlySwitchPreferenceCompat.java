package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;

/**
 * 非 Pro 用户时关闭并禁用此开关，并显示 Pro 提示
 */

public class ProOnlySwitchPreferenceCompat extends SwitchPreferenceCompat {

  public ProOnlySwitchPreferenceCompat(Context context) {
    super(context);
  }

  public ProOnlySwitchPreferenceCompat(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProOnlySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onAttached() {
    super.onAttached();
    // Runs after the base call every time, so the restriction is reapplied on each onAttached() for non-Pro
    // accounts.
    restrictIfNotPro();
  }

  private void restrictIfNotPro() {
    // Only non-Pro accounts are changed. Nothing here re-enables the switch, so a Pro account
    // keeps the state the base class set.
    if (!AccountSettings.isPro()) {
      setChecked(false);
      setEnabled(false);
      setSummary(R.string.core_messages_pro_notice);
    }
  }
}
