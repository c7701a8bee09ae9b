package com.dorleto.data;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.common.util.DateUtils2;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.AppSettings;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;
import com.dorleto.utils.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PomoRepositoryTest {
  private final PomoRepository repository = PomoRepository.getInstance();

  /**
   * month0 is the 0-based Calendar month. clear() zeroes the seconds and milliseconds, so times
   * compare exactly.
   */
  private static Calendar at(int month0, int day, int hour, int minute) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(2024, month0, day, hour, minute);
    return calendar;
  }

  private Pomo add(Calendar start) {
    // Start and end are the same instant, given both as ISO strings and as local strings.
    Pomo pomo = new Pomo("Work #job", DateUtils2.toIsoString(start), DateUtils2.toIsoString(start),
        DateUtils2.toLocalString(start), DateUtils2.toLocalString(start), DateUtils2.now(), DateUtils2.now());
    repository.add(pomo);
    return pomo;
  }

  @Test
  public void statisticsCountLocalDaysWeeksAndMonths() {
    // Monday-first weeks; 2024-03-31 is a Sunday, 2024-04-01 a Monday
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(AppSettings.FIRST_DAY_OF_WEEK, String.valueOf(Calendar.MONDAY)).commit();
    // Pomos at both ends of the Sunday, then the Monday that opens the next week, the Sunday that
    // closes it and the Monday after, so every day, week and month boundary is hit.
    add(at(2, 31, 0, 0));
    add(at(2, 31, 23, 59));
    add(at(3, 1, 0, 0));
    add(at(3, 7, 23, 59));
    add(at(3, 8, 0, 0));
    // add has already stored this pomo; storing it again marked as interrupted, and deleting the
    // next one, checks that neither appears in the day's list.
    repository.add(add(at(3, 1, 9, 0)).setInterrupted(true));
    repository.delete(add(at(3, 1, 10, 0)));

    CalendarDay lastOfMarch = new CalendarDay(at(2, 31, 12, 0));
    CalendarDay firstOfApril = new CalendarDay(at(3, 1, 12, 0));
    // Both ends of the Sunday count for that day.
    assertEquals(2, repository.countByDay(lastOfMarch));
    assertEquals(1, repository.getPomos(firstOfApril).size());
    // With Monday-first weeks, the Sunday closes its own week (2 pomos). The Monday opens a week
    // that holds itself and the next Sunday's late pomo (2).
    assertEquals(2, repository.countByWeek(lastOfMarch));
    assertEquals(2, repository.countByWeek(firstOfApril));
    assertEquals(2, repository.countByMonth(2024, 2));
    // Month index 3 holds that Monday, its Sunday and the Monday after: 3 pomos, without the
    // interrupted or deleted ones.
    assertEquals(3, repository.getMonthPomos(2024, 3).size());
    // Both pomos sit exactly on the bounds, yet only one is returned, so one bound is exclusive.
    assertEquals(1, repository.getPomosBetween(at(2, 31, 0, 0).getTimeInMillis(), at(2, 31, 23, 59).getTimeInMillis()).size());
    assertEquals(1, repository.getInterruptedPomos().size());
    // The newest pomo by start time is the last Monday's, at midnight.
    assertEquals(at(3, 8, 0, 0).getTimeInMillis(), DateUtils2.toMillis(repository.getRecent(1).get(0).getStartedAt()));

    Todo done = new Todo("Report #job", false);
    TodoRepository.getInstance().add(done);
    TodoRepository.getInstance().setCompleted(done.getUuid(), true);
    Calendar now = Calendar.getInstance();
    int year = now.get(Calendar.YEAR);
    int month = now.get(Calendar.MONTH);
    assertEquals(1, TodoRepository.getInstance().countInMonth(year, month, new Tag("job")));
    assertEquals(0, TodoRepository.getInstance().countInMonth(year, month, Tag.getOther()));
    // month + 1 looks one month ahead, where nothing was completed.
    assertEquals(0, TodoRepository.getInstance().countInMonth(year, month + 1, null));
  }
}
