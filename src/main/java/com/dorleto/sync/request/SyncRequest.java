package com.dorleto.sync.request;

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

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class SyncRequest {
    private String last_sync; //User上次同步时间

    private SyncObject objects;

    public SyncRequest(){}

    /**
     * @param last_sync 本地记录的上次同步时间
     * @param objects 自上次同步后新建、修改、删除的pomo和todo
     * @param order 可选。看看是不是有必要更新order
     */
    public SyncRequest(String last_sync, SyncObject objects, TodoOrder order) {
        // objects must be non-null, since the order is stored on it straight away.
        this.last_sync = last_sync;
        this.objects = objects;
        this.objects.setTodo_order(order);
    }

    public void setLastSync(String last_sync) {
        this.last_sync = last_sync;
    }

    public void setObjects(SyncObject objects) {
        this.objects = objects;
    }

    public void setTodoOrder(TodoOrder order) {
        // Requires setObjects or the full constructor to have run first.
        this.objects.setTodo_order(order);
    }

    /**
     * 获取本地待同步数据
     */
    public static SyncRequest getLocalJSONObject() {
        // Keyed by uuid, so a uuid repeated in a dirty list keeps only its last record.
        HashMap<String, Pomo> pomos = new HashMap<>();
        HashMap<String, Todo> todos = new HashMap<>();
        HashMap<String, Todo> deletedTodos = new HashMap<>();

        TodoRepository todoRepository = TodoRepository.getInstance();
        PomoRepository pomoRepository = PomoRepository.getInstance();

        // Must come before the dirty lists are read, so a pass that marks all records dirty also
        // sends all of them.
        checkDirty(todoRepository, pomoRepository);

        // Clears the pending flag before the data is gathered.
        AppSettings.setSyncPending(false);
        String lastSync = AppSettings.getLastSync();

        // 取出所有修改过的番茄钟记录
        List<Pomo> dirtyPomos = pomoRepository.getDirtyList();
        // 取出所有修改过的待办记录
        List<Todo> dirtyTodos = todoRepository.getDirtyList();

        for (Todo todo : dirtyTodos) {
            Timber.d("dirtyTodo: %s %s", todo.getDescription(), todo.getUuid());
            AppSettings.addPendingUuid(todo.getUuid());

            //若已删除
            if (todo.isDeleted()) {
                deletedTodos.put(todo.getUuid(), todo);
            } else {
                todos.put(todo.getUuid(), todo);
            }
        }

        for (Pomo pomo : dirtyPomos) {
            AppSettings.addPendingUuid(pomo.getUuid());
            pomos.put(pomo.getUuid(), pomo);
        }

        String lastAlterAt = AppSettings.getLastAlterAt();
        //若最后一次修改，大于上次同步，则可能需要更新order
        TodoOrder order = null;
        // The order goes out only when the last change is strictly later than the last sync;
        // otherwise it stays null.
        if (DateUtils2.toMillis(lastAlterAt) > DateUtils2.toMillis(lastSync)) {
            order = new TodoOrder();
            order.setUpdated_at(lastAlterAt);
            List<String> orderList = todoRepository.getOrder();
            // An empty order list leaves the order without a list and sends only its timestamp.
            if (orderList.size() > 0) {
                order.setOrder(orderList);
            }

        }

        SyncObject syncObject = new SyncObject(pomos, deletedTodos, todos);
        // Uses the same lastSync cutoff as the order check.
        syncObject.setPreferences(getPreferenceArray(lastSync));

        return new SyncRequest(lastSync, syncObject, order);
    }

    /**
     * The four goal and trash keys are checked separately, so only the ones changed since the last
     * sync are sent.
     */
    private static HashMap<String, PreferenceObject> getPreferenceArray(String lastSync) {
        HashMap<String, PreferenceObject> jsonArray = new HashMap<>();

        addPrefIfNeed("goal_day", lastSync, jsonArray,
                GoalPreferenceKeys.getDayGoalUpdatedAt(), GoalPreferenceKeys.getDayGoal());

        addPrefIfNeed("goal_week", lastSync, jsonArray,
                GoalPreferenceKeys.getWeekGoalUpdatedAt(), GoalPreferenceKeys.getWeekGoal());

        addPrefIfNeed("goal_month", lastSync, jsonArray,
                GoalPreferenceKeys.getMonthGoalUpdatedAt(), GoalPreferenceKeys.getMonthGoal());

        addPrefIfNeed("last_empty_trash_at", lastSync, jsonArray,
                GoalPreferenceKeys.getLastEmptyTrashUpdatedAt(), GoalPreferenceKeys.getLastEmptyTrashAt());

        return jsonArray;
    }

    private static <T> void addPrefIfNeed(String key, String lastSync,
                                          HashMap<String, PreferenceObject> jsonArray,
                                          String updatedAt, T value) {
        // The key passed in becomes the map key through the object.
        if (shouldUpdate(lastSync, updatedAt)) {
            PreferenceObject object = new PreferenceObject<>(key, value, updatedAt);
            jsonArray.put(object.getKey(), object);
        }
    }

    /**
     * 本地脏数据的updated_at是否大于本地最后一次同步
     */
    private static boolean shouldUpdate(String lastSync, String lastUpdate) {
        long updatedAt = DateUtils2.toMillis(lastUpdate);
        long lastSyncTimestamp = DateUtils2.toMillis(lastSync);

        // Strict comparison: with last sync at 1000 ms, an update at 1000 is skipped and one at
        // 1001 is sent.
        return lastSyncTimestamp < updatedAt;
    }

    /**
     * 设置初始脏数据
     */
    private static void checkDirty(TodoRepository todoRepository, PomoRepository pomoRepository) {
        boolean isChecked = AppSettings.isDirtyChecked();
        if (!isChecked) {
            todoRepository.setAllDirty(true);
            pomoRepository.setAllDirty(true);
        }
    }
}
