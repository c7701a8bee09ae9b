/*
 * Covers handing in a finished pomodoro: from the submit screen, from the time-up notification's
 * inline and voice replies, and by hand with a chosen range; also the history list and the
 * interrupted list. A test puts the timer into a state through ActivityHelper and AutoService,
 * drives the screen or a notification action, then reads the newest pomo from PomoRepository.
 * timeUp must run before submitting so a time-up state exists. clickSubmit idles the main looper
 * past the screen's guard. waitForSubmit blocks until the screen finishes. The main looper, alarms
 * and notifications are reached through TimerTest's helpers.
 */
package com.dorleto.ui.activities;

import static com.dorleto.ui.activities.TimerTest.app;
import static com.dorleto.ui.activities.TimerTest.endAlarm;
import static com.dorleto.ui.activities.TimerTest.idle;
import static com.dorleto.ui.activities.TimerTest.notification;
import static com.dorleto.ui.TodoListFragmentTest.openMain;
import static com.dorleto.ui.activities.TimerTest.started;
import static com.dorleto.utils.stathelper.StatPeriodsTest.addPomo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.DateUtils2;
import com.dorleto.Idle;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.service.AutoService;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.todo.Todo;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.PomoDurationSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/** Submitting pomodoros (screen, inline and voice replies, by hand) and the pomo history. */
@RunWith(RobolectricTestRunner.class)
public class SubmitPomoActivityTest {
  @Before
  public void allowClicks() throws Exception {
    Idle.allowClicks();
  }

  static void timeUp() {
    // The state must be POMO first so an end alarm is scheduled. The alarm's intent is then
    // delivered to AutoService by hand, as the system would, which moves the timer to time up.
    ActivityHelper.changeStatus(PomoSettings.POMO, app());
    Robolectric.buildService(AutoService.class, endAlarm()).create().startCommand(0, 1);
  }

  /** The submit screen's one-second guard counts from boot; a device has been up longer. */
  static void clickSubmit(SubmitPomoActivity submit) {
    // Two seconds of main-looper time is more than the one-second guard, so the click that follows
    // is taken.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    submit.findViewById(R.id.iv_submit).performClick();
  }

  /** The submit runs on a worker thread, which needs nothing of the main one, and ends the screen. */
  static Pomo waitForSubmit(SubmitPomoActivity submit) throws InterruptedException {
    // 750 rounds of 20 ms cap the wait at 15 seconds; the loop stops early once the screen is
    // finishing.
    for (int i = 0; i < 750 && !submit.isFinishing(); i++) {
      Thread.sleep(20);
    }
    // Idling runs the main-thread work the submit posted before the newest pomo is read. get(0)
    // throws if nothing was stored.
    idle();
    return PomoRepository.getInstance().getRecent(1).get(0);
  }

  @Test
  public void submitStoresThePomoWithItsTodosThenTheBreakRunsToIdle() throws Exception {
    Todo todo = new Todo("Write report", false);
    TodoRepository.getInstance().add(todo);
    timeUp();
    ActivityController<SubmitPomoActivity> controller = Robolectric.buildActivity(SubmitPomoActivity.class).setup();
    SubmitPomoActivity submit = controller.get();
    idle();
    // This click precedes clickSubmit and any description, and is refused with a toast.
    submit.findViewById(R.id.iv_submit).performClick();
    assertEquals("Description can't be empty", ShadowToast.getTextOfLatestToast());

    ListView todos = (ListView) submit.findViewById(R.id.todo_listview);
    todos.getChildAt(0).performClick();
    idle();
    ((CheckBox) todos.getChildAt(0).findViewById(R.id.todo_check_box)).setChecked(true);
    ((EditText) submit.findViewById(R.id.todo_editText)).append(" draft");
    clickSubmit(submit);
    Pomo pomo = waitForSubmit(submit);
    assertTrue(pomo.getDescription().startsWith("Write report"));
    assertEquals(todo.getId(), pomo.getTodoIds().get(0));
    assertEquals(PomoSettings.BREAK, PomoSettings.getState());
    controller.pause().stop().destroy();
    assertTrue(((Todo) TodoRepository.getInstance().get(todo.getId())).isCompleted());

    // endAlarm now finds the break's end alarm, and again asserts that it fires at the finish
    // time.
    Intent breakOver = endAlarm();
    Robolectric.buildService(AutoService.class, breakOver).create().startCommand(0, 2);
    assertEquals(PomoSettings.IDLE, PomoSettings.getState());
    // The break-over notification is posted under id 1, apart from the time-up one under 2.
    assertEquals("The break is over", notification(1).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void theFourthFinishedPomoOfTheDayIsFollowedByTheLongBreak() throws Exception {
    // A short break of 3 and a long break of 12 make the two break lengths easy to tell apart.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(PomoSettings.BREAK_DURATION, 3)
        .putInt(PomoSettings.LONG_BREAK_DURATION, 12).commit();
    // Two finished pomos today plus one given up: the third finished one gets the short break and
    // the fourth the long one, so the given-up pomo is not counted.
    addPomo("Email", Calendar.getInstance());
    addPomo("Code", Calendar.getInstance());
    ActivityHelper.changeStatus(PomoSettings.POMO, app());
    ActivityHelper.giveUpPomo(app(), "Meeting");
    for (int minutes : new int[]{3, 12}) {
      timeUp();
      SubmitPomoActivity submit = Robolectric.buildActivity(SubmitPomoActivity.class).setup().get();
      ((EditText) submit.findViewById(R.id.todo_editText)).setText("Read");
      clickSubmit(submit);
      waitForSubmit(submit);
      assertEquals(PomoSettings.BREAK, PomoSettings.getState());
      // While in BREAK, getPomoLength holds the break's length in minutes.
      assertEquals(minutes, PomoSettings.getPomoLength());
    }
  }

  @Test
  public void theTimeUpNotificationsInlineAndVoiceRepliesSubmit() throws Exception {
    timeUp();
    // Notification 2 is the time-up one; its first action carries the remote input keyed
    // key_pomo_desc.
    NotificationCompat.Action inline = NotificationCompat.getAction(notification(2), 0);
    Intent typed = new Intent();
    Bundle text = new Bundle();
    text.putCharSequence("key_pomo_desc", "Reading");
    RemoteInput.addResultsToIntent(inline.getRemoteInputs(), typed, text);
    // Sending the action with the filled intent acts as an inline reply. It stores the pomo with
    // no submit screen opened.
    inline.getActionIntent().send(app(), 0, typed);
    idle();
    assertEquals("Reading", PomoRepository.getInstance().getRecent(1).get(0).getDescription());
    assertEquals(PomoSettings.BREAK, PomoSettings.getState());

    timeUp();
    NotificationCompat.Action voice = new NotificationCompat.WearableExtender(notification(2)).getActions().get(0);
    Intent spoken = new Intent();
    // The same bundle is reused; key_pomo_desc is still in it beside the new voice entry.
    text.putCharSequence("extra_voice_reply", "Walk");
    RemoteInput.addResultsToIntent(voice.getRemoteInputs(), spoken, text);
    // The guard time is passed before the voice reply is sent, since that reply opens the submit
    // screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    voice.getActionIntent().send(app(), 0, spoken);
    SubmitPomoActivity submit = Robolectric.buildActivity(SubmitPomoActivity.class,
        shadowOf(app()).getNextStartedActivity()).setup().get();
    // The opened screen submits on its own with the spoken text.
    assertEquals("Walk", waitForSubmit(submit).getDescription());
  }

  @Test
  public void addingAPomoByHandIsProAndKeepsTheChosenRange() throws Exception {
    MainActivity main = openMain(null).get();
    shadowOf(main).clickMenuItem(R.id.menu_item_add_pomo);
    // Without pro, the add-pomo item starts no screen.
    assertNull(shadowOf(main).getNextStartedActivity());
    // A pro expiry one day ahead is enough to unlock adding by hand.
    AccountSettings.setProExpiresTime(DateUtils2.fromMillis(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
    shadowOf(main).clickMenuItem(R.id.menu_item_add_pomo);
    SubmitPomoActivity submit = Robolectric.buildActivity(SubmitPomoActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    submit.findViewById(R.id.duration_layout).performClick();
    idle();
    // The range 9:00 to 9:40 is shown as "40:00", and the stored end minus start is 40 minutes.
    AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
    ((TimePicker) range.findViewById(R.id.from_time_picker)).setCurrentHour(9);
    ((TimePicker) range.findViewById(R.id.from_time_picker)).setCurrentMinute(0);
    ((TimePicker) range.findViewById(R.id.to_time_picker)).setCurrentHour(9);
    ((TimePicker) range.findViewById(R.id.to_time_picker)).setCurrentMinute(40);
    range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("40:00", ((TextView) submit.findViewById(R.id.duration_tv)).getText().toString());

    ((EditText) submit.findViewById(R.id.todo_editText)).setText("Planning");
    clickSubmit(submit);
    Pomo pomo = waitForSubmit(submit);
    assertEquals("Planning", pomo.getDescription());
    assertTrue(pomo.isManual());
    assertEquals(TimeUnit.MINUTES.toMillis(40), DateUtils2.toMillis(pomo.getEndedAt()) - DateUtils2.toMillis(pomo.getStartedAt()));
    // A pomo added by hand runs no timer, so the state stays IDLE.
    assertEquals(PomoSettings.IDLE, PomoSettings.getState());
  }

  static void touch(View view, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // The down time and the event time are both now; the last argument is metaState 0.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  @Test
  public void durationDialKeepsTheDraggedValueAndANewPressForgetsAFullPin() {
    AccountSettings.setProExpiresTime(DateUtils2.fromMillis(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
    MainActivity main = openMain(null).get();
    shadowOf(main).clickMenuItem(R.id.menu_item_add_pomo);
    SubmitPomoActivity submit = Robolectric.buildActivity(SubmitPomoActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    submit.findViewById(R.id.duration_selector_touch_area).performClick();
    idle();
    PomoDurationSelector dial = (PomoDurationSelector) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    // c is taken as the centre on both axes, which assumes a square dial. For example, w 400 gives
    // c 200, and 9 o'clock is the point (40, 200).
    float w = dial.getWidth(), c = w / 2;
    // From 9 o'clock up over 12 o'clock: pinned at full.
    touch(dial, MotionEvent.ACTION_DOWN, w * 0.1f, c);
    touch(dial, MotionEvent.ACTION_MOVE, c - w * 0.1f, w * 0.1f);
    touch(dial, MotionEvent.ACTION_MOVE, c + w * 0.1f, w * 0.1f);
    touch(dial, MotionEvent.ACTION_UP, c + w * 0.1f, w * 0.1f);
    assertEquals(1f, dial.getPercent(), 0f);
    idle();
    // A press at 3 o'clock dragged at once to 6 o'clock.
    touch(dial, MotionEvent.ACTION_DOWN, w * 0.9f, c);
    touch(dial, MotionEvent.ACTION_MOVE, c, w * 0.9f);
    touch(dial, MotionEvent.ACTION_UP, c, w * 0.9f);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(0.5f, dial.getPercent(), 0.02f);
    // The shown time is the dial's fraction of 3600 seconds, e.g. 0.5 gives 1800 s, shown as
    // "30:00".
    assertEquals(DateUtils.formatElapsedTime(Math.round(dial.getPercent() * 3600)),
        ((TextView) submit.findViewById(R.id.duration_tv)).getText().toString());
  }

  @Test
  public void aRangeOverTheNewYearShowsItEndsADayLater() {
    SubmitPomoActivity submit = Robolectric.buildActivity(SubmitPomoActivity.class,
        new Intent().putExtra("is_add_pomo_manually", true)).setup().get();
    // The range runs from 23:50 to 00:30 of the next day, across the turn of a year, so the
    // subtitle marks it as ending one day later.
    submit.onDurationRangeChanged(new GregorianCalendar(2030, Calendar.DECEMBER, 31, 23, 50),
        new GregorianCalendar(2031, Calendar.JANUARY, 1, 0, 30));
    assertEquals("+1d", ((TextView) submit.findViewById(R.id.duration_subtitle_tv)).getText().toString());
  }

  @Test
  public void leavingWhileTheTutorialTypesStopsTheTypingAndItsSubmit() {
    ActivityController<SubmitPomoActivity> controller = Robolectric.buildActivity(SubmitPomoActivity.class).setup();
    EditText text = (EditText) controller.get().findViewById(R.id.todo_editText);
    // Typing starts with the first character only; after the screen is destroyed, five idle
    // seconds must add nothing more.
    controller.get().typeCharAt("Read", 0);
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals("R", text.getText().toString());
  }

  @Test
  public void historyPageShowsThePomosByDayWithRepeatsMerged() {
    Calendar day = Calendar.getInstance();
    // Starting at 1 a.m. keeps the three pomos of today, at hours 1, 2 and 3, on one day. The
    // fourth goes to the same hour of the day before.
    day.set(Calendar.HOUR_OF_DAY, 1);
    addPomo("Email", day);
    day.add(Calendar.HOUR_OF_DAY, 1);
    addPomo("Code", day);
    day.add(Calendar.HOUR_OF_DAY, 1);
    addPomo("Code", day);
    day.add(Calendar.DAY_OF_MONTH, -1);
    addPomo("Read", day);
    MainActivity main = openMain(null).get();
    main.findViewById(R.id.history_tab).performClick();
    idle();
    ListView history = (ListView) main.findViewById(R.id.history_list_view);
    // Each day is a count row followed by its pomos, newer first, and two equal descriptions merge
    // into one row, e.g. the two "Code" become "Code × 2".
    String[] expected = {"3", "Code \u00d7 2", "Email", "1", "Read"};
    int[] ids = {R.id.history_count_tv, R.id.history_desc_tv, R.id.history_desc_tv, R.id.history_count_tv, R.id.history_desc_tv};
    assertEquals(expected.length, history.getAdapter().getCount());
    for (int i = 0; i < expected.length; i++) {
      View row = history.getAdapter().getView(i, null, history);
      assertEquals(expected[i], ((TextView) row.findViewById(ids[i])).getText().toString());
    }
  }

  @Test
  public void interruptedPomosTakeANoteAndComeBackAfterADelete() {
    ActivityHelper.changeStatus(PomoSettings.POMO, app());
    ActivityHelper.giveUpPomo(app(), "Meeting");
    MainActivity main = openMain(null).get();
    shadowOf(main).clickMenuItem(R.id.menu_item_interrupted_pomos);
    InterruptedPomoActivity interrupted = Robolectric.buildActivity(InterruptedPomoActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    ListView list = (ListView) interrupted.findViewById(R.id.finished_todo_listview);
    // One given-up pomo gives two rows in this list.
    assertEquals(2, list.getAdapter().getCount());

    shadowOf(list).performItemClick(1);
    // The first action of the item's sheet asks for a note, which is stored on the interrupted
    // pomo.
    chooseAction(0);
    MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
    note.getInputEditText().setText("Team sync");
    note.getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals("Team sync", PomoRepository.getInstance().getInterruptedPomos().get(0).getNote());

    shadowOf(list).performItemClick(1);
    // The second action deletes it and empties the list; the snackbar's action brings back both
    // rows.
    chooseAction(1);
    assertEquals(0, list.getAdapter().getCount());
    idle();
    interrupted.findViewById(android.support.design.R.id.snackbar_action).performClick();
    assertEquals(2, list.getAdapter().getCount());
  }

  static void chooseAction(int index) {
    MaterialDialog sheet = (MaterialDialog) ShadowDialog.getLatestDialog();
    // Idling before the click lets the sheet lay out its rows; idling after lets the chosen action
    // run.
    idle();
    sheet.getRecyclerView().getChildAt(index).performClick();
    idle();
  }
}
