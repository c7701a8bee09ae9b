package com.dorleto.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.common.util.DateUtils2;
import com.dorleto.data.TodoRepository;
import com.dorleto.service.InitRemindService;
import com.dorleto.todo.Todo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Todo reminders: armed again by InitRemindService (at the app's start), shown by NotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
  @Test
  public void reminderNotifiesOpensTheTodoAndRepeats() {
    Application app = RuntimeEnvironment.getApplication();
    // The remind time is a minute in the past, so the first alarm must fall on the next day rather
    // than fire at once.
    long at = System.currentTimeMillis() - 60000L;
    Todo todo = new Todo("Call the bank", false);
    todo.setRemindTime(DateUtils2.fromMillis(at));
    // The assertions below expect each alarm one day after the remind time for this repeat value.
    todo.setRepeat(1);
    TodoRepository.getInstance().add(todo);
    // tomorrow is the remind time moved one day on; both alarms checked below must fall on it.
    Calendar tomorrow = todo.getRemindCalendar();
    tomorrow.add(Calendar.DAY_OF_YEAR, 1);

    Robolectric.buildIntentService(InitRemindService.class, new Intent()).handleIntent();
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    // The first alarm skips the past time and lands on the next day.
    assertEquals(tomorrow.getTimeInMillis(), alarm.triggerAtTime);

    shadowOf(alarms).fireAlarm(alarm);
    // Idling the main looper lets the receiver handle the fired alarm before the notifications are
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Call the bank", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(todo.getUuid(), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("shimmer_todo_uuid"));
    ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
    // The alarm armed again keeps the same next-day time.
    assertEquals(tomorrow.getTimeInMillis(), next.triggerAtTime);

    // A reminder of a todo no longer stored shows nothing.
    TodoRepository.getInstance().delete(todo, true);
    TodoRepository.getInstance().emptyTrash();
    shadowOf(alarms).fireAlarm(next);
    shadowOf(Looper.getMainLooper()).idle();
    // There is still only the earlier notification and no new alarm, so the reminder chain ends
    // here.
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    assertNull(shadowOf(alarms).peekNextScheduledAlarm());
  }
}
