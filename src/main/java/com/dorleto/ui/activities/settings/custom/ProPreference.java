package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.utils.ActivityHelper2;

public class ProPreference extends Preference {

  private   boolean proEnabled;
  private   MaterialDialog.j_2     dialogCallback;

  public ProPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void K() {
    super.K();
    updateProState();
  }

  /**
   * Passed straight to showProDialog. It stays null if never set.
   */
  public void setDialogCallback(MaterialDialog.j_2 positive) {
    dialogCallback = positive;
  }

  private void updateProState() {
    // Cached for F(). When true, a click opens the Pro dialog instead of running the base F().
    proEnabled = AccountSettings.shouldShowProDialog();
    // Disabled with the notice only when the account is neither Pro nor shown the dialog.
    if (!AccountSettings.isPro() && !proEnabled) {
      a(false);
      d(R.string.core_messages_pro_notice);
    }
  }

  @Override
  public void F() {
    if (proEnabled) {
      ActivityHelper2.showProDialog( G(), dialogCallback);
    } else {
      super.F();
    }
  }
}
