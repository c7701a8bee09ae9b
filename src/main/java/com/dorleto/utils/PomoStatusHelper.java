/*
 * Settles a mismatch between the timer stored locally in PomoSettings and the server's PomoStatus.
 * getConflictMessage words the remote state for the user. replaceRemote sends the local state to
 * the server, with the remote uuid as current_uuid. replaceLocal fetches the server status again
 * and, if it still has the expected uuid, switches the local timer to it on the main thread. Both
 * network calls ignore their errors, so a failure is never reported.
 */
package com.dorleto.utils;

import android.content.Context;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.setting.PomoSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.object.PomoStatus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Settles a conflict between this device's timer and the one the server holds for the account.
 */
public class PomoStatusHelper {
  public static String getConflictMessage(PomoStatus status) {
    Context context = GlobalContext.getContext();
    // An idle remote gets a message with no time; otherwise started or resting picks the string,
    // and its start time is shown in local time.
    if (status.isIdle()) {
      return context.getString(R.string.core_messages_sync_pomo_status_remote_idle);
    }
    return context.getString(status.isStarted() ? R.string.core_messages_sync_pomo_status_remote_started
        : R.string.core_messages_sync_pomo_status_remote_resting, DateUtils2.toLocalString(status.getStarted_at()));
  }

  /** Keeps this device's timer: the server takes the local status. */
  public static void replaceRemote(PomoStatus remote, Context context) {
    // The local state maps IDLE to idle, BREAK to resting and any other state to started.
    int state = PomoSettings.getState();
    PomoStatus local = new PomoStatus()
        .setStatus(state == PomoSettings.IDLE ? PomoStatus.STATUS_IDLE
            : state == PomoSettings.BREAK ? PomoStatus.STATUS_RESTING : PomoStatus.STATUS_STARTED)
        .setUuid(PomoSettings.getPomoUuid())
        .setStarted_at(PomoSettings.getStartTime())
        .setEnded_at(PomoSettings.getFinishTime())
        .setCurrent_uuid(remote.getUuid());
    // Runs on the io scheduler and ignores both the result and any error; the local timer is not
    // touched.
    SyncClient.getApi().getDorletoService().putPomoStatus(local).subscribeOn(Schedulers.io())
        .subscribe(s -> { }, e -> { });
  }

  /** Takes the server's timer here, if it still is the conflicting one. */
  public static void replaceLocal(Context context, String uuid) {
    SyncClient.getApi().getDorletoService().getPomoStatus().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(status -> {
          // A null uuid, or a status whose uuid has changed since the conflict was shown, is
          // ignored, so a timer changed again elsewhere is not applied here.
          if (uuid == null || !uuid.equals(status.getUuid())) {
            return;
          }
          if (status.isIdle()) {
            // idle first, so that the screens finishPomo refreshes show the idle timer
            PomoSettings.setState(PomoSettings.IDLE);
            ActivityHelper.finishPomo(context);
          } else {
            // Started maps to POMO and anything else to BREAK; the ISO start and end times are
            // turned into millis for ActivityHelper.
            ActivityHelper.changeStatus(status.isStarted() ? PomoSettings.POMO : PomoSettings.BREAK,
                DateUtils2.toMillis(status.getStarted_at()), DateUtils2.toMillis(status.getEnded_at()),
                status.getUuid(), context);
          }
        }, e -> { });
  }
}
