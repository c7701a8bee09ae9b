/*
 * Builds and caches per-month statistics for one year of a user's pomos, storing them in Reservoir
 * under a key that joins a fixed prefix, the year and the user id with "//". getStatObject picks
 * between reading the cached YearObject and regenerating it: the cache is reused only when the key
 * exists and TimeSettings' last stat time falls in the current calendar month. Regeneration runs
 * generateMonthStatObject, which calls getMonthStatObject once per month, hands the list to the
 * listener, then writes it back to Reservoir. Generating the current year updates the last stat
 * time, and that timestamp is what makes later reads of any year count as fresh.
 */
package com.dorleto.utils.stathelper.year;

import com.anupcowkur.reservoir.Reservoir;
import com.crashlytics.android.Crashlytics;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.TimeSettings;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.stathelper.MonthStatLineDataObject;
import com.dorleto.utils.stathelper.MonthStatObject;

import com.dorleto.utils.rx.DefaultSubscriber;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class YearStatReservoir {

    public static final String YEAR_STAT_OBJECT = "month_stat_object";
    private static final String YEAR_KEY_DIVIDER = "//";

    public static String getYearStatObjectKey(int year) {
        // Example: year 2020 gives "month_stat_object//2020//" followed by the user id, so the
        // cache is kept per user as well as per year.
        return YEAR_STAT_OBJECT + YEAR_KEY_DIVIDER + year + YEAR_KEY_DIVIDER + GlobalContext
                .getUserId();
    }

    public static String[] splitStatObjectKey(String monthStatObjectKey) {
        // For a key from getYearStatObjectKey, index 0 is the prefix and index 1 is the year,
        // which generateMonthStatObject parses; the user id follows from index 2.
        return monthStatObjectKey.split(YEAR_KEY_DIVIDER);
    }

    public static void deleteYearStatObject(int year, OnDeletedListener listener) {
        // The delete runs on the io scheduler and the result comes back on the main thread;
        // failures are only logged to Crashlytics, and the listener is not called for them.
        Reservoir.deleteUsingObservable(getYearStatObjectKey(year))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isDeleted -> {
                            if (listener != null)
                                listener.onDeleted(isDeleted);
                        },
                        e -> Crashlytics.logException(e));
    }

    public static void deleteAllYearStatObject() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = 2012;
        // Deletes one key per year from the fixed start year through the current year inclusive,
        // firing each delete without waiting for the previous one.
        for (int year = startYear; year <= currentYear; year++) {
            deleteYearStatObject(year, null);
        }
    }

    public static void getStatObject(int year, final GetMonthStatObjectListener listener) {
        getStatObject(getYearStatObjectKey(year), listener);
    }

    public static void getStatObject(final String key, final GetMonthStatObjectListener listener) {
        boolean isExist = false;
        try {
            // A failing lookup is treated as a missing entry, which leads to regeneration rather
            // than an error.
            isExist = Reservoir.contains(key);
        } catch (Exception e) {
            Timber.d("objectExists error: " + e.getMessage());
        }

        // stored stats are reused only if the current year's were generated in the current month
        Calendar instance = Calendar.getInstance();
        int curMonth = instance.get(Calendar.MONTH);
        int curYear = instance.get(Calendar.YEAR);
        instance.setTimeInMillis(TimeSettings.getLastStatTime());
        // Compares month and year of the last stat time with today's, so a value from the same
        // month in another year is not fresh.
        boolean isFresh = curMonth == instance.get(Calendar.MONTH) && curYear == instance.get(Calendar
                .YEAR);

        if (isExist && isFresh) {
            YearStatReservoir.doIfExist(key, listener);
        } else {
            YearStatReservoir.doIfNotExist(key, listener);
        }
    }

    private static void doIfExist(final String key, final YearStatReservoir
            .GetMonthStatObjectListener listener) {
        // Only YearObject's month list reaches the listener; errors from reading or deserializing
        // are logged and the listener is never called.
        Reservoir.getUsingObservable(key, YearObject.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(monthStatObject -> {
                            if (listener != null)
                                listener.onGetMonthStatObject(monthStatObject.getMonthStatObjectList
                                        ());
                        },
                        e -> Crashlytics.logException(e));

    }


    private static void doIfNotExist(String key, final YearStatReservoir
            .GetMonthStatObjectListener listener) {
        // The listener is called from inside create, so it runs on the io scheduler thread and
        // gets the list before the write to Reservoir starts.
        Observable.create(new Observable.OnSubscribe<YearObject>() {
            @Override
            public void call(Subscriber<? super YearObject> subscriber) {
                List<MonthStatObject> monthStatObjectList = YearStatReservoir
                        .generateMonthStatObject(key);
                if (listener != null)
                    listener.onGetMonthStatObject(monthStatObjectList);
                subscriber.onNext(new YearObject(monthStatObjectList));
                subscriber.onCompleted();
            }
        })
                .flatMap(yearObject -> Reservoir.putUsingObservable(key, yearObject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber());
    }

    static List<MonthStatObject> generateMonthStatObject(String key) {
        List<MonthStatObject> monthStatObjectList = new ArrayList<>();
        String[] s = splitStatObjectKey(key);
        int statYear = Integer.parseInt(s[1]);
        Calendar instance = Calendar.getInstance();
        int curYear = instance.get(Calendar.YEAR);
        int curMonth = instance.get(Calendar.MONTH);

        for (int i = 0; i < 12; i++) {
            // For the current year only months up to the current one are built; with March as the
            // current month (MONTH 2) the list has three entries, while past years always get
            // twelve.
            if (statYear == curYear && i > curMonth) break;
            MonthStatObject monthStatObject = getMonthStatObject(statYear, i);
            monthStatObjectList.add(monthStatObject);
        }
        // Recording the time only for the current year means that generating a past year alone
        // does not make later reads fresh.
        if (statYear == curYear) TimeSettings.setLastStatTime(instance.getTimeInMillis());
        return monthStatObjectList;
    }

    /*
     * 如果跨月跨周怎么处理?paper时间差的计算
     * 跨月跨周bullshit
     * 每次老老实实按格子算
     */

    private static MonthStatObject getMonthStatObject(int statYear, int statMonth) {
        PomoRepository pomoRepository = PomoRepository.getInstance();

        // Each pomo is counted on its own day cell by getDate().getDay() - 1, so the list holds
        // one entry per day of the month, index 0 being the 1st.
        List<Pomo> pomos = pomoRepository.getMonthPomos(statYear, statMonth);

        ArrayList<MonthStatLineDataObject> stat = new ArrayList<>();
        ArrayList<Integer> weekSum = new ArrayList<>();

        Calendar weekInstance = Calendar.getInstance();
        weekInstance.setFirstDayOfWeek(AppSettings.getFirstDayOfWeek());
        weekInstance.set(statYear, statMonth, 1);
        int daysNum = weekInstance.getActualMaximum(Calendar.DAY_OF_MONTH);


        for (int i = 0; i < daysNum; i++) {
            stat.add(new MonthStatLineDataObject(0));
        }

        for (Pomo pomo : pomos) {
            stat.get(pomo.getDate().getDay() - 1).addNum();
        }


        // True when the 1st is not on the configured first day of the week, meaning the first week
        // is partial and belongs with the previous month.
        boolean isFirstWeekNotAsFirstDayOfWeek = weekInstance.get(Calendar.DAY_OF_WEEK) !=
                weekInstance.getFirstDayOfWeek();

        int lastWeek = weekInstance.get(Calendar.WEEK_OF_MONTH);
        int weekAdd = 0;
        for (int j = 0; j < daysNum; j++) {
            weekInstance.set(Calendar.DAY_OF_MONTH, j + 1);
            int curWeek = weekInstance.get(Calendar.WEEK_OF_MONTH);

            // Days of a partial week 1 are skipped; setting lastWeek to 2 makes the first day of
            // week 2 add to weekAdd instead of pushing an empty sum.
            if (curWeek == 1 && isFirstWeekNotAsFirstDayOfWeek) {
                // the partial first week is not counted
                lastWeek = 2;
            } else if (lastWeek == curWeek) {
                //do add
                weekAdd += stat.get(j).getNum();
            } else {
                //do add
                weekSum.add(weekAdd);

                weekAdd = stat.get(j).getNum();
                lastWeek = curWeek;
            }
        }

        // the last week runs into the next month: add the pomos of its remaining days
        Calendar lastDayInstance = Calendar.getInstance();
        lastDayInstance.setFirstDayOfWeek(AppSettings.getFirstDayOfWeek());
        lastDayInstance.set(statYear, statMonth, 1);
        lastDayInstance.add(Calendar.MONTH, 1);
        lastDayInstance.set(Calendar.DAY_OF_MONTH, 1);
        // If next month begins on the first day of the week, the month ends on a full week and
        // nothing is added.
        if (lastDayInstance.get(Calendar.DAY_OF_WEEK) != weekInstance.getFirstDayOfWeek()) {
            lastDayInstance.set(Calendar.HOUR_OF_DAY, 0);
            lastDayInstance.set(Calendar.MINUTE, 0);
            lastDayInstance.set(Calendar.SECOND, 0);
            lastDayInstance.set(Calendar.MILLISECOND, 0);
            long nextMonthStart = lastDayInstance.getTimeInMillis();
            // Steps back to the start of the week containing next month's 1st and then forward
            // seven days. Example, Sunday first: the 1st on a Thursday steps back (5-1+7)%7 = 4
            // days to Sunday, then on to the following Sunday, so Thursday to Saturday of the next
            // month are counted.
            lastDayInstance.add(Calendar.DAY_OF_WEEK, -((lastDayInstance.get(Calendar.DAY_OF_WEEK) -
                    lastDayInstance.getFirstDayOfWeek() + 7) % 7));
            lastDayInstance.add(Calendar.DAY_OF_YEAR, 6);
            lastDayInstance.add(Calendar.DAY_OF_YEAR, 1);

            weekAdd += pomoRepository.getPomosBetween(nextMonthStart, lastDayInstance
                    .getTimeInMillis()).size();
        }
        // The last running sum is always appended, whether or not pomos from next month were added
        // to it.
        weekSum.add(weekAdd);


        CalendarDay calendarDay = new CalendarDay(Calendar.getInstance());
        int todoCount = TodoRepository.getInstance().countInMonth(statYear, statMonth, null);
        int pomoCount = pomos.size();
        boolean isCurrentMonth = calendarDay.getYear() == statYear && calendarDay.getMonth() == (statMonth);
        //如果是当月,需要计算实际要显示的内容
        if (isCurrentMonth) {
            // Days after today are hidden; with today the 10th of a 31-day month, indices 10 to 30
            // are marked not shown.
            for (int k = stat.size() - 1; k > calendarDay.getDay() - 1; k--) {
                stat.get(k).setShown(false);
            }

            Calendar calendar = calendarDay.getCalendar();
            calendar.setFirstDayOfWeek(AppSettings.getFirstDayOfWeek());
            int lastWeekNo = calendar.get(Calendar.WEEK_OF_MONTH);
            int weeksNo = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
            // Drops one trailing week sum per week still to come; today in week 3 of a 5-week
            // month removes two, and the size check keeps an empty list from throwing.
            for (int i = 0; i < weeksNo - lastWeekNo; i++) {
                if (weekSum.size() > 0) {
                    weekSum.remove(weekSum.size() - 1);
                }
            }
        }

        return new MonthStatObject(stat, pomoCount, todoCount, statYear, statMonth, weekSum);
    }

    public interface GetMonthStatObjectListener {
        void onGetMonthStatObject(List<MonthStatObject> statObjectList);
    }

    public interface OnDeletedListener {
        void onDeleted(boolean isSuccess);
    }
}
