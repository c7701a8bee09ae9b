/*
 * A seek bar preference gated on Pro status. When AccountSettings says to show the Pro dialog,
 * each bind puts a touch listener on the seek bar and units view that swallows every touch and
 * opens the dialog. When the account is not Pro and no dialog is offered, attach and bind both
 * disable the preference and show the Pro notice. Pro accounts get the base behaviour.
 */
package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.SeekBarPreference;
import com.dorleto.utils.ActivityHelper;

public class ProSeekBarPreference extends SeekBarPreference {

  /**
   * Last dialog opened by the touch listener, kept so a second press does not open another while
   * it is still showing.
   */
  private MaterialDialog     dialog;
  private MaterialDialog.SingleButtonCallback dialogCallback;


  public ProSeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onAttached() {
    super.onAttached();
    // Applied before the first bind too: a change made while binding would notify the list
    // in the middle of its layout.
    updateUnitsWidth();
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    if (AccountSettings.shouldShowProDialog()) {
      seekBar.setOnTouchListener(touchListener);
      unitsView.setOnTouchListener(touchListener);
    }
    updateUnitsWidth();
  }

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (dialog == null || !dialog.isShowing()) {
          dialog = ActivityHelper.showProDialog( getContext(), dialogCallback);
        }
      }
      // Returning true consumes every touch event, so the seek bar never moves while the listener
      // is attached.
      return true;
    }
  };

  public void setDialogCallback(MaterialDialog.SingleButtonCallback dialogCallback) {
    this.dialogCallback = dialogCallback;
  }

  private void updateUnitsWidth() {
    if (!AccountSettings.isPro() && !AccountSettings.shouldShowProDialog()) {
      showPicker();
    }
  }

  public void showPicker() {
    setEnabled(false);
    setSummary(R.string.core_messages_pro_notice);
  }
}
