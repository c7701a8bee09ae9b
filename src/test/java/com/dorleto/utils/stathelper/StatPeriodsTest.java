/*
 * Fills PomoRepository with pomos at chosen local times, with Monday as the first weekday, then
 * checks what StatReservoir, YearStatReservoir and GoalStatReservoir build. The reservoirs answer
 * through callbacks, so the helpers pass each result through a one-slot queue and wait up to ten
 * seconds. Every test starts from the setUp pomos, including one on each side of the midnight that
 * ends month 0.
 */
package com.dorleto.utils.stathelper;

import static com.dorleto.sync.ServerTest.await;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.anupcowkur.reservoir.Reservoir;
import com.common.util.DateUtils2;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.TimeSettings;
import com.dorleto.tag.Tag;
import com.dorleto.utils.stathelper.goal.GoalStatReservoir;
import com.dorleto.utils.stathelper.stat.StatObject;
import com.dorleto.utils.stathelper.stat.StatReservoir;
import com.dorleto.utils.stathelper.year.YearObject;
import com.dorleto.utils.stathelper.year.YearStatReservoir;
import com.dorleto.views.monthpicker.CustomQuarterPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Day, week, month, quarter, 28-day and year boundaries of the statistics, with Monday-first weeks. */
@RunWith(RobolectricTestRunner.class)
public class StatPeriodsTest {
  /**
   * Each pomo lasts 25 minutes and stores both ends as ISO and local strings; cloning keeps the
   * caller's Calendar unchanged.
   */
  public static void addPomo(String description, Calendar start) {
    Calendar end = (Calendar) start.clone();
    end.add(Calendar.MINUTE, 25);
    PomoRepository.getInstance().add(new Pomo(description, DateUtils2.toIsoString(start),
        DateUtils2.toIsoString(end), DateUtils2.toLocalString(start), DateUtils2.toLocalString(end),
        DateUtils2.now(), DateUtils2.now()));
  }

  /**
   * clear() resets every field, milliseconds included, first, so equal arguments give equal
   * instants; month is zero-based as in Calendar.
   */
  public static Calendar at(int year, int month, int day, int hour, int minute, int second) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month, day, hour, minute, second);
    return calendar;
  }

  /** 2023: January and October begin on a Sunday, February and March on a Wednesday. */
  public static void addPomos2023() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(AppSettings.FIRST_DAY_OF_WEEK, String.valueOf(Calendar.MONDAY)).commit();
    // Pairs are {month, day} with a zero-based month: days 1, 2 and 31 of month 0, days 5 and 6 of
    // month 1, day 31 of month 2, and days 1 and 3 of month 3. Only day 2 of month 0 is tagged
    // #work.
    for (int[] d : new int[][]{{0, 1}, {0, 2}, {0, 31}, {1, 5}, {1, 6}, {2, 31}, {3, 1}, {3, 3}}) {
      addPomo(d[0] == 0 && d[1] == 2 ? "Read #work" : "Read", at(2023, d[0], d[1], 10, 0, 0));
    }
  }

  static StatObject stat(int year, int month, Tag tag) throws InterruptedException {
    BlockingQueue<StatObject> result = new ArrayBlockingQueue<>(1);
    // A negative month asks for the recent 28-day period, and the year is not passed on.
    if (month < 0) StatReservoir.getRecentStatObject(tag, result::add);
    else StatReservoir.getStatObject(year, month, tag, result::add);
    // poll returns null if no callback arrives within ten seconds, so a stalled reservoir shows up
    // as a null result in the test.
    return result.poll(10, TimeUnit.SECONDS);
  }

  static List<MonthStatObject> year(int year) throws InterruptedException {
    BlockingQueue<List<MonthStatObject>> result = new ArrayBlockingQueue<>(1);
    YearStatReservoir.getStatObject(year, result::add);
    return result.poll(10, TimeUnit.SECONDS);
  }

  @Before
  public void setUp() {
    addPomos2023();
    // Late is the last second of month 0 and Early the first of month 1, so month 0 holds 4 pomos
    // (days 1, 2, 31 and Late) and month 1 holds 3 (Early, days 5 and 6).
    addPomo("Late", at(2023, 0, 31, 23, 59, 59));
    addPomo("Early", at(2023, 1, 1, 0, 0, 0));
  }

  @Test
  public void monthsDaysWeekdaysHoursAndTags() throws Exception {
    StatObject january = stat(2023, 0, null);
    assertEquals(4, january.pomos.size());
    assertEquals(0, january.lastPomos.size());
    assertEquals(31, january.totalDays);
    // Per-day counts: days 1 and 2 have one each, and day 31 has two, the 10:00 pomo and Late.
    assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(january.lineDataList.get(0),
        january.lineDataList.get(1), january.lineDataList.get(30)));
    // Weekday counts start on Monday. Day 2 is a Monday (1), day 31 is a Tuesday (2) and day 1 is
    // a Sunday (1), so Tuesday is the highest.
    assertEquals(Arrays.asList(1, 2, 0, 0, 0, 0, 1), january.barDataList);
    assertEquals(Calendar.TUESDAY, january.barHighestWeek);
    // Hour 10 holds three pomos; Late falls in hour 23.
    assertEquals(3, (int) january.bestTimeBarDataList.get(10));
    assertEquals(2, january.clockPieHighestDuration);
    assertEquals("other", january.orderedTagList.get(0).getName());
    // Three of the four pomos have no tag, so "other" leads at 3/4 = 0.75.
    assertEquals(0.75f, january.pieHelperArrayList.get(0).percent, 0.001f);
    assertEquals(1, stat(2023, 0, new Tag("work")).pomos.size());
    assertEquals(3, stat(2023, 0, Tag.getOther()).pomos.size());

    StatObject february = stat(2023, 1, null);
    assertEquals(3, february.pomos.size());
    // February's earlier period is January, with its 4 pomos.
    assertEquals(4, february.lastPomos.size());
    assertEquals(1, (int) february.lineDataList.get(0));
    // Three pomos over February's 28 days is 0.107, shown as "0.11".
    assertEquals("0.11", StatReservoir.getAverage(february));
  }

  @Test
  public void last28DaysEndToday() throws Exception {
    Calendar first = Calendar.getInstance();
    // Today minus 27 days, at midnight, opens a 28-day window ending today; a pomo one second
    // earlier falls in the previous window.
    first.add(Calendar.DAY_OF_YEAR, -27);
    first.set(Calendar.HOUR_OF_DAY, 0);
    first.set(Calendar.MINUTE, 0);
    first.set(Calendar.SECOND, 0);
    first.set(Calendar.MILLISECOND, 0);
    addPomo("In", (Calendar) first.clone());
    first.add(Calendar.SECOND, -1);
    addPomo("Before", first);
    StatObject recent = stat(0, -1, null);
    assertEquals(1, recent.pomos.size());
    assertEquals(1, recent.lastPomos.size());
    assertEquals(28, recent.lineDataList.size());
    // Index 0 is the window's first day, which holds the "In" pomo.
    assertEquals(1, (int) recent.lineDataList.get(0));
  }

  @Test
  public void weeksQuartersAndYear() throws Exception {
    List<MonthStatObject> months = year(2023);
    assertEquals(12, months.size());
    int[] totals = new int[4];
    for (int i = 0; i < 4; i++) totals[i] = months.get(i).getTotalPomoNum();
    assertEquals("[4, 3, 1, 2]", Arrays.toString(totals));
    // The week of Jan 30 to Feb 5 belongs to January; Feb 1-5 and Mar 1-5 open no week of their own.
    assertEquals(Arrays.asList(1, 0, 0, 0, 4), months.get(0).getWeekNumList());
    // Month 1's weeks start on days 6, 13, 20 and 27; only the first holds a pomo, on day 6.
    assertEquals(Arrays.asList(1, 0, 0, 0), months.get(1).getWeekNumList());
    // Month 2's last week starts on day 27 and runs into month 3, taking the pomos of day 31 and
    // of day 1 of month 3.
    assertEquals(Arrays.asList(0, 0, 0, 2), months.get(2).getWeekNumList());
    // December 2022 ends with the week of Dec 26 to Jan 1, not the one after.
    List<Integer> december = year(2022).get(11).getWeekNumList();
    // The last week of 2022 ends on day 1 of 2023, a Sunday, and holds that one pomo.
    assertEquals(1, (int) december.get(december.size() - 1));
    // Days 1 and 3 of month 3 fall on either side of a Monday. Day 1 is still in the week begun in
    // month 2, and day 3 starts a new week, so the quarter changes between them.
    assertEquals(1, CustomQuarterPicker.getQuarterOf(2023, 3, 1));
    assertEquals(2, CustomQuarterPicker.getQuarterOf(2023, 3, 3));
  }

  @Test
  public void theCurrentYearCachedLastMonthIsComputedAgain() throws Exception {
    Calendar now = Calendar.getInstance();
    // An empty YearObject is cached for the current year, and the last stat time is set a month
    // back. The year must then be rebuilt rather than read from that cache.
    Reservoir.putUsingObservable(YearStatReservoir.getYearStatObjectKey(now.get(Calendar.YEAR)),
        new YearObject(new ArrayList<>())).subscribe();
    Calendar lastMonth = (Calendar) now.clone();
    lastMonth.add(Calendar.MONTH, -1);
    TimeSettings.setLastStatTime(lastMonth.getTimeInMillis());
    year(2022);
    // One entry per month up to now: in month index 4, for example, the year has 5 entries.
    assertEquals(now.get(Calendar.MONTH) + 1, year(now.get(Calendar.YEAR)).size());
  }

  @Test
  public void aComputedGoalReachesItsListenerOnTheMainThread() {
    AtomicReference<Thread> thread = new AtomicReference<>();
    // The listener records the thread that ran it, which must be the main looper's thread.
    GoalStatReservoir.getDayStatObject(goal -> thread.set(Thread.currentThread()));
    await(() -> thread.get() != null);
    assertEquals(Looper.getMainLooper().getThread(), thread.get());
  }

  @Test
  public void aNewPomoClearsTheCachedMonth() throws Exception {
    assertEquals(4, stat(2023, 0, null).pomos.size());
    // Adding a pomo after month 0 was computed must drop the cached month, so the next query
    // counts 5.
    addPomo("Added", at(2023, 0, 15, 9, 0, 0));
    assertEquals(5, stat(2023, 0, null).pomos.size());
  }
}
