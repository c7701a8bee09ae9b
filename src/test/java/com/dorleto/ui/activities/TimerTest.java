/*
 * Provides the timer helpers shared by other tests, and tests the pomodoro from the start button
 * to time up, the running screen's menu, the lock screen and app blocking. The tests play the
 * system's part. runPomoService starts the PomoService that was asked for. endAlarm finds the
 * AutoService intent scheduled for the finish time, to be delivered by hand. notification reads a
 * posted notification. closedBeforeItsIoWorkRuns swaps RxJava's IO scheduler for a TestScheduler,
 * so a screen can be destroyed before its background work runs, then puts the default back.
 */
package com.dorleto.ui.activities;

import static com.dorleto.sync.ServerTest.await;
import static com.dorleto.ui.TodoListFragmentTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.broadcasts.LastMinuteRemindNotifReceiver;
import com.dorleto.data.PomoRepository;
import com.dorleto.service.AutoService;
import com.dorleto.service.PomoService;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.service.helper.PomoServiceHelper;
import com.dorleto.ui.activities.lockscreen.LockScreenActivity;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.CustomDigitalClock;
import com.dorleto.views.LockScreenCircleView;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The timer: start, time up, the timer screen's menu, the lock screen and app blocking. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String started(Intent intent) {
    // Returns null for a null intent, so callers can pass a queue read that found nothing.
    return intent == null ? null : intent.getComponent().getClassName();
  }

  /** Runs the PomoService start that the timer asked for. */
  static PomoService runPomoService() {
    // Each getNextStartedService call removes one queued start; starts of other services are
    // skipped and lost.
    Intent intent = shadowOf(app()).getNextStartedService();
    while (intent != null && !PomoService.class.getName().equals(started(intent))) {
      intent = shadowOf(app()).getNextStartedService();
    }
    return Robolectric.buildService(PomoService.class, intent).create().startCommand(0, 1).get();
  }

  static Intent endAlarm() {
    // Only the first AutoService alarm is used. It must fire exactly at the stored finish time,
    // and null is returned when none is scheduled.
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      Intent intent = shadowOf(alarm.operation).getSavedIntent();
      if (AutoService.class.getName().equals(started(intent))) {
        assertEquals(DateUtils2.toMillis(PomoSettings.getFinishTime()), alarm.getTriggerAtMs());
        return intent;
      }
    }
    return null;
  }

  static Notification notification(int id) {
    return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
  }

  /** The view as drawn, in the native graphics mode. */
  static Bitmap drawn(View view) {
    // Real pixels come back only under the native graphics mode that the calling test sets.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  static <T extends View> T find(View view, Class<T> type) {
    // Depth-first: the view itself is checked first, then each child in order, and the first match
    // wins.
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void pomoRunsFromTheCentreButtonToTimeUpAndTheSubmitScreen() {
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(PomoSettings.LAST_MINUTE_REMIND, true).commit();
    MainActivity main = openMain(null).get();
    // From idle, the centre button starts a pomo and opens RunningActivity.
    main.findViewById(R.id.bottom_center_btn_bg).performClick();
    assertEquals(PomoSettings.POMO, PomoSettings.getState());
    assertEquals(RunningActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
    Notification running = shadowOf(runPomoService()).getLastForegroundNotification();
    assertEquals("Pomodoro", running.extras.getString(Notification.EXTRA_TITLE));
    ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm lastMinute = null;
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      // The loop keeps the last alarm aimed at the last-minute receiver.
      if (LastMinuteRemindNotifReceiver.class.getName().equals(started(shadowOf(alarm.operation).getSavedIntent()))) lastMinute = alarm;
    }
    // The reminder fires 60000 ms, one minute, before the finish time.
    assertEquals(DateUtils2.toMillis(PomoSettings.getFinishTime()) - 60000L, lastMinute.getTriggerAtMs());
    alarms.fireAlarm(lastMinute);
    // Idling lets the receiver post its notification after the alarm fires.
    idle();
    assertEquals("One minute left", notification(23498723).extras.getString(Notification.EXTRA_TITLE));

    Intent end = endAlarm();
    assertTrue(end.getBooleanExtra("is_pomo_finished", false));
    // Delivering the finish intent moves the state to TIME_UP, posts the time-up notification
    // under id 2 and stops PomoService.
    Robolectric.buildService(AutoService.class, end).create().startCommand(0, 2);
    assertEquals(PomoSettings.TIME_UP, PomoSettings.getState());
    assertEquals("Time is up", notification(2).extras.getString(Notification.EXTRA_TITLE));
    assertEquals(PomoService.class.getName(), started(shadowOf(app()).getNextStoppedService()));

    idle();
    // In TIME_UP the same centre button opens the submit screen instead.
    main.findViewById(R.id.bottom_center_btn_bg).performClick();
    assertEquals(SubmitPomoActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
  }

  @Test
  public void timerScreenMutesTickingAndGivesUpWithTheReason() {
    RunningActivity running = Robolectric.buildActivity(RunningActivity.class, new Intent("com.dorleto.action.START_POMO")).setup().get();
    assertEquals(PomoSettings.POMO, PomoSettings.getState());
    // Clearing the queue makes the next started service the one the mute item sends.
    shadowOf(app()).clearStartedServices();
    shadowOf(running).clickMenuItem(R.id.mute);
    assertTrue(AlarmSettings.isTickingEnabled());
    PomoServiceHelper helper = Parcels.unwrap(shadowOf(app()).getNextStartedService().getParcelableExtra("pomo_service_helper"));
    // After mute, ticking is enabled both in the settings and in the helper parcelled into the
    // service start.
    assertTrue(helper.isShouldPlayTick());

    shadowOf(running).clickMenuItem(R.id.give_up_pomo);
    MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
    reason.getInputEditText().setText("Phone call");
    // Giving up with a reason returns to IDLE and stores the reason as the interrupted pomo's
    // note.
    reason.getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(PomoSettings.IDLE, PomoSettings.getState());
    assertEquals("Phone call", PomoRepository.getInstance().getInterruptedPomos().get(0).getNote());
  }

  @Test
  public void lockScreenComesUpWhenTheScreenGoesOffAndLeadsToTheSubmitScreen() {
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(AppSettings.LOCK_SCREEN, true).commit();
    ActivityHelper.changeStatus(PomoSettings.POMO, app());
    runPomoService();
    // With the lock-screen setting on and the service running, a screen-off broadcast starts
    // LockScreenActivity.
    app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    idle();
    Intent lock = shadowOf(app()).getNextStartedActivity();
    assertEquals(LockScreenActivity.class.getName(), started(lock));

    ActivityHelper.finishPomo(app());
    LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
    ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
    assertEquals(SubmitPomoActivity.class.getName(), started(shadowOf(screen).getNextStartedActivity()));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void lockScreenClockTicksOnAfterAnotherClosesAndAPressShrinksTheCircle() {
    ActivityController<LockScreenActivity> first = Robolectric.buildActivity(LockScreenActivity.class).setup();
    LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    // The first screen is destroyed after the second opened, and the second's clock must keep
    // ticking.
    first.pause().stop().destroy();
    TextView clock = find(screen.getWindow().getDecorView(), CustomDigitalClock.class);
    // Clearing the text and idling a second shows that the clock writes a new value itself.
    clock.setText("");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(clock.getText().toString().isEmpty());

    // The top of the ring, one pixel inside its outer edge (8dp wide, 32dp below the view's top).
    LockScreenCircleView circle = find(screen.getWindow().getDecorView(), LockScreenCircleView.class);
    int x = circle.getWidth() / 2;
    int y = (int) (32 * circle.getResources().getDisplayMetrics().density) + 1;
    assertEquals(Color.WHITE, drawn(circle).getPixel(x, y));
    // The press point lies inside the circle, below the top sample point. With density 1 and width
    // 300, y is 33 and centerY is 32 + 50 + 8 = 90.
    float centerY = y - 1 + circle.getWidth() / 6 + 8 * circle.getResources().getDisplayMetrics().density;
    long t = SystemClock.uptimeMillis();
    circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, centerY, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // 100 ms after the press, the sample point is no longer white, as the ring has drawn in; 100
    // ms after the release, it is white again.
    assertNotEquals(Color.WHITE, drawn(circle).getPixel(x, y));
    circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, centerY, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(Color.WHITE, drawn(circle).getPixel(x, y));
  }

  static void installGame() throws Exception {
    ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    // A launcher filter on a made-up package makes it appear in the block list.
    shadowOf(app().getPackageManager()).addActivityIfNotPresent(game);
    shadowOf(app().getPackageManager()).addIntentFilterForActivity(game, launcher);
  }

  @Test
  public void aBlockedAppInTheForegroundBringsUpLockActivity() throws Exception {
    installGame();
    BlockAppsSettingActivity settings = Robolectric.buildActivity(BlockAppsSettingActivity.class).setup().get();
    RecyclerView list = (RecyclerView) settings.findViewById(R.id.app_list_view);
    await(() -> list.getChildCount() > 0);
    list.getChildAt(0).performClick();
    ((Switch) ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().findItem(R.id.block_app_switch)
        .getActionView()).setChecked(true);
    // Picking the row and turning on the toolbar switch both enable blocking and store the
    // package.
    assertTrue(AppSettings.isBlockAppsEnabled());
    assertEquals(Collections.singleton("com.example.game"), AppSettings.getBlockedPackages());

    // A foreground event a second old makes the game the app in front when the service checks.
    shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent("com.example.game",
        System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    ActivityHelper.changeStatus(PomoSettings.POMO, app());
    // Clearing earlier starts means only screens started by the service are found.
    shadowOf(app()).clearNextStartedActivities();
    PomoService service = runPomoService();
    Intent lock = null;
    // The service's check runs off the main thread, so the loop polls for up to 15 seconds, 750 ×
    // 20 ms.
    for (int i = 0; i < 750 && lock == null; i++) {
      Thread.sleep(20);
      lock = shadowOf(app()).getNextStartedActivity();
    }
    // The service is destroyed before the assertion so it does not keep running after the test.
    service.onDestroy();
    assertEquals(LockActivity.class.getName(), started(lock));
  }

  @Test
  public void leavingTheBlockListBeforeTheAppsAreReadDropsTheQuery() throws Exception {
    installGame();
    RecyclerView list = (RecyclerView) closedBeforeItsIoWorkRuns(BlockAppsSettingActivity.class).findViewById(R.id.app_list_view);
    // The app query ran only after the screen was gone, so no rows were added.
    assertEquals(0, list.getAdapter().getItemCount());
  }

  /** Opens and closes the screen, then runs the work that it started on the IO scheduler. */
  static <T extends Activity> T closedBeforeItsIoWorkRuns(Class<T> screen) {
    TestScheduler io = new TestScheduler();
    // Every IO scheduler request now gets this TestScheduler, which holds work until
    // triggerActions.
    RxJavaHooks.setOnIOScheduler(scheduler -> io);
    ActivityController<T> controller;
    try {
      controller = Robolectric.buildActivity(screen).setup();
      controller.pause().stop().destroy();
      io.triggerActions();
    } finally {
      // Resetting in finally restores the default schedulers even if setup or the close throws.
      RxJavaHooks.reset();
    }
    // Idling runs main-thread work that the IO work posted. The returned screen is already
    // destroyed.
    idle();
    return controller.get();
  }
}
