/*
 * Provides day, week and month goal statistics, each cached in Reservoir under its own key. A
 * getter first checks the cache. On a hit the stored GoalObject is read on the io scheduler and
 * passed to the listener on the main thread. On a miss it is computed from PomoRepository counts
 * on the io scheduler, passed to the listener on the main thread, then written back to the cache.
 * The day object covers the last 30 days, and the week and month objects the last 12 weeks or
 * months, each window ending with the current period; deleteGoalCache removes all three entries so
 * the next request recomputes them.
 */
package com.dorleto.utils.stathelper.goal;

import com.anupcowkur.reservoir.Reservoir;
import com.crashlytics.android.Crashlytics;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.GlobalContext;
import com.dorleto.views.statistics.CirStatViewObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class GoalStatReservoir {
    /**
     * Reservoir keys for the three goal objects; generateGoalObject dispatches on these exact
     * strings.
     */
    public static final String DAY_GOAL_STAT_OBJECT = "day_goal_stat_object";
    public static final String WEEK_GOAL_STAT_OBJECT = "week_goal_stat_object";
    public static final String MONTH_GOAL_STAT_OBJECT = "month_goal_stat_object";

    /**
     * 清除日、周、月目标统计缓存
     */
    public static void deleteGoalCache() {
        // The three deletes run independently on the io scheduler and the method returns before
        // they finish; results are ignored and only errors reach Crashlytics.
        Observable<Boolean> deleteDayGoalStatObservable = Reservoir.deleteUsingObservable(DAY_GOAL_STAT_OBJECT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

        deleteDayGoalStatObservable.subscribe((Boolean success) -> {
        }, throwable -> Crashlytics.logException(throwable));

        Observable<Boolean> deleteWeekGoalStatObservable = Reservoir.deleteUsingObservable(WEEK_GOAL_STAT_OBJECT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

        deleteWeekGoalStatObservable.subscribe((Boolean success) -> {
        }, throwable -> Crashlytics.logException(throwable));

        Observable<Boolean> deleteMonthGoalStatObservable = Reservoir.deleteUsingObservable(MONTH_GOAL_STAT_OBJECT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

        deleteMonthGoalStatObservable.subscribe((Boolean success) -> {
        }, throwable -> Crashlytics.logException(throwable));

    }

    /**
     * 从缓存获取或计算日目标统计对象
     *
     * @param listener 可为null
     */
    public static void getDayStatObject(final GetGoalStatObjectListener listener) {
        getStatObject(DAY_GOAL_STAT_OBJECT, listener);
    }

    /**
     * 从缓存获取或计算周目标统计对象
     *
     * @param listener 可为null
     */
    public static void getWeekStatObject(final GetGoalStatObjectListener listener) {
        getStatObject(WEEK_GOAL_STAT_OBJECT, listener);
    }

    /**
     * 从缓存获取或计算月目标统计对象
     *
     * @param listener 可为null
     */
    public static void getMonthStatObject(final GetGoalStatObjectListener listener) {
        getStatObject(MONTH_GOAL_STAT_OBJECT, listener);
    }

    /**
     * 通过key，从缓存或者计算得到对应的统计对象
     */
    private static void getStatObject(final String key, final GetGoalStatObjectListener listener) {
        // A failure while checking the cache is logged and treated as a miss, so the object is
        // recomputed and saved again.
        boolean exist = false;
        try {
            exist = Reservoir.contains(key);
        } catch (Exception e) {
            Timber.d("objectExists error: " + e.getMessage());
        }

        if (exist) {
            // 缓存有了就直接返回对象了
            doIfExist(key, listener);
        } else {
            // 缓存没有就需要计算一下
            doIfNotExist(key, listener);
        }
    }

    private static void doIfExist(final String key, final GetGoalStatObjectListener listener) {
        // Reads and deserializes on the io scheduler and delivers on the main thread; on error
        // only Crashlytics is notified and the listener is never called.
        Observable<GoalObject> goalObjectObservable = Reservoir.getUsingObservable(key, GoalObject.class)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        goalObjectObservable.subscribe(object -> {
            if (listener != null) listener.onGetGoalStatObject(object);
        }, throwable -> Crashlytics.logException(throwable));
    }

    private static void doIfNotExist(final String key, final GetGoalStatObjectListener listener) {
        Observable<GoalObject> calculateAndSaveObservable =
            Observable.create(new Observable.OnSubscribe<GoalObject>() {
                // Runs on the io scheduler because of the subscribeOn below. The listener is
                // posted to the main thread before the object is emitted, so the display does not
                // wait for the cache write.
                @Override public void call(Subscriber<? super GoalObject> subscriber) {
                    // 这个函数运行在子线程
                    GoalObject object = generateGoalObject(key);
                    // 先回调给监听者来显示, on the main thread as a cached object is
                    if (listener != null) AndroidSchedulers.mainThread().createWorker()
                        .schedule(() -> listener.onGetGoalStatObject(object));
                    subscriber.onNext(object);
                    subscriber.onCompleted();
                }
            });

        // 计算出的对象再保存到缓存
        Observable<Boolean> saveObjectObservable =
            calculateAndSaveObservable.flatMap((GoalObject object) -> Reservoir.putUsingObservable(key, object));

        // Nothing is computed until this subscribe, and GoalBooleanSubscriber's onNext ignores the
        // save result.
        saveObjectObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new GoalBooleanSubscriber());
    }

    /**
     * 根据key生成对应的目标统计对象
     */
    static GoalObject generateGoalObject(String goalKey) {
        // Any key other than the three constants returns null.
        GoalObject goalObject = null;
        if (goalKey.equals(DAY_GOAL_STAT_OBJECT)) {
            goalObject = generateDayGoalObject();
        } else if (goalKey.equals(WEEK_GOAL_STAT_OBJECT)) {
            goalObject = generateWeekGoalObject();
        } else if (goalKey.equals(MONTH_GOAL_STAT_OBJECT)) {
            goalObject = generateMonthGoalObject();
        }
        return goalObject;
    }

    private static GoalObject generateDayGoalObject() {
        GoalObject goalObject = new GoalObject();
        int dayGoal = GoalPreferenceKeys.getDayGoal();
        Calendar calendar = Calendar.getInstance();
        PomoRepository pomoRepository = PomoRepository.getInstance();

        // Starting 29 days back and stepping forward 30 times covers a window that ends with
        // today.
        calendar.add(Calendar.DAY_OF_YEAR, -29);

        List<CirStatViewObject> circles = new ArrayList<>();
        int pomoNum = 0;
        int lastDayPomoNum = 0;
        int achievedDays = 0;
        for (int i = 0; i < 30; i++) {
            CirStatViewObject cirStatViewObject = new CirStatViewObject();

            int num = pomoRepository.countByDay(new CalendarDay(calendar));
            pomoNum += num;
            // Float division, so a day goal of zero gives Infinity or NaN progress rather than an
            // exception.
            cirStatViewObject.setProgress((float) num / (float) dayGoal);
            cirStatViewObject.setCount(num);
            if (num >= dayGoal) {
                ++achievedDays;
            }

            // The label is read before the calendar advances, so it shows the day of month of the
            // day just counted.
            String dayLabel = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            if (i == 29) {
                lastDayPomoNum = num; // 最后一天的数量
            }

            cirStatViewObject.setLabel(dayLabel);

            circles.add(cirStatViewObject);
        }

        goalObject.completedNum = String.valueOf(pomoNum);
        // For example, 45 pomos over 30 days gives "1.50"; Locale.ENGLISH keeps the decimal
        // separator a dot.
        goalObject.average = String.format(Locale.ENGLISH, "%.2f", pomoNum / 30.0f);
        // Integer division truncates before Math.round, so 7 achieved days gives 700 / 30 = 23,
        // shown as "23%".
        goalObject.achieve = Math.round((achievedDays * 100) / 30) + "%";
        goalObject.goalNumPomo = GlobalContext.getString(R.string.core_goal_day_goal) + ": " + dayGoal;
        // The day object sets lastPercent to the constant 1 rather than deriving it from today's
        // count.
        goalObject.lastPercent = 1;
        goalObject.achievePercent = lastDayPomoNum + "/" + dayGoal;
        goalObject.cirStatViewObjectList = circles;
        return goalObject;
    }

    private static GoalObject generateWeekGoalObject() {
        GoalObject goalObject = new GoalObject();
        int weekGoal = GoalPreferenceKeys.getWeekGoal();
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);

        PomoRepository pomoRepository = PomoRepository.getInstance();

        // Going back 11 weeks and stepping forward 12 times ends on the current week, with Sunday
        // set as the first day of the week above.
        calendar.add(Calendar.WEEK_OF_YEAR, -11);

        List<Integer> lastPercent = new ArrayList<>();
        List<Integer> nums = new ArrayList<>();
        int pomoNum = 0;
        int lastWeekPomoNum = 0;
        int achievedWeeks = 0;
        for (int i = 0; i < 12; i++) {
            int num = pomoRepository.countByWeek(new CalendarDay(calendar));
            pomoNum += num;
            // An integer percentage that truncates: 9 pomos against a goal of 20 gives 900 / 20 =
            // 45, while a week goal of zero throws ArithmeticException.
            lastPercent.add(Math.round((num * 100) / weekGoal));

            nums.add(num);
            if (num >= weekGoal) {
                ++achievedWeeks;
            }

            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            if (i == 11) {
                lastWeekPomoNum = num; // 最后一周的数量
            }
        }

        goalObject.completedNum = String.valueOf(pomoNum);
        goalObject.average = String.format(Locale.ENGLISH, "%.2f", pomoNum / 12.0f);
        // Truncates like the day goal; for example, 5 achieved weeks gives 500 / 12 = 41, shown as
        // "41%".
        goalObject.achieve = Math.round((achievedWeeks * 100) / 12) + "%";
        goalObject.goalNumPomo = GlobalContext.getString(R.string.core_goal_week_goal) + ": " + weekGoal;
        goalObject.achievePercent = lastWeekPomoNum + "/" + weekGoal;
        // The current week's percentage, the last entry added by the loop.
        goalObject.lastPercent = lastPercent.get(lastPercent.size() - 1); // 最后一周

        // Week and month objects carry an empty circle list.
        goalObject.cirStatViewObjectList = new ArrayList<>();
        return goalObject;
    }

    private static GoalObject generateMonthGoalObject() {
        GoalObject goalObject = new GoalObject();
        int monthGoal = GoalPreferenceKeys.getMonthGoal();
        Calendar calendar = Calendar.getInstance();

        PomoRepository pomoRepository = PomoRepository.getInstance();
        // Eleven months back plus 12 steps ends on the current month; countByMonth receives the
        // year and Calendar's zero-based month.
        calendar.add(Calendar.MONTH, -11);
        List<Integer> lastPercent = new ArrayList<>();
        List<Integer> nums = new ArrayList<>();
        int pomoNum = 0;
        int lastMonthPomoNum = 0;
        int achievedMonths = 0;
        for (int i = 0; i < 12; i++) {
            int num = pomoRepository.countByMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

            // Same truncating percentage as the week goal; a month goal of zero throws
            // ArithmeticException.
            lastPercent.add(Math.round((num * 100) / monthGoal));

            nums.add(num);
            pomoNum += num;
            if (num >= monthGoal) {
                ++achievedMonths;
            }

            // Calendar.add rolls over into the next year, so a window spanning two years counts
            // each month under its own year.
            calendar.add(Calendar.MONTH, 1);
            if (i == 11) {
                lastMonthPomoNum = num;
            }
        }

        goalObject.completedNum = String.valueOf(pomoNum);
        goalObject.average = String.format(Locale.ENGLISH, "%.2f", pomoNum / 12.0f);
        goalObject.achieve = Math.round((achievedMonths * 100) / 12) + "%";
        goalObject.goalNumPomo = GlobalContext.getString(R.string.core_goal_month_goal) + ": " + monthGoal;
        goalObject.achievePercent = lastMonthPomoNum + "/" + monthGoal;
        goalObject.lastPercent = lastPercent.get(lastPercent.size() - 1); // 最后一个月

        goalObject.cirStatViewObjectList = new ArrayList<>();
        return goalObject;
    }

    /**
     * Receives the goal object on the main thread, whether it was read from the cache or freshly
     * computed.
     */
    public interface GetGoalStatObjectListener {
        void onGetGoalStatObject(GoalObject statObject);
    }
}
