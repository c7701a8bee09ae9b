/*
 * A preference gated on Pro status. Each attach reads AccountSettings to decide whether a click
 * opens the Pro dialog. For non-Pro accounts with no dialog offered, it disables the row and shows
 * the Pro notice.
 */
package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.utils.ActivityHelper;

public class ProPreference extends Preference {

  private   boolean proEnabled;
  private   MaterialDialog.SingleButtonCallback     dialogCallback;

  public ProPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAttached() {
    super.onAttached();
    updateProState();
  }

  /**
   * Must be set before the user clicks; it is passed to ActivityHelper.showProDialog as given.
   */
  public void setDialogCallback(MaterialDialog.SingleButtonCallback positive) {
    dialogCallback = positive;
  }

  private void updateProState() {
    // Cached for onClick(). When true, a click opens the Pro dialog instead of running the base onClick().
    proEnabled = AccountSettings.shouldShowProDialog();
    // Pro accounts, or accounts offered the dialog, keep the row enabled.
    if (!AccountSettings.isPro() && !proEnabled) {
      setEnabled(false);
      setSummary(R.string.core_messages_pro_notice);
    }
  }

  @Override
  public void onClick() {
    if (proEnabled) {
      ActivityHelper.showProDialog( getContext(), dialogCallback);
    } else {
      super.onClick();
    }
  }
}
