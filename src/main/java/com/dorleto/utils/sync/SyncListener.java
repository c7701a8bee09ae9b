/*
 * Reads the local pomo from PomoSettings and picks one of three outcomes for each status the
 * server sends: conflict dialog, replacing the server's state, or nothing.
 */
package com.dorleto.utils.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.common.util.DateUtils2;
import com.dorleto.setting.PomoSettings;
import com.dorleto.sync.object.PomoStatus;
import com.dorleto.ui.activities.dialog.PomoConflictDialogActivity;
import com.dorleto.utils.PomoStatusHelper;

/**
 * Compares the account's running pomo on the server with this device's. Two different running
 * pomos open the conflict dialog; otherwise, when this device runs a pomo the server doesn't
 * show, or has ended the one the server still shows, the server takes this device's state.
 */
public class SyncListener {
  private final Activity activity;

  public SyncListener(Activity activity) {
    this.activity = activity;
  }

  /**
   * Called with each status fetched by LifecycleAware.start; a closing screen is skipped, so no
   * dialog opens over it.
   */
  void onRemoteStatus(PomoStatus remote) {
    if (activity.isFinishing()) {
      return;
    }
    String uuid = PomoSettings.getPomoUuid();
    boolean localRunning = PomoSettings.getState() != PomoSettings.IDLE;
    // The server counts as running only with a status that is not idle and an end time still
    // ahead, so an expired pomo counts as stopped.
    boolean remoteRunning = remote.getStatus() != null && !remote.isIdle()
        && DateUtils2.toMillis(remote.getEnded_at()) > System.currentTimeMillis();
    boolean samePomo = TextUtils.equals(uuid, remote.getUuid());
    if (localRunning && remoteRunning && !samePomo) {
      activity.startActivity(new Intent(activity, PomoConflictDialogActivity.class)
          .putExtra("pomo_status_parcelable_extra", remote));
    } else if (localRunning ? !remoteRunning : remoteRunning && samePomo) {
      PomoStatusHelper.replaceRemote(remote, activity);
    }
  }
}
