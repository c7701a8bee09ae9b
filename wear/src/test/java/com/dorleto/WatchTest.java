/*
 * Drives the watch app end to end under Robolectric. The tests read the app's sent messages from
 * Wearable.outbox and feed phone messages in with Wearable.deliver. They pop started activities
 * and services from the application shadow. The main looper is idled by hand, so posted work runs
 * only when a test lets it. The tests cover the launcher's routing, a pomo running to its finish
 * screen, replying to and giving up a finished pomo, the phone's messages and sharing text.
 */
package com.dorleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.PayloadBuilder;
import com.dorleto.android.R;
import com.dorleto.service.NewTodoService;
import com.dorleto.service.TimerListenerService;
import com.dorleto.ui.FinishActivity;
import com.dorleto.ui.MainActivity;
import com.dorleto.ui.ProgressFragment;
import com.dorleto.ui.SingleRunningActivity;
import com.dorleto.utils.FirstInitPrefs;
import com.dorleto.utils.Prefs;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import xyz.fenvaria.wear.reply.WearableReplyActivity;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
  /**
   * Runs before every test. Clearing the outbox keeps earlier tests' messages out of index 0. The
   * single node "phone" gives the node-listing calls one target to send to.
   */
  @Before
  public void pairPhone() {
    Wearable.outbox.clear();
    Wearable.connectedNodes.clear();
    Wearable.connectedNodes.add("phone");
  }

  @Test
  public void launchRoutesByStateAndAsksPhoneForSync() {
    Activity main = Robolectric.setupActivity(MainActivity.class);
    waitFor(() -> !Wearable.outbox.isEmpty());
    // A fresh launcher asks the phone for a sync, and its first page is the progress page.
    assertEquals("/wear-need-sync", Wearable.outbox.get(0).getPath());
    assertTrue(FirstInitPrefs.isFirstInit());
    assertTrue(main.getFragmentManager().findFragmentById(R.id.pager) instanceof ProgressFragment);
    // While idle, the launcher starts no other screen.
    assertNull(nextActivity());

    Prefs.setState(1);
    // The finish is far in the future, so the pomo is still running and the launcher opens the
    // countdown.
    Prefs.setTimes(0, Long.MAX_VALUE / 2);
    Robolectric.setupActivity(MainActivity.class);
    assertEquals(SingleRunningActivity.class.getName(), nextActivity().getComponent().getClassName());
    // A finish of 1 ms is long past. The launcher opens the finish screen and turns state 1 into 3
    // (pomo finished).
    Prefs.setTimes(0, 1);
    Robolectric.setupActivity(MainActivity.class);
    assertEquals(FinishActivity.class.getName(), nextActivity().getComponent().getClassName());
    assertEquals(3, Prefs.getState());
  }

  @Test
  public void pomoStartedOnWatchRunsToFinishScreen() throws InterruptedException {
    Activity main = Robolectric.setupActivity(MainActivity.class);
    View circle = ((ViewGroup) main.findViewById(R.id.pager)).getChildAt(0);
    // The second tap checks that starting is not repeated while a pomo already runs.
    circle.performClick();
    circle.performClick();
    waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    Intent countdown = nextActivity();
    assertEquals(SingleRunningActivity.class.getName(), countdown.getComponent().getClassName());
    assertEquals(1, Prefs.getState());
    // Gives the app's other threads time to start a duplicate countdown before the null check.
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull("a second tap starts no second pomo", nextActivity());
    Robolectric.buildActivity(SingleRunningActivity.class, countdown).setup().pause();
    shadowOf(Looper.getMainLooper()).idle();
    // Duration.ZERO means no task is left on the main looper, so a paused countdown posts no
    // further ticks.
    assertEquals("a left countdown ticks no more", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

    // Moves the clock past the default 25-minute pomo before firing the end alarm. ShowReceiver
    // then sees the period as over.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
    ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
    Intent launcher = nextActivity();
    assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    // The launcher reached through the alarm routes to the finish screen because the pomo's time
    // is up.
    Robolectric.buildActivity(MainActivity.class, launcher).setup();
    assertEquals(FinishActivity.class.getName(), nextActivity().getComponent().getClassName());
  }

  @Test
  public void replySendsNewPomoWithItsOwnTimesAndStartsBreak() {
    // As on a device, the send task runs only after the break has started.
    List<Runnable> tasks = new ArrayList<>();
    // AsyncTasks are queued instead of run, so the test chooses when the send happens.
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    Prefs.setState(3);
    // The finished pomo ran from 1000 to 1,501,000 ms, exactly 25 minutes.
    Prefs.setTimes(1000, 1501000);
    ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();
    FinishActivity finish = screen.get();
    ((ViewGroup) finish.findViewById(R.id.pager)).getChildAt(0).performClick();
    Intent replyIntent = shadowOf(finish).getNextStartedActivityForResult().intent;
    Activity reply = Robolectric.buildActivity(WearableReplyActivity.class, replyIntent).setup().get();
    RecyclerView list = reply.findViewById(xyz.fenvaria.wear.reply.R.id.recycler_view);
    // Picks the first ready reply, which the later assertion expects to be "Writing".
    list.getChildAt(0).performClick();
    // Hands the reply's result back to the finish screen, as the system would.
    shadowOf(finish).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
    // Submitting starts the break, which overwrites the stored times before the send task runs.
    assertEquals(2, Prefs.getState());
    // The screen is destroyed before the queued send runs. This checks that the send needs no live
    // activity.
    screen.pause().stop().destroy();
    tasks.forEach(Runnable::run);

    waitFor(() -> !Wearable.outbox.isEmpty());
    MessageEvent sent = Wearable.outbox.get(0);
    assertEquals("/new-pomo", sent.getPath());
    PayloadBuilder.Payload pomo = PayloadBuilder.parse(sent.getData());
    assertEquals("Writing", pomo.text);
    assertEquals(1000, pomo.start);
    // The message carries the pomo's own times, 1000 and 1,501,000, not the new break's.
    assertEquals(1501000, pomo.finish);
    assertEquals(SingleRunningActivity.class.getName(), nextActivity().getComponent().getClassName());
  }

  @Test
  public void giveUpStopsPhoneTimerAndResets() {
    List<Runnable> tasks = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    Prefs.setState(3);
    ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class).setup();
    FinishActivity finish = screen.get();
    View pager = finish.findViewById(R.id.pager);
    long t = SystemClock.uptimeMillis();
    // A leftward drag from x 200 to x 20 moves the pager to its second page, where the give-up
    // button sits.
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 100, 0));
    shadowOf(Looper.getMainLooper()).idle();
    finish.findViewById(R.id.give_up_btn).performClick();
    screen.pause().stop().destroy();
    tasks.forEach(Runnable::run);

    waitFor(() -> !Wearable.outbox.isEmpty());
    assertEquals("/stop/timer", Wearable.outbox.get(0).getPath());
    // Giving up leaves the watch idle (state 4) and returns to the launcher.
    assertEquals(4, Prefs.getState());
    assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
  }

  @Test
  public void phoneMessagesStartCountdownAndSetDurations() {
    Wearable.deliver(RuntimeEnvironment.getApplication(), TimerListenerService.class, "/duration-info",
        PayloadBuilder.buildDurations(50, 10, 20));
    assertEquals(50, Prefs.getDuration(1));
    assertEquals(10, Prefs.getDuration(2));
    Wearable.deliver(RuntimeEnvironment.getApplication(), TimerListenerService.class, "/start/timer",
        PayloadBuilder.build(2, 1000, "", 601000));
    Intent countdown = nextActivity();
    assertFalse(countdown.getBooleanExtra("is_pomo_running", true));
    // Building the countdown stores the phone's break as the watch's state and finish time.
    Robolectric.buildActivity(SingleRunningActivity.class, countdown).setup();
    assertEquals(2, Prefs.getState());
    assertEquals(601000, Prefs.getFinishTime());
  }

  @Test
  public void sharedTextIsSentToPhoneAsNewTodo() {
    // A plain-text share reaches the launcher, which starts NewTodoService.
    Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Buy\r\nmilk")).setup();
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Robolectric.buildService(NewTodoService.class, service).create().startCommand(0, 1);
    waitFor(() -> Wearable.outbox.stream().anyMatch(m -> m.getPath().equals("/new-todo")));
    MessageEvent sent = Wearable.outbox.stream().filter(m -> m.getPath().equals("/new-todo")).findFirst().get();
    // The line break is gone before sending, so "Buy\r\nmilk" arrives as "Buymilk".
    assertEquals("Buymilk", new String(sent.getData(), StandardCharsets.UTF_8));
  }

  private static Intent nextActivity() {
    // Each call removes one intent from the queue, so a second call sees the next start, or null.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Waits for the work that the app runs on other threads. */
  private static void waitFor(BooleanSupplier done) {
    // Up to 1500 rounds of 10 ms, about 15 seconds plus idling. Each round first runs what other
    // threads posted to the main looper.
    for (int i = 0; i < 1500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("timed out");
  }
}
