package com.dorleto.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.common.util.DateUtils2;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.utils.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerReceiverTest {
  private static void send(Intent intent) {
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newTodoIsStored() {
    send(new Intent("com.dorleto.NEW_TODO").putExtra("desc", "Buy milk"));
    send(new Intent("com.dorleto.NEW_TODO").putExtra("desc", ""));
    assertEquals(1, TodoRepository.getInstance().count());
    assertEquals("Buy milk", TodoRepository.getInstance().getTodos().get(0).getDescription());
  }

  /** 1 to 60 minutes are taken as given; any other length starts a pomo of the set duration. */
  @Test
  public void startPomoTakesTheDurationInRange() {
    send(new Intent("com.dorleto.START_POMO").putExtra("duration", "10"));
    assertEquals(PomoSettings.POMO, PomoSettings.getState());
    // The duration "10" arrives as a string and is accepted: finish minus start is ten minutes.
    assertEquals(10 * 60000L, DateUtils2.toMillis(PomoSettings.getFinishTime()) - DateUtils2.toMillis(PomoSettings.getStartTime()));
    // Ends the running pomo before the second start.
    ActivityHelper.giveUpPomo(RuntimeEnvironment.getApplication(), "");
    // 90 is sent as an int and lies outside 1-60, so the pomo falls back to the set duration of 25
    // minutes.
    send(new Intent("com.dorleto.START_POMO").putExtra("duration", 90));
    assertEquals(25 * 60000L, DateUtils2.toMillis(PomoSettings.getFinishTime()) - DateUtils2.toMillis(PomoSettings.getStartTime()));
  }

  /** A finished pomo is stored and the break starts; adding one by hand is for Pro only. */
  @Test
  public void submitPomoStoresTheFinishedPomo() {
    // Neither broadcast stores anything: there is no finished pomo to submit, and the account is
    // not Pro, so the times given by hand are not used.
    send(new Intent("com.dorleto.SUBMIT_POMO").putExtra("desc", "nothing to submit"));
    send(new Intent("com.dorleto.SUBMIT_POMO").putExtra("desc", "by hand")
        .putExtra("from", "2026-01-05T09:00:00.000Z").putExtra("to", "2026-01-05T09:25:00.000Z"));
    assertEquals(0, PomoRepository.getInstance().count());

    // Entering the pomo state and finishing it gives SUBMIT_POMO a finished pomo to store.
    ActivityHelper.changeStatus(PomoSettings.POMO, RuntimeEnvironment.getApplication());
    ActivityHelper.finishPomo(RuntimeEnvironment.getApplication());
    send(new Intent("com.dorleto.SUBMIT_POMO").putExtra("desc", "Report"));
    assertEquals("Report", PomoRepository.getInstance().getRecent(1).get(0).getDescription());
    // Submitting moves the state on to the break.
    assertEquals(PomoSettings.BREAK, PomoSettings.getState());
  }

  /** Giving up records an interrupted pomo; the reason is kept only for Pro. */
  @Test
  public void giveUpRecordsTheReasonOnlyForPro() {
    send(new Intent("com.dorleto.START_POMO"));
    send(new Intent("com.dorleto.GIVE_UP_POMO").putExtra("reason", "phone call"));
    assertTrue(PomoSettings.isIdle());
    // Without Pro, the interrupted pomo is stored with an empty note.
    assertEquals("", PomoRepository.getInstance().getInterruptedPomos().get(0).getNote());

    // An expiry time far in the future makes the account Pro for the rest of this test.
    AccountSettings.setProExpiresTime("2099-01-01T00:00:00.000Z");
    send(new Intent("com.dorleto.START_POMO"));
    send(new Intent("com.dorleto.GIVE_UP_POMO").putExtra("reason", "phone call"));
    assertEquals(2, PomoRepository.getInstance().getInterruptedPomos().size());
    // Both interrupted pomos are in the list, so the check searches for the one with the note
    // instead of looking at a fixed position.
    assertTrue(PomoRepository.getInstance().getInterruptedPomos().stream().anyMatch(p -> "phone call".equals(p.getNote())));
  }
}
