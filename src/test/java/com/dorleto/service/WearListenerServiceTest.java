/*
 * Drives WearListenerService through Wearable.deliver, using message paths as the watch sends
 * them, and checks the effect on the phone. A "/new-pomo" payload is stored in PomoRepository and
 * puts PomoSettings into the resting state. A "/wear-need-sync" request makes the service post its
 * replies to Wearable.outbox. Payloads are built and read back with PayloadBuilder, so the test
 * and the service share one encoding.
 */
package com.dorleto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.util.PayloadBuilder;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.PomoSettings;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearListenerServiceTest {

  /** A pomo finished on the watch is stored on the phone and its break starts. */
  @Test
  public void newPomoFromWatchIsStored() {
    // The pomo spans end minus 25 * 60000 ms (1,500,000 ms) up to now, so a full pomo ends at the
    // current time.
    long end = System.currentTimeMillis();
    Wearable.deliver(RuntimeEnvironment.getApplication(), WearListenerService.class, "/new-pomo",
        PayloadBuilder.newTodoToByteArray("write report #work", end - 25 * 60000L, end));
    List<Pomo> pomos = PomoRepository.getInstance().getRecent(10);
    assertEquals(1, pomos.size());
    assertEquals("write report #work", pomos.get(0).getDescription());
    assertTrue(PomoSettings.isResting());
  }

  /** The watch's sync request is answered with the running timer and the durations. */
  @Test
  public void syncRequestAnswersTimerAndDurations() {
    // Registers a peer node for the service to reply to, and empties the outbox so that indexes 0
    // and 1 hold only this request's replies.
    Wearable.connectedNodes.add("peer");
    Wearable.outbox.clear();
    // Status 1 is set before the request, which is why the timer reply is expected to parse with
    // mode 1.
    com.dorleto.utils.ActivityHelper.changeStatus(1, RuntimeEnvironment.getApplication());
    Wearable.deliver(RuntimeEnvironment.getApplication(), WearListenerService.class, "/wear-need-sync", new byte[0]);
    MessageEvent timer = Wearable.outbox.get(0);
    assertEquals("/start/timer", timer.getPath());
    assertEquals(1, PayloadBuilder.parse(timer.getData()).mode);
    MessageEvent durations = Wearable.outbox.get(1);
    // The second reply carries the durations, and the first parsed entry is expected to be 25.
    assertEquals(25, PayloadBuilder.parseDurations(durations.getData())[0]);
  }
}
