package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.utils.ActivityHelper2;

public class ProSwitchPreferenceCompat extends SwitchPreferenceCompat {

  private boolean      proUnlocked;
  private MaterialDialog.j_2 dialogCallback;

  public ProSwitchPreferenceCompat(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void K() {
    super.K();
    updateProState();
  }

  public void setDialogCallback(MaterialDialog.j_2 dialogCallback) {
    this.dialogCallback = dialogCallback;
  }

  private void updateProState() {
    // Refreshed on each K(). When true, F() opens the Pro dialog instead of the base behaviour.
    proUnlocked = AccountSettings.shouldShowProDialog();
    // Only free accounts outside dialog mode get disableForFreeUser.
    if (!AccountSettings.isPro() && !proUnlocked) {
      disableForFreeUser();
    }
  }

  @Override
  public void F() {
    if (proUnlocked) {
      ActivityHelper2.showProDialog( G(), dialogCallback);
    } else {
      super.F();
    }

  }

  /**
   * Calls the base F() directly, bypassing the dialog check in the override.
   */
  public void performDefaultClick() {
    super.F();
  }

  public void disableForFreeUser() {
    f(false);
    a(false);
    d(R.string.core_messages_pro_notice);
  }
}
