package com.dorleto.utils.stathelper;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirClearCallback;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.AppSettings;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.stathelper.goal.GoalStatReservoir;
import com.dorleto.utils.stathelper.stat.StatReservoir;
import com.dorleto.utils.stathelper.stat.todo.StatTodoReservoir;
import com.dorleto.utils.stathelper.year.YearStatReservoir;

import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class CacheClearHelper {
    /**
     * Clears only while the user is not logged in; when logged in nothing is removed. The recent
     * statistics are dropped only if the pomo's date lies within 28 days of now.
     */
    public static void clearCacheOf(Pomo pomo) {
        if (!GlobalContext.isLoggedIn()) {//不用清理了
            clearCacheIn(pomo.getDate().getYear(),
                pomo.getDate().getMonth(),
                pomo.getTags(),
                isRecentDay(pomo.getDate().getTimeInMillis()));
        }
    }

    public static void clearCacheOf(Todo todo) {
        if (!GlobalContext.isLoggedIn()) {//不用清理了
            clearCacheIn(todo.getCalendar().get(Calendar.YEAR),
                todo.getCalendar().get(Calendar.MONTH),
                todo.getTags(),
                isRecentDay(todo.getCalendar().getTimeInMillis()));
        }
    }

    // 新的一天检查并更新一下
    public static void clearCacheOnNextDay() {
        String todayDate = generateTodayDate();
        // The stored date is updated before clearing, so repeated calls on the same calendar day
        // clear only once.
        if (!todayDate.equals(AppSettings.getLastClearDate())) {
            AppSettings.setLastClearDate(todayDate);

            Calendar calendar = Calendar.getInstance();
            int thisYear = calendar.get(Calendar.YEAR);
            int thisMonth = calendar.get(Calendar.MONTH);

            // Passing null tags clears only the untagged entries for the current month, plus the
            // untagged recent 28-day entries.
            clearCacheIn(thisYear, thisMonth, null, true);// 新的一天，需要更新近28天
        }
    }

    public static String generateTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Month is Calendar's zero-based value and no field is zero-padded; the result is only
        // compared for equality against the stored last-clear date.
        return calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar
            .get(Calendar.DAY_OF_MONTH);
    }

    // 按照年月和标签清理
    public static void clearCacheIn(int year, int month, HashSet<String> tags, boolean isNewDay) {
        // The year statistic and the goal caches are dropped on every call, whatever the month,
        // tags or isNewDay flag.
        YearStatReservoir.deleteYearStatObject(year, null);
        GoalStatReservoir.deleteGoalCache();// 清除目标缓存
        // Casting null to Tag selects the Tag overload of the key builders, producing the untagged
        // keys for this year and month.
        deletePomoAndTodoStatObject(StatKeySerializer.getStatObjectKey(year, month, (Tag) null),
            StatKeySerializer.getStatTodoObjectKey(year, month, (Tag) null));

        if (isNewDay) {// 需要时才清除近28天的统计信息
            deletePomoAndTodoStatObject(StatKeySerializer.getRecentStatObjectKey((Tag) null),
                StatKeySerializer.getRecentStatTodoObjectKey((Tag) null));
        }

        if (tags != null) {
            // Each tag name gets its own month keys and, when isNewDay is set, its own recent
            // keys; tag names go through the String overloads.
            for (String tagName : tags) {
                deletePomoAndTodoStatObject(StatKeySerializer.getStatObjectKey(year, month, tagName),
                    StatKeySerializer.getStatTodoObjectKey(year, month, tagName));

                if (isNewDay) {
                    deletePomoAndTodoStatObject(StatKeySerializer.getRecentStatObjectKey(tagName),
                        StatKeySerializer.getRecentStatTodoObjectKey(tagName));
                }
            }
        }
    }

    private static void deletePomoAndTodoStatObject(String pomoStatKey, String todoStatKey) {
        StatReservoir.deleteStatObject(pomoStatKey, null);
        StatTodoReservoir.deleteStatTodoObject(todoStatKey, null);
    }

    private static boolean isRecentDay(long dayInMill) {
        // A date in the future gives a negative difference and also counts as recent; one dated 28
        // days and one millisecond ago does not.
        return System.currentTimeMillis() - dayInMill <= TimeUnit.DAYS.toMillis(28);
    }

    // 清理所有的缓存
    public static void deleteAllCache(final StatReservoir.OnDeletedListener listener) {
        try {
            // The listener, if present, hears the outcome once through the async callback; an
            // exception thrown synchronously by clearAsync is reported as failure instead.
            Reservoir.clearAsync(new ReservoirClearCallback() {
                @Override public void onSuccess() {
                    if (listener != null) listener.onDeleted(true);
                }

                @Override public void onFailure(Exception e) {
                    if (listener != null) listener.onDeleted(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onDeleted(false);
        }
    }

    /**
     * 清除所有的缓存
     */
    public static void deleteAllCache() {
        deleteAllCache(null);
    }
}
