/*
 * Starts the stub server, points AppSettings at it and opens PingActivity. The first test waits
 * until the toolbar progress view is gone, expects two rows, and checks that save stores the
 * stub's address and closes the screen. The second uses TimerTest.closedBeforeItsIoWorkRuns, so
 * the screen is destroyed before its IO work runs, and expects one row.
 */
package com.dorleto.ui.activities;

import static com.dorleto.sync.ServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorleto.Idle;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ping screen measures the server addresses and keeps the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class PingActivityTest {
  @Test
  public void listsTheServersAndSavesTheFastest() throws Exception {
    String server = StubServer.start();
    AppSettings.setBackendUrl(server);
    PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
    RecyclerView list = (RecyclerView) ping.findViewById(R.id.recycler_view);
    await(() -> ping.findViewById(R.id.toolbar_progress_view).getVisibility() == View.GONE);
    // The progress view hiding marks the end of the measurements, so the row count is read only
    // after that.
    assertEquals(2, list.getAdapter().getItemCount());

    Idle.allowClicks();
    ping.findViewById(R.id.save_btn).performClick();
    assertEquals(server, AppSettings.getSelectedAddress());
    assertTrue(ping.isFinishing());
  }

  @Test
  public void aReplyAfterTheScreenHasGoneIsNotShown() throws Exception {
    AppSettings.setBackendUrl(StubServer.start());
    RecyclerView list = (RecyclerView) TimerTest.closedBeforeItsIoWorkRuns(PingActivity.class).findViewById(R.id.recycler_view);
    // One row rather than two: results that come in after the screen is destroyed are not added to
    // its list.
    assertEquals(1, list.getAdapter().getItemCount());
  }
}
