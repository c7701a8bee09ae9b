/*
 * Serves pomo statistics from the Reservoir cache. The getters build a key, and load either reads
 * the cached object or runs generate on the key and stores the result. generate reads everything
 * back out of the key, takes the matching pomos of the period and of the last period from
 * PomoRepository, and lets StatFigures count them. Errors go to Crashlytics, and the listener is
 * then not called. StatTodoReservoir reuses load and the delete.
 */
package com.dorleto.utils.stathelper.stat;

import com.anupcowkur.reservoir.Reservoir;
import com.common.util.DateUtils2;
import com.crashlytics.android.Crashlytics;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.tag.Tag;
import com.dorleto.utils.rx.DefaultSubscriber;
import com.dorleto.utils.stathelper.StatKeyDeserializer;
import com.dorleto.utils.stathelper.StatKeySerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Pomo statistics of a month (0-11) or of the last 28 days, optionally of one tag, read from the
 * cache or computed from the key and then cached. Listeners run on a worker thread.
 */
public class StatReservoir {
  public interface GetStatObjectListener {
    void onGetStatObject(StatObject statObject);
  }

  public interface OnDeletedListener {
    void onDeleted(boolean isSuccess);
  }

  public static void getStatObject(int year, int month, Tag tag, GetStatObjectListener listener) {
    load(StatKeySerializer.getStatObjectKey(year, month, tag), StatObject.class,
        StatReservoir::generate, listener::onGetStatObject);
  }

  public static void getRecentStatObject(Tag tag, GetStatObjectListener listener) {
    load(StatKeySerializer.getRecentStatObjectKey(tag), StatObject.class, StatReservoir::generate,
        listener::onGetStatObject);
  }

  /** Pomos per day over the days so far, e.g. "1.50". */
  public static String getAverage(StatObject statObject) {
    // Divides by the days so far, not by the period's length: 21 pomos by the 14th give "1.50".
    // The ENGLISH locale keeps the decimal point a dot.
    return String.format(Locale.ENGLISH, "%.2f", statObject.pomos.size() / (float) statObject.totalDays);
  }

  /** A share (0-1) as a percentage, e.g. "25.0%". */
  public static String getGoalMet(float rate) {
    // A rate of 0.25 gives "25.0%".
    return String.format(Locale.ENGLISH, "%.1f", rate * 100) + "%";
  }

  /** Deletes at once, so that a read right after a data change does not find the old figures. */
  public static void deleteStatObject(String key, OnDeletedListener listener) {
    // The listener is optional, and a failed delete goes to Crashlytics without calling it.
    Reservoir.deleteUsingObservable(key).subscribe(deleted -> {
      if (listener != null) listener.onDeleted(deleted);
    }, Crashlytics::logException);
  }

  /** Reads the key's object from the cache, or computes it from the key and caches it. */
  public static <T> void load(String key, Class<T> type, Func1<String, T> generator, Action1<T> listener) {
    boolean exists = false;
    try {
      // A failing check counts as absent, so the object is computed and written again.
      exists = Reservoir.contains(key);
    } catch (Exception e) {
      Timber.d("objectExists error: " + e.getMessage());
    }
    // The cache write starts as the value passes and is not awaited; its errors go to AppLog
    // through DefaultSubscriber.
    Observable<T> generated = Observable.fromCallable(() -> generator.call(key)).doOnNext(
        object -> Reservoir.putUsingObservable(key, object).subscribe(new DefaultSubscriber<>()));
    // a value cleared between the check and the read is computed again
    Observable<T> source = exists ? Reservoir.getUsingObservable(key, type).onErrorResumeNext(generated)
        : generated;
    // Only the one emitted value reaches the listener, and a failure in generate goes to
    // Crashlytics instead.
    source.subscribeOn(Schedulers.io()).subscribe(listener, Crashlytics::logException);
  }

  static StatObject generate(String key) {
    // The key must have the shape StatKeySerializer builds. The year and month are read from it
    // even for recent keys, where setPeriod ignores them.
    StatKeyDeserializer statKey = StatKeyDeserializer.getInstance(key);
    Tag tag = statKey.getTag();
    StatObject stat = new StatObject();
    long[] period = stat.setPeriod(statKey.isRecentKey(), statKey.getYear(), statKey.getMonth());
    PomoRepository repository = PomoRepository.getInstance();
    List<Calendar> times = new ArrayList<>();
    List<Set<String>> tags = new ArrayList<>();
    // period[0] to period[1] is the current period, and only pomos matching the tag are kept from
    // it.
    for (Pomo pomo : repository.getPomosBetween(period[0], period[1])) {
      if (StatFigures.matches(pomo.getTags(), tag)) {
        stat.pomos.add(pomo);
        // The time is parsed from startedAt, so a pomo counts on the day and hour it began.
        times.add(DateUtils2.parse(pomo.getStartedAt()));
        tags.add(pomo.getTags());
      }
    }
    // The period before ends where the current period starts.
    for (Pomo pomo : repository.getPomosBetween(period[2], period[0])) {
      if (StatFigures.matches(pomo.getTags(), tag)) stat.lastPomos.add(pomo);
    }
    stat.count(times, tags);
    return stat;
  }
}
