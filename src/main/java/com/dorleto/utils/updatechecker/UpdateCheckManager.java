/*
 * Runs an update check through SyncClient.latestVersion and routes the answer. A current build
 * gives a toast on a manual check, and a newer one opens the update dialog. A skipped forced build
 * found silently goes to the handler kept in GlobalContext. Errors only close the waiting dialog.
 */
package com.dorleto.utils.updatechecker;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.ApiRequest;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.dialog.UpdateCheckerDialogActivity;
import com.dorleto.utils.GlobalContext;

/**
 * Asks the app's server for the newest build and offers a newer one in
 * UpdateCheckerDialogActivity. On the main screen a forced update put off offline stays as a banner.
 */
public class UpdateCheckManager {
  /** A screen that shows a dialog while the check runs. */
  public interface Callback {
    void dismissDialog();
  }

  /** The newest build, as the server describes it. */
  public static class Version {
    String version;
    int build;
    String log;
    String url;
    boolean force;
  }

  private final Activity activity;

  public UpdateCheckManager(Activity activity) {
    this.activity = activity;
    // Only a MainActivity registers the offline-update handler; other screens use whatever is
    // already registered, or none.
    if (activity instanceof MainActivity) {
      GlobalContext.setUpdateHandler(((MainActivity) activity)::showForceUpdate);
    }
  }

  /** A silent check says nothing when there is no update, and passes over a skipped build. */
  public void check(boolean silent) {
    // Silent checks use KeepAliveCallback, and manual ones use ApiRequest with the activity; both
    // close the waiting dialog on error.
    SyncClient.getInstance().latestVersion(silent
        ? new KeepAliveCallback<>(v -> onVersion(v, true), e -> dismiss())
        : new ApiRequest<>(v -> onVersion(v, false), e -> dismiss(), activity));
  }

  void onVersion(Version v, boolean silent) {
    dismiss();
    // An equal or lower build counts as current: with 120 installed, a server build of 120 gives
    // the toast and 121 the dialog. A build string that is not a number throws
    // NumberFormatException.
    if (v.build <= Integer.parseInt(GlobalContext.getAppBuildVersion())) {
      if (!silent) {
        Toast.makeText(activity, R.string.android_ota_up_to_date, Toast.LENGTH_SHORT).show();
      }
      return;
    }
    Intent intent = new Intent(activity, UpdateCheckerDialogActivity.class)
        .putExtra("version", v.version).putExtra("log", v.log).putExtra("build", v.build)
        .putExtra("url", v.url).putExtra("force", v.force).putExtra("is_silence_check", silent);
    // A skipped build never opens the dialog on a silent check; a manual check shows it anyway.
    if (silent && v.build == AppSettings.getSkippedBuild()) {
      // A forced build put off earlier comes back as the main screen's banner.
      if (v.force && GlobalContext.getUpdateHandler() != null) {
        GlobalContext.getUpdateHandler().onOfflineUpdate(v.version, intent);
      }
      return;
    }
    activity.startActivity(intent);
  }

  /**
   * Only screens that implement Callback have a dialog to close.
   */
  private void dismiss() {
    if (activity instanceof Callback) {
      ((Callback) activity).dismissDialog();
    }
  }
}
