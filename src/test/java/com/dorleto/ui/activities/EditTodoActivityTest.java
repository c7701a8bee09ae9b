package com.dorleto.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.setting.AccountSettings;
import com.dorleto.todo.Todo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing a todo, opened from a row of the todo list page. */
@RunWith(RobolectricTestRunner.class)
public class EditTodoActivityTest {
  static EditTodoActivity open(Todo todo) {
    TodoRepository.getInstance().add(todo);
    return Robolectric.buildActivity(EditTodoActivity.class,
        new Intent().putExtra("init_pomo_uuid", todo.getUuid())).setup().get();
  }

  /**
   * Lays the ListView out so its children exist. getChildAt counts visible children, so it matches
   * the adapter position only while the list is scrolled to its top.
   */
  static View row(ListView list, int position) {
    list.measure(0, 0);
    list.layout(0, 0, 1000, 3000);
    return list.getChildAt(position);
  }

  static MaterialDialog latestDialog() {
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void editsSubTodosAndSaves() {
    // 86400000 ms is one day, so the Pro expiry is a day ahead and Pro stays active for the whole
    // test.
    AccountSettings.setProExpiresTime(DateUtils2.fromMillis(System.currentTimeMillis() + 86400000L));
    Todo todo = new Todo("Draft", false);
    EditTodoActivity activity = open(todo);
    ((EditText) activity.findViewById(R.id.todo_et)).setText("Plan trip #travel");
    ((CheckBox) activity.findViewById(R.id.checkBox_pin)).setChecked(true);
    ((CheckBox) activity.findViewById(R.id.todo_cir_cb)).setChecked(true);
    ((EditText) activity.findViewById(R.id.et_note)).setText("Book early");

    EditText subTodo = (EditText) activity.findViewById(R.id.new_subtodo_et);
    for (String text : new String[]{"Hotel", "Train", "Tickets"}) {
      subTodo.setText(text);
      activity.findViewById(R.id.btn_subtodo_input).performClick();
    }
    ListView list = (ListView) activity.findViewById(R.id.subtodo_list);
    list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
    MaterialDialog rename = latestDialog();
    rename.getInputEditText().setText("Hotel near station");
    rename.getActionButton(DialogAction.POSITIVE).performClick();
    row(list, 1).findViewById(R.id.sub_todo_delete).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    row(list, 2).findViewById(R.id.sub_todo_delete).performClick();

    activity.findViewById(R.id.expected_pomo_count_layout).performClick();
    // Calls the number callback directly with 4, standing in for the dialog's result, after the
    // layout click has opened it.
    activity.onDialogNumberSet(0, BigInteger.valueOf(4), 0, false, BigDecimal.valueOf(4));
    ((CheckBox) activity.findViewById(R.id.enable_remind)).performClick();
    activity.findViewById(R.id.due_date_layout).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The picker fragment is found by its "SUBLIME_PICKER" tag. Its children are taken as date
    // picker, time picker and button row, and the third view of that row confirms the choice.
    ViewGroup picker = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER").getView();
    ((DatePicker) picker.getChildAt(0)).updateDate(2031, 0, 15);
    ((TimePicker) picker.getChildAt(1)).setHour(9);
    ((TimePicker) picker.getChildAt(1)).setMinute(30);
    ((ViewGroup) picker.getChildAt(2)).getChildAt(2).performClick();
    activity.findViewById(R.id.repeat_layout).performClick();
    // Index 2 chosen here is stored as repeat value 2.
    latestDialog().setSelectedIndex(2);
    latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
    shadowOf(activity).clickMenuItem(R.id.submit);
    assertTrue(activity.isFinishing());
    Todo saved = (Todo) TodoRepository.getInstance().get(todo.getUuid());
    assertEquals("Plan trip #travel", saved.getDescription());
    assertTrue(saved.isPinned() && saved.isCircular());
    assertEquals("Book early", saved.getNote());
    assertEquals(2, saved.getSubTodos().size());
    assertEquals("Hotel near station", saved.getSubTodos().get(0).getDescription());
    assertEquals("Train", saved.getSubTodos().get(1).getDescription());
    assertEquals("Tickets", TodoRepository.getInstance().getDeletedTodos().get(0).getDescription());
    assertEquals(4, saved.getExpectedPomoCount());
    assertEquals(2, saved.getRepeat());
    Calendar remind = new GregorianCalendar(2031, 0, 15, 9, 30);
    // The delta allows under a second from the picked minute. The same time must be the next alarm
    // scheduled with AlarmManager.
    assertEquals(remind.getTimeInMillis(), saved.getRemindCalendar().getTimeInMillis(), 999);
    AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    assertEquals(remind.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 999);
  }

  @Test
  public void aReminderTurnedOnStartsFiveMinutesFromNow() {
    AccountSettings.setProExpiresTime(DateUtils2.fromMillis(System.currentTimeMillis() + 86400000L));
    EditTodoActivity activity = open(new Todo("Call the bank", false));
    ((CheckBox) activity.findViewById(R.id.enable_remind)).performClick();
    shadowOf(activity).clickMenuItem(R.id.submit);
    Todo saved = TodoRepository.getInstance().getTodos().get(0);
    assertEquals(System.currentTimeMillis() + 300000L, saved.getRemindCalendar().getTimeInMillis(), 60000);
  }

  @Test
  public void leavingWithChangesAsksAndProPartsAreLocked() {
    Todo todo = new Todo("Draft", false);
    EditTodoActivity activity = open(todo);
    // Without Pro, the note's cover layout is visible, and tapping the reminder's cover shows the
    // Pro notice.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.disable_layout_for_note_layout).getVisibility());
    activity.findViewById(R.id.disable_layout_for_remind_time_layout).performClick();
    assertEquals(activity.getString(R.string.core_messages_pro_notice), latestDialog().getContentView().getText().toString());
    latestDialog().dismiss();

    EditText description = (EditText) activity.findViewById(R.id.todo_et);
    description.setText("");
    // An empty description makes submit refuse, so the activity keeps running.
    shadowOf(activity).clickMenuItem(R.id.submit);
    assertFalse(activity.isFinishing());

    description.setText("Changed");
    // Back with unsaved changes opens a dialog. Its neutral button leaves without saving, so the
    // stored description is still "Draft".
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    latestDialog().getActionButton(DialogAction.NEUTRAL).performClick();
    assertTrue(activity.isFinishing());
    assertEquals("Draft", ((Todo) TodoRepository.getInstance().get(todo.getUuid())).getDescription());
  }

  @Test
  public void deleteGoesBackToTheListThatDeletesIt() {
    EditTodoActivity activity = open(new Todo("Old", false));
    activity.findViewById(R.id.delete_btn).performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    assertTrue(activity.isFinishing());
    com.dorleto.ui.TodoListFragmentTest.openMain(intent);
    assertTrue(TodoRepository.getInstance().getTodos().isEmpty());
  }
}
