/*
 * A switch preference gated on Pro status, refreshed on each attach. If AccountSettings says to
 * show the Pro dialog, clicks open it instead of toggling. If the account is not Pro and no dialog
 * is offered, the switch is turned off, disabled and labelled with the Pro notice.
 */
package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.utils.ActivityHelper;

public class ProSwitchPreferenceCompat extends SwitchPreferenceCompat {

  private boolean      proUnlocked;
  private MaterialDialog.SingleButtonCallback dialogCallback;

  public ProSwitchPreferenceCompat(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAttached() {
    super.onAttached();
    updateProState();
  }

  public void setDialogCallback(MaterialDialog.SingleButtonCallback dialogCallback) {
    this.dialogCallback = dialogCallback;
  }

  private void updateProState() {
    // Refreshed on each onAttached(). When true, onClick() opens the Pro dialog instead of the base behaviour.
    proUnlocked = AccountSettings.shouldShowProDialog();
    if (!AccountSettings.isPro() && !proUnlocked) {
      disableForFreeUser();
    }
  }

  @Override
  public void onClick() {
    if (proUnlocked) {
      ActivityHelper.showProDialog( getContext(), dialogCallback);
    } else {
      super.onClick();
    }

  }

  /**
   * Calls the base onClick() directly, bypassing the dialog check in the override.
   */
  public void performDefaultClick() {
    super.onClick();
  }

  /**
   * Turns the switch off as well as disabling it, so a locked row never shows as on; public, so
   * code outside this class can apply the same locked state.
   */
  public void disableForFreeUser() {
    setChecked(false);
    setEnabled(false);
    setSummary(R.string.core_messages_pro_notice);
  }
}
