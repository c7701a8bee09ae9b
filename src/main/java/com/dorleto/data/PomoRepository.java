/*
 * Keeps pomos in the "pomos" table through BaseRepository. Each row holds the pomo as JSON, plus
 * the columns the queries filter on: deleted, dirty, interrupted and start_ms. Every change goes
 * through write(), which also registers the pomo's tags and clears its cached statistics. Reads by
 * day, week or month turn the period into a [start, end) millis range on start_ms. Pomos still in
 * the earlier store are counted alongside the table until migrate() moves them in.
 */
package com.dorleto.data;

import android.content.ContentValues;

import com.common.util.DateUtils2;
import com.dorleto.repository.BaseRepository;
import com.dorleto.setting.AppSettings;
import com.dorleto.tag.TagManager;
import com.dorleto.pomo.Pomo;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.stathelper.CacheClearHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The pomos. Deleting is soft (restore takes it back). The statistics count the finished pomos:
 * neither deleted nor interrupted, by local start time; a range includes its start, not its end.
 */
public class PomoRepository extends BaseRepository {
  private static final PomoRepository INSTANCE = new PomoRepository();
  private static final String TABLE = "pomos";
  private static final String FINISHED = "deleted = 0 AND interrupted = 0";
  /**
   * The two placeholders are bound as from and then to; a pomo whose start could not be read is
   * stored with start_ms 0 and falls outside every real range.
   */
  private static final String IN_RANGE = FINISHED + " AND start_ms >= ? AND start_ms < ?";

  public static PomoRepository getInstance() {
    return INSTANCE;
  }

  // region reads
  private static ArrayList<Pomo> query(String where, String order, String... args) {
    return query(TABLE, Pomo.class, Pomo::setDirty, where, order, args);
  }

  /** The pomo of that uuid (also a deleted one), or null. */
  public Pomo findByUuid(String uuid) {
    List<Pomo> pomos = uuid == null ? new ArrayList<>() : query("uuid = ?", "", uuid);
    return pomos.isEmpty() ? null : pomos.get(0);
  }

  public boolean contains(Pomo pomo) { return count(TABLE, "uuid = ?", pomo.getUuid()) > 0; }

  /** Pomos not deleted, with those still waiting in the earlier store. */
  public int count() { return count(TABLE, "deleted = 0") + readEarlier("pomos", Pomo.class).size(); }

  /** Pomos changed since the last sync, deleted ones too. */
  public List<Pomo> getDirtyList() { return query("dirty = 1", ""); }

  /** The last finished pomos, the latest first. */
  public ArrayList<Pomo> getRecent(int limit) {
    // The order clause carries the LIMIT placeholder; FINISHED has none, so the limit is the only
    // argument.
    return query(FINISHED, " ORDER BY start_ms DESC LIMIT ?", String.valueOf(limit));
  }

  /** Finished pomos started in [from, to), in start order. */
  public List<Pomo> getPomosBetween(long from, long to) {
    return query(IN_RANGE, " ORDER BY start_ms", args(from, to));
  }

  private static long[] dayRange(CalendarDay day) {
    Calendar start = day.getCalendar();
    Calendar end = day.getCalendar();
    // Calendar.add keeps the local clock time across a daylight-saving change, so such a day spans
    // 23 or 25 hours rather than a fixed 24.
    end.add(Calendar.DAY_OF_MONTH, 1);
    return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
  }

  public List<Pomo> getPomos(CalendarDay day) {
    long[] range = dayRange(day);
    return getPomosBetween(range[0], range[1]);
  }

  public int countPomos(CalendarDay day) {
    long[] range = dayRange(day);
    return count(TABLE, IN_RANGE, args(range[0], range[1]));
  }

  public int countByDay(CalendarDay day) { return countPomos(day); }

  /** The week of the day, beginning on the first day of week of the settings. */
  public int countByWeek(CalendarDay day) {
    Calendar start = day.getCalendar();
    // Gives the number of days to step back to the week's first day, in Calendar numbering (Sunday
    // 1 to Saturday 7). With Monday (2) as the first day, a Wednesday (4) gives (4 - 2 + 7) % 7 =
    // 2 and a Sunday (1) gives 6. The +7 keeps the remainder from going negative.
    int back = (start.get(Calendar.DAY_OF_WEEK) - AppSettings.getFirstDayOfWeek() + 7) % 7;
    start.add(Calendar.DAY_OF_MONTH, -back);
    // A copy, so moving end does not also move start.
    Calendar end = (Calendar) start.clone();
    end.add(Calendar.DAY_OF_MONTH, 7);
    return count(TABLE, IN_RANGE, args(start.getTimeInMillis(), end.getTimeInMillis()));
  }

  public int countByMonth(int year, int month0) {
    // The end is the start of month0 + 1, so the range stops just before the next month begins.
    return count(TABLE, IN_RANGE, args(monthStart(year, month0), monthStart(year, month0 + 1)));
  }

  public List<Pomo> getMonthPomos(int year, int month0) {
    return getPomosBetween(monthStart(year, month0), monthStart(year, month0 + 1));
  }

  /** Pomos given up before their end, the latest first. */
  public List<Pomo> getInterruptedPomos() {
    return query("deleted = 0 AND interrupted = 1", " ORDER BY start_ms DESC");
  }
  // endregion

  // region writes
  private static void write(Pomo pomo) {
    ContentValues values = new ContentValues();
    values.put("data", GSON.toJson(pomo));
    values.put("deleted", pomo.isDeleted() ? 1 : 0);
    values.put("dirty", pomo.isDirty() ? 1 : 0);
    values.put("interrupted", pomo.isInterrupted() ? 1 : 0);
    // A start time that does not parse is stored as 0.
    values.put("start_ms", DateUtils2.toMillis(pomo.getStartedAt()));
    write(TABLE, pomo.getUuid(), values);
    // Tags are registered and cached statistics cleared on every write, including deletes,
    // restores and server copies.
    TagManager.getInstance().addTags(pomo.getTags());
    CacheClearHelper.clearCacheOf(pomo);
  }

  public void add(Pomo pomo) { write(pomo); }
  public void save(Pomo pomo) { write(pomo); }
  public void insert(Pomo pomo) { write(pomo); }
  public void update(Pomo pomo) { write(pomo); }

  /** Takes a pomo from the server if it is stored with an older update time. */
  public boolean updateIfNewer(Pomo pomo) {
    Pomo stored = findByUuid(pomo.getUuid());
    // A pomo is replaced only when the stored copy has a strictly older update time; equal times,
    // unknown uuids and an unreadable incoming time (0) all return false. The written copy is not
    // dirty, so getDirtyList leaves it out.
    if (stored == null || DateUtils2.toMillis(pomo.getUpdatedAt()) <= DateUtils2.toMillis(stored.getUpdatedAt())) {
      return false;
    }
    pomo.setDirty(false);
    write(pomo);
    return true;
  }

  public void delete(Pomo pomo) {
    pomo.setDeleted(true);
    // markDirty returns the pomo itself, so the soft delete is written with dirty set and shows up
    // in getDirtyList.
    write(pomo.markDirty());
  }

  public void restore(Pomo pomo) {
    pomo.setDeleted(false);
    write(pomo.markDirty());
  }

  public void setAllDirty(boolean dirty) {
    setAllDirty(TABLE, dirty);
  }

  /** Writes go straight to the database: nothing is left to persist. */
  public void persist(boolean async) {
  }
  // endregion

  /** Moves the pomos of the earlier store in, one step each, then clears them from it. */
  public void migrate(MigrationCallback callback) {
    // The callback fires once per earlier pomo, whether it is skipped or not, so the step count
    // matches the earlier store's size; a uuid already in the table keeps its stored row.
    for (Pomo pomo : readEarlier("pomos", Pomo.class)) {
      if (!contains(pomo)) {
        pomo.setDirty(true);
        write(pomo);
      }
      callback.onStepCompleted();
    }
    // This runs only after the loop, so a failing write leaves the earlier pomos in place; until
    // then count() adds them.
    removeEarlier("pomos");
  }
}
