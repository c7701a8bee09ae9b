/*
 * Computes a statistics period's figures in two calls on a fresh object. setPeriod fixes the
 * bounds and lays out one zero entry per day. count then fills the day, weekday, hour, period and
 * tag figures from the items' times and tag sets. Both calls append to the lists, so a second call
 * would add a second set; subclasses add their item lists.
 */
package com.dorleto.utils.stathelper.stat;

import com.dorleto.setting.AppSettings;
import com.dorleto.tag.Tag;
import com.dorleto.utils.CalendarDay;
import com.dorleto.views.statistics.PieView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The figures that the pomo (StatObject) and completed-todo (StatTodoObject) statistics share, for
 * a month or for the last 28 days, and how they are counted from the items' times and tags.
 */
public class StatFigures {
  /**
   * totalDays is the number of days counted so far; lastTotalDays is the length of the last
   * period.
   */
  public int totalDays;
  public int lastTotalDays;
  public ArrayList<CalendarDay> lineViewDateList = new ArrayList<>();
  public ArrayList<Integer> lineDataList = new ArrayList<>();
  public ArrayList<Integer> barDataList = new ArrayList<>();
  public int barHighestNum;
  public int barHighestWeek;
  public String barSummaryPercent;
  public String barBestNum;
  public ArrayList<Integer> bestTimeBarDataList = new ArrayList<>();
  /**
   * Index 0-5 of the four-hour period with the most items.
   */
  public int clockPieHighestDuration;
  public ArrayList<Tag> orderedTagList = new ArrayList<>();
  public ArrayList<PieView.PieHelper> pieHelperArrayList = new ArrayList<>();

  /**
   * The period's bounds in millis: {start, end, last period's start}. A month (0-11) runs from its
   * first day to the next month's first day and is counted up to today; the last 28 days end with
   * today. The last period is the month before, or the 28 days before.
   */
  public long[] setPeriod(boolean recent, int year, int month) {
    Calendar start = Calendar.getInstance();
    // today keeps the current time so today's date can be read; only start and its clones are
    // moved to midnight.
    Calendar today = (Calendar) start.clone();
    start.set(Calendar.HOUR_OF_DAY, 0);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    Calendar end = (Calendar) start.clone();
    Calendar last = (Calendar) start.clone();
    int lineDays;
    if (recent) {
      // start is 27 days before today's midnight and end is tomorrow's midnight, 28 days in all;
      // last is 55 days back, 28 days before start.
      start.add(Calendar.DAY_OF_YEAR, -27);
      end.add(Calendar.DAY_OF_YEAR, 1);
      last.add(Calendar.DAY_OF_YEAR, -55);
      lineDays = totalDays = lastTotalDays = 28;
    } else {
      // set(year, month, 1) changes only the date fields, so the midnight set above stays.
      start.set(year, month, 1);
      end.set(year, month, 1);
      end.add(Calendar.MONTH, 1);
      last.set(year, month, 1);
      last.add(Calendar.MONTH, -1);
      lineDays = start.getActualMaximum(Calendar.DAY_OF_MONTH);
      lastTotalDays = last.getActualMaximum(Calendar.DAY_OF_MONTH);
      boolean thisMonth = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH);
      // Viewing the current month on its 12th gives totalDays 12, while the line keeps all the
      // month's days until count trims it; other months count all their days.
      totalDays = thisMonth ? today.get(Calendar.DAY_OF_MONTH) : lineDays;
    }
    Calendar day = (Calendar) start.clone();
    // One zero per day, so that count can add to a day's slot by index.
    for (int i = 0; i < lineDays; i++) {
      lineViewDateList.add(new CalendarDay(day));
      lineDataList.add(0);
      day.add(Calendar.DAY_OF_YEAR, 1);
    }
    // All bounds are midnights, and the periods are half-open: start ≤ t < end, and last ≤ t <
    // start.
    return new long[]{start.getTimeInMillis(), end.getTimeInMillis(), last.getTimeInMillis()};
  }

  /**
   * Counts the period's items by day (only the days so far stay on the line), by weekday from the
   * first day of the week, by hour and by tag (untagged items under Tag.getOther()).
   */
  public void count(List<Calendar> times, List<Set<String>> tags) {
    int firstDay = AppSettings.getFirstDayOfWeek();
    // Reads the first line date, so setPeriod must have run first.
    long start = lineViewDateList.get(0).getTimeInMillis();
    int[] week = new int[7], hours = new int[24];
    for (Calendar time : times) {
      Calendar day = (Calendar) time.clone();
      day.set(Calendar.HOUR_OF_DAY, 12); // noon less midnight is n + 0.5 days, give or take an hour of DST
      // Items dated before the first day give negative indexes and are dropped by the check below.
      int index = (int) Math.round((day.getTimeInMillis() - start) / 86400000.0 - 0.5);
      if (index >= 0 && index < lineDataList.size()) lineDataList.set(index, lineDataList.get(index) + 1);
      // Shifts the weekday so that the first day of the week is 0: Sunday (1) with Monday (2)
      // first gives (1-2+7)%7 = 6.
      week[(time.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7]++;
      hours[time.get(Calendar.HOUR_OF_DAY)]++;
    }
    while (lineDataList.size() > totalDays) lineDataList.remove(lineDataList.size() - 1);
    int best = 0;
    for (int i = 0; i < 7; i++) {
      barDataList.add(week[i]);
      // The comparison is strict, so a tie keeps the earlier weekday, and all zeros give index 0.
      if (week[i] > week[best]) best = i;
    }
    barHighestNum = week[best];
    // Converts back to a Calendar.DAY_OF_WEEK value: index 6 with Monday first gives (1+6)%7+1 =
    // 1, Sunday.
    barHighestWeek = (firstDay - 1 + best) % 7 + 1;
    barBestNum = String.valueOf(barHighestNum);
    float average = times.size() / 7f;
    // How far the best weekday lies above the weekly average: 14 items with 5 on the best day give
    // an average of 2 and (5-2)*100/2, shown as "150%". No items gives "0%" instead of dividing by
    // zero.
    barSummaryPercent = (times.isEmpty() ? 0 : Math.round((barHighestNum - average) * 100 / average)) + "%";
    int[] periods = new int[6];
    for (int i = 0; i < 24; i++) {
      bestTimeBarDataList.add(hours[i]);
      // Hour h falls in period h/4, so hours 8 to 11 make up period 2.
      periods[i / 4] += hours[i];
    }
    for (int i = 0; i < 6; i++) {
      // Starts from period 0 and moves to a later period only if it is strictly larger.
      if (periods[i] > periods[clockPieHighestDuration]) clockPieHighestDuration = i;
    }
    countTags(tags);
  }

  private void countTags(List<Set<String>> tags) {
    Map<String, Integer> counts = new HashMap<>();
    int sum = 0;
    for (Set<String> names : tags) {
      // An item without tags counts once under "", which becomes Tag.getOther() below. An item
      // with two tags counts under each, so sum counts tag memberships, not items.
      for (String name : names.isEmpty() ? Collections.singleton("") : names) {
        Integer count = counts.get(name);
        counts.put(name, count == null ? 1 : count + 1);
        sum++;
      }
    }
    List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
    // Largest count first; Collections.sort is stable, so ties keep the HashMap's iteration order.
    Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
    for (Map.Entry<String, Integer> entry : entries) {
      Tag tag = entry.getKey().isEmpty() ? Tag.getOther() : Tag.findByName(entry.getKey());
      orderedTagList.add(tag);
      // The shares add up to 1: items {a}, {a, b} and {} give a 2/4, b 1/4 and other 1/4.
      pieHelperArrayList.add(new PieView.PieHelper(tag, entry.getValue() / (float) sum, tag.getColor()));
    }
  }

  /** Whether an item with these tags counts for the tag (null: every item). */
  public static boolean matches(Set<String> tags, Tag tag) {
    // The untagged tag matches only items with no tags, and a named tag matches any item that
    // carries it among others.
    return tag == null || (tag.isUntagged() ? tags.isEmpty() : tags.contains(tag.getName()));
  }
}
