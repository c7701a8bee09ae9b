/*
 * Checks the server's timer status for a logged-in user: refresh asks SyncClient for the
 * PomoStatus and, on a conflict, starts PomoConflictDialogActivity with that status as an extra.
 * onChecked runs after every check that completes, whether or not a dialog was started.
 */
package com.dorleto.utils;

import android.app.Activity;
import android.content.Intent;

import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.object.PomoStatus;
import com.dorleto.ui.activities.dialog.PomoConflictDialogActivity;

/**
 * Compares the running pomo that the server knows (from another device) with this device's
 * timer; when they differ, the conflict dialog lets the user keep one of them.
 */
public class StatusUtils {

  public static void refresh(Activity activity, Runnable onChecked) {
    // When logged out it returns at once, and onChecked is not run.
    if (!AccountSettings.isLoggedIn()) {
      return;
    }
    SyncClient.getInstance().pomoStatus(new KeepAliveCallback<PomoStatus>(status -> {
      if (isConflict(status)) {
        activity.startActivity(new Intent(activity, PomoConflictDialogActivity.class)
            .putExtra("pomo_status_parcelable_extra", status));
      }
      if (onChecked != null) {
        onChecked.run();
      }
    }));
  }

  /** The server has a pomo or break running that is not the one running here. */
  static boolean isConflict(PomoStatus status) {
    // A conflict needs a non-null, non-idle remote status whose uuid is not the local pomo uuid,
    // and a null remote uuid counts as different: a remote run with uuid A is no conflict while
    // the local uuid is A, but is one while it is B.
    return status != null && status.getStatus() != null && !status.isIdle()
        && !(status.getUuid() != null && status.getUuid().equals(PomoSettings.getPomoUuid()));
  }
}
