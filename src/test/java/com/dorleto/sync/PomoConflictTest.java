/*
 * Creates a conflict between two running pomos: one put straight onto the server under another
 * uuid, and one started locally. It then opens MainActivity and waits for it to launch
 * PomoConflictDialogActivity. remote() reads the server's current pomo status with a blocking
 * call. The final wait polls it until the server holds this device's pomo uuid.
 */
package com.dorleto.sync;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.DateUtils2;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.sync.object.PomoStatus;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.dialog.PomoConflictDialogActivity;
import com.dorleto.utils.ActivityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class PomoConflictTest extends ServerTest {
  private static PomoStatus remote() {
    // toBlocking().first() holds the test thread until the service emits the status, then returns
    // that first value.
    return SyncClient.getApi().getDorletoService().getPomoStatus().toBlocking().first();
  }

  @Test
  public void twoRunningPomosAskWhichGoesOnAndThisDevicesWins() {
    register("gus");
    long now = System.currentTimeMillis();
    // The other device's pomo runs from now to now + 1,500,000 ms (25 minutes), so it overlaps the
    // one started locally.
    SyncClient.getApi().getDorletoService().putPomoStatus(new PomoStatus()
        .setStatus(PomoStatus.STATUS_STARTED).setUuid("other-device")
        .setStarted_at(DateUtils2.fromMillis(now)).setEnded_at(DateUtils2.fromMillis(now + 1500000)))
        .toBlocking().first();
    // Puts the local timer into the POMO state, so both this device and the server report a
    // running pomo.
    ActivityHelper.changeStatus(PomoSettings.POMO, RuntimeEnvironment.getApplication());
    AppSettings.setTutorialFinished(true);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent[] next = new Intent[1];
    // next is a one-slot array so the lambda can keep the intent it found. Each poll takes the
    // next recorded intent, so any other started activity is passed over until the dialog's intent
    // shows up.
    await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
        && PomoConflictDialogActivity.class.getName().equals(next[0].getComponent().getClassName()));

    // The dialog activity is built with the intent MainActivity sent, so it receives whatever
    // extras that intent carries.
    Robolectric.buildActivity(PomoConflictDialogActivity.class, next[0]).setup();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE)
        .performClick();
    // After the negative action, the wait ends only once the server's status carries the local
    // pomo uuid.
    await(() -> PomoSettings.getPomoUuid().equals(remote().getUuid()));
  }
}
