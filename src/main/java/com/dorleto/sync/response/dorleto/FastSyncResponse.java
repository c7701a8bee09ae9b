package com.dorleto.sync.response.dorleto;

import com.common.util.DateUtils2;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.todo.Todo;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.sync.object.PreferenceObject;
import com.dorleto.sync.object.SyncObject;
import com.dorleto.sync.object.TodoOrder;
import com.dorleto.sync.response.BaseResponse;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.TodoAlarmHelper;
import com.dorleto.utils.stathelper.CacheClearHelper;

import java.util.Collection;
import java.util.HashMap;

public class FastSyncResponse extends BaseResponse {

    /**
     * Parsed payload that may be null; each update step and each refresh check returns early or
     * false when it is.
     */
    private SyncObject objects;

    public String getLast_sync() {
        return last_sync;
    }

    private String last_sync;

    public SyncObject getObjects() {
        return objects;
    }

    public TodoOrder getTodo_order() {
        return objects == null ? null : objects.getTodoOrder();
    }

    @Override
    public void doIfNotError() {
        // Alarms are cancelled before the merge, because dealWithTodo schedules reminders again
        // from the copy the repository keeps.
        cancelAllTodoAlarmOf();
        updateTodo();
        updatePomo();
        updateTodoOrder();
        updatePreference();

        TodoRepository.getInstance().refreshCache();

        AppSettings.setSynced(true);
        AppSettings.updateLastSyncTime();

        GlobalContext.onSyncFinished();
        // The cache is wiped only when the stored cache date equals today's generated date; on any
        // other day it is kept.
        if (AppSettings.getCacheDate().equals(CacheClearHelper.generateTodayDate())) {
            CacheClearHelper.deleteAllCache();
        }
    }

    private void cancelAllTodoAlarmOf() {
        if (objects == null) {
            return;
        }
        HashMap<String, Todo> todos = objects.getTodos();
        if (todos != null) {
            TodoRepository todoRepository = TodoRepository.getInstance();
            for (Todo todo : todos.values()) {
                if (todoRepository.contains(todo)) {
                    if (todo.hasAlarm()) {
                        TodoAlarmHelper.cancelAlarm(GlobalContext.getContext(), todo);
                    }
                }
            }
        }
    }

    private void updateTodo() {
        if (objects == null) {
            return;
        }

        HashMap<String, Todo> todos = objects.getTodos();
        HashMap<String, Todo> subTodos = objects.getSubTodos();

        TodoRepository todoRepository = TodoRepository.getInstance();

        dealWithTodo(todos == null ? null : todos.values(), todoRepository);
        dealWithTodo(subTodos == null ? null : subTodos.values(), todoRepository);

        todoRepository.persist(false);
    }

    private void dealWithTodo(Collection<Todo> todoList, TodoRepository todoRepository) {
        if (todoList == null) {
            return;
        }
        for (Todo todo : todoList) {
            // A uuid in the pending set means the local copy has changes not yet sent, so the
            // server copy is skipped and the local one is marked dirty to be sent again; if no
            // local copy exists, the item is simply skipped.
            if (GlobalContext.hasPendingUuids()) {
                if (GlobalContext.getPendingUuids().contains(todo.getUuid())) {
                    Todo existedTodo = todoRepository.findByUuid(todo.getUuid());
                    if (existedTodo != null) {
                        existedTodo.markDirty();
                        todoRepository.update(existedTodo, false);
                    }
                    continue;
                }
            }
            if (!todoRepository.updateIfNewer(todo) && !todoRepository.contains(todo)) {
                todoRepository.insert(todo);
            }
            // From the copy kept, also when the incoming one was ignored as older.
            TodoAlarmHelper.setReminder(GlobalContext.getContext(), todoRepository.findByUuid(todo.getUuid()));
        }
    }

    private void updatePomo() {
        if (objects == null || objects.getPomos() == null) {
            return;
        }
        PomoRepository pomoRepository = PomoRepository.getInstance();
        for (Pomo pomo : objects.getPomos().values()) {
            if (GlobalContext.hasPendingUuids()) {
                if (GlobalContext.getPendingUuids().contains(pomo.getUuid())) {
                    Pomo existedPomo = pomoRepository.findByUuid(pomo.getUuid());
                    if (existedPomo != null) {
                        existedPomo.markDirty();
                        pomoRepository.update(existedPomo);
                    }
                    continue;
                }
            }
            if (!pomoRepository.updateIfNewer(pomo) && !pomoRepository.contains(pomo)) {
                pomoRepository.insert(pomo);
            }
        }

        pomoRepository.persist(false);
    }

    private void updateTodoOrder() {
        TodoOrder todoOrder = getTodo_order();
        if (todoOrder != null) {
            String localOrderUpdatedAt = AppSettings.getTodoOrderUpdatedAt();
            String updatedAt = todoOrder.getUpdated_at();
            // The server order is applied when its time is not below the local one, so
            // equal values apply too. An empty or missing server order list clears the local order
            // but leaves the stored updated-at unchanged.
            if (DateUtils2.toMillis(localOrderUpdatedAt) <= DateUtils2.toMillis(updatedAt)) {
                TodoRepository.getInstance().clearOrder();
                if (!isEmpty(todoOrder)) {
                    TodoRepository.getInstance().setOrder(todoOrder.getOrder());
                    AppSettings.setTodoOrderUpdatedAt(updatedAt);
                }
            }
        }
    }

    private void updatePreference() {
        if (objects == null || objects.getPreferences() == null) {
            return;
        }
        // Any of these four keys may be missing; shouldUpdate then returns false and that setting
        // is left unchanged.
        PreferenceObject daily = objects.getPreferences().get("goal_day");
        PreferenceObject weekly = objects.getPreferences().get("goal_week");
        PreferenceObject monthly = objects.getPreferences().get("goal_month");
        PreferenceObject lastEmptyTrashAt = objects.getPreferences().get("last_empty_trash_at");

        if (shouldUpdate(GoalPreferenceKeys.getDayGoalUpdatedAt(), daily, Double.class)) {
            // Goal values arrive as Double and are truncated to int, so 4.9 becomes 4.
            GoalPreferenceKeys.setDayGoal((int) ((Double) daily.getValue()).doubleValue());
            GoalPreferenceKeys.setDayGoalUpdatedAt(daily.getUpdated_at());
        }

        if (shouldUpdate(GoalPreferenceKeys.getWeekGoalUpdatedAt(), weekly, Double.class)) {
            GoalPreferenceKeys.setWeekGoal((int) ((Double) weekly.getValue()).doubleValue());
            GoalPreferenceKeys.setWeekGoalUpdatedAt(weekly.getUpdated_at());
        }
        if (shouldUpdate(GoalPreferenceKeys.getMonthGoalUpdatedAt(), monthly, Double.class)) {
            GoalPreferenceKeys.setMonthGoal((int) ((Double) monthly.getValue()).doubleValue());
            GoalPreferenceKeys.setMonthGoalUpdatedAt(monthly.getUpdated_at());
        }

        if (shouldUpdate(GoalPreferenceKeys.getEmptyTrashUpdatedAt(), lastEmptyTrashAt, String.class)) {
            GoalPreferenceKeys.setLastEmptyTrashAt((String) lastEmptyTrashAt.getValue());
            GoalPreferenceKeys.setEmptyTrashUpdatedAt(lastEmptyTrashAt.getUpdated_at());
        }
    }

    private boolean shouldUpdate(String localUpdated, PreferenceObject preference, Class<?>
            belongTo) {
        return preference != null && DateUtils2.toMillis(localUpdated)
                < DateUtils2.toMillis(preference.getUpdated_at())
                && belongTo.isInstance(preference.getValue());
    }

    public boolean needRefreshTodoView() {
        return objects != null && (!isEmpty(objects.getTodos())
                || !isEmpty(objects.getSubTodos())
                || !isEmpty(objects.getTodoOrder()));
    }

    public boolean needRefreshHistoryView() {
        return objects != null && !isEmpty(objects.getPomos());
    }

    public boolean needRefreshStatView() {
        return needRefreshHistoryView()
                || objects != null && (!isEmpty(objects.getTodos())
                || !isEmpty(objects.getSubTodos()));
    }

    /**
     * A null map counts as empty, so sections absent from the payload behave like empty ones.
     */
    private boolean isEmpty(HashMap hashMap) {
        return hashMap == null || hashMap.isEmpty();
    }

    private boolean isEmpty(TodoOrder tOrder) {
        return tOrder == null || tOrder.getOrder() == null ||
                tOrder.getOrder().isEmpty();
    }
}
