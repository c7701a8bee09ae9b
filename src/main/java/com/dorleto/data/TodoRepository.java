package com.dorleto.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.util.DateUtils2;
import com.dorleto.repository.BaseRepository;
import com.dorleto.setting.AppSettings;
import com.dorleto.tag.Tag;
import com.dorleto.tag.TagManager;
import com.dorleto.todo.Todo;
import com.dorleto.utils.stathelper.CacheClearHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The todos. Deleting only moves a todo to the trash (restore takes it back); emptying the trash
 * removes it. Writes keep the todo's own dirty flag: local changes set it (markUpdated), copies
 * from the server leave it unset.
 */
public class TodoRepository extends BaseRepository {
  private static final TodoRepository INSTANCE = new TodoRepository();
  private static final String TABLE = "todos";
  private static final String ORDERED = " ORDER BY pinned DESC, position >= 0, position, created DESC";

  public static TodoRepository getInstance() {
    return INSTANCE;
  }

  // region reads
  private static List<Todo> query(String where, String order, String... args) {
    return query(TABLE, Todo.class, Todo::setDirty, where, order, args);
  }

  /** The todo of that uuid (also in the trash), or null. */
  public Todo get(String uuid) {
    if (uuid == null) {
      return null;
    }
    List<Todo> todos = query("uuid = ?", "", uuid);
    return todos.isEmpty() ? null : todos.get(0);
  }

  public Todo find(String uuid) { return get(uuid); }
  public Todo findByUuid(String uuid) { return get(uuid); }

  /** The todos not deleted (completed ones too): pinned first, then in the saved order. */
  public List<Todo> getTodos() { return query("deleted = 0", ORDERED); }
  public List<Todo> getAllTodos() { return getTodos(); }

  public List<String> getTodoIds() {
    List<String> ids = new ArrayList<>();
    for (Todo todo : getTodos()) {
      ids.add(todo.getUuid());
    }
    return ids;
  }

  /** Completed todos not deleted, the last completed first. */
  public List<Todo> getCompletedTodos() { return query("completed = 1 AND deleted = 0", " ORDER BY completed_ms DESC"); }

  /** The trash. */
  public List<Todo> getDeletedTodos() { return query("deleted = 1", ORDERED); }

  /** The sub todos of parent not deleted, in the parent's order. */
  public List<Todo> getSubTodos(Todo parent) {
    List<Todo> subTodos = query("parent = ? AND deleted = 0", " ORDER BY created", parent.getUuid());
    List<String> order = parent.getSubTodoUuids();
    // Collections.sort is stable: with the order [b, a] and c not listed, the ranks 0, 1 and
    // Integer.MAX_VALUE / 2 give b, a, c.
    Collections.sort(subTodos, (a, b) -> rank(order, a) - rank(order, b));
    return subTodos;
  }

  private static int rank(List<String> order, Todo todo) {
    int index = order.indexOf(todo.getUuid());
    // Using half of MAX_VALUE keeps rank(a) - rank(b) from overflowing, since indexes are never
    // negative.
    return index < 0 ? Integer.MAX_VALUE / 2 : index;
  }

  public boolean exists(Todo todo) { return count(TABLE, "uuid = ?", todo.getUuid()) > 0; }
  public boolean contains(Todo todo) { return exists(todo); }

  /** Todos not deleted, with those still waiting in the earlier store. */
  public int count() { return count(TABLE, "deleted = 0") + readEarlier("todos", Todo.class).size(); }

  /** Todos completed in a local month, with a tag (the "other" tag: without tags; null: any). */
  public int countInMonth(int year, int month0, Tag tag) {
    String where = "completed = 1 AND deleted = 0 AND completed_ms >= ? AND completed_ms < ?";
    String[] range = args(monthStart(year, month0), monthStart(year, month0 + 1));
    if (tag == null) {
      return count(TABLE, where, range);
    } else if (tag.isUntagged()) {
      return count(TABLE, where + " AND tags = ''", range);
    }
    // Tags are stored as "|work||home|", so a search for "|work|" matches the whole tag and not
    // "homework"; the range fills the first two placeholders and the tag the third.
    return count(TABLE, where + " AND instr(tags, ?) > 0", range[0], range[1], "|" + tag.getName() + "|");
  }

  /** Todos changed since the last sync, deleted ones too. */
  public List<Todo> getDirtyList() { return query("dirty = 1", ""); }

  /** The uuids in the saved order. */
  public List<String> getOrder() {
    List<String> order = new ArrayList<>();
    try (Cursor cursor = db().rawQuery("SELECT uuid FROM todos WHERE position >= 0 ORDER BY position", null)) {
      while (cursor.moveToNext()) {
        order.add(cursor.getString(0));
      }
    }
    return order;
  }
  // endregion

  // region writes
  private static void write(Todo todo) {
    ContentValues values = new ContentValues();
    values.put("data", GSON.toJson(todo));
    values.put("parent", todo.getParentId());
    StringBuilder tags = new StringBuilder();
    for (String tag : todo.getTags()) {
      tags.append('|').append(tag).append('|');
    }
    values.put("tags", tags.toString());
    values.put("pinned", todo.isPinned() ? 1 : 0);
    values.put("completed", todo.isCompleted() ? 1 : 0);
    values.put("deleted", todo.isDeleted() ? 1 : 0);
    values.put("dirty", todo.isDirty() ? 1 : 0);
    values.put("created", DateUtils2.toMillis(todo.getCreatedAt()));
    values.put("completed_ms", DateUtils2.toMillis(todo.getCompletedAt()));
    write(TABLE, todo.getUuid(), values);
    TagManager.getInstance().addTags(todo.getTags());
    CacheClearHelper.clearCacheOf(todo);
  }

  public void add(Todo todo) { write(todo); }
  public void save(Todo todo) { write(todo); }
  public void insert(Todo todo) { write(todo); }
  public void update(Todo todo) { write(todo); }

  /** markUpdated: also record it as a local change. */
  public void update(Todo todo, boolean markUpdated) {
    if (markUpdated) {
      todo.markUpdated();
    }
    write(todo);
  }

  /** Takes a todo from the server if it is stored with an older update time. */
  public boolean updateIfNewer(Todo todo) {
    Todo stored = get(todo.getUuid());
    if (stored == null || DateUtils2.toMillis(todo.getUpdatedAt()) <= DateUtils2.toMillis(stored.getUpdatedAt())) {
      return false;
    }
    todo.setDirty(false);
    write(todo);
    return true;
  }

  /** Moves the todo (with its sub todos if withSubTodos) to the trash. */
  public void delete(Todo todo, boolean withSubTodos) {
    setDeleted(todo, true, withSubTodos);
  }

  /** Takes the todo (with its sub todos if withSubTodos) back from the trash. */
  public void restore(Todo todo, boolean withSubTodos) {
    setDeleted(todo, false, withSubTodos);
  }

  private void setDeleted(Todo todo, boolean deleted, boolean withSubTodos) {
    if (withSubTodos) {
      for (Todo subTodo : query("parent = ? AND deleted = ?", "", todo.getUuid(), deleted ? "0" : "1")) {
        subTodo.setDeleted(deleted);
        write(subTodo.markUpdated());
      }
    }
    todo.setDeleted(deleted);
    write(todo.markUpdated());
  }

  /** Removes the todos in the trash for good. */
  public int emptyTrash() {
    // A hard delete that returns the number of rows removed.
    return db().delete(TABLE, "deleted = 1", null);
  }

  /** Completing a todo also notes it among the todos completed during the current pomo. */
  public void setCompleted(String uuid, boolean completed) {
    Todo todo = get(uuid);
    if (todo != null) {
      todo.setCompleted(completed);
      write(todo.markUpdated());
      if (completed) {
        AppSettings.addCompletedTodoId(uuid);
      } else {
        AppSettings.removeCompletedTodoId(uuid);
      }
    }
  }

  public void saveOrder(List<String> uuids) {
    applyOrder(uuids);
    // The alter time is set here only, not when finishMigration applies an order.
    AppSettings.setLastAlterAt(DateUtils2.now());
  }

  public void setOrder(List<String> uuids) { saveOrder(uuids); }

  private void applyOrder(List<String> uuids) {
    clearOrder();
    for (int i = 0; i < uuids.size(); i++) {
      ContentValues values = new ContentValues();
      values.put("position", i);
      // One update per uuid: an unknown uuid matches no row, and a uuid listed twice keeps its
      // later index.
      db().update(TABLE, values, "uuid = ?", new String[]{uuids.get(i)});
    }
  }

  public void clearOrder() {
    ContentValues values = new ContentValues();
    values.put("position", -1);
    db().update(TABLE, values, null, null);
  }

  public void setAllDirty(boolean dirty) {
    setAllDirty(TABLE, dirty);
  }

  /** Writes go straight to the database: nothing is left to persist or reload. */
  public void persist(boolean async) {
  }

  public void refresh() {
  }

  public void refreshCache() {
  }
  // endregion

  // region upgrade
  /** Moves the todos of the earlier store in, one step each (as local changes, to be synced). */
  public void migrate(MigrationCallback callback) {
    for (Todo todo : readEarlier("todos", Todo.class)) {
      if (!exists(todo)) {
        todo.setDirty(true);
        write(todo);
      }
      callback.onStepCompleted();
    }
  }

  /** Takes the earlier order and clears the todos from the earlier store. */
  public void finishMigration() {
    // Must run after migrate(), because positions are set by uuid on rows that must already exist;
    // an empty order leaves the current positions alone.
    List<String> order = readEarlier("todo_order", String.class);
    if (!order.isEmpty()) {
      applyOrder(order);
    }
    removeEarlier("todos", "todo_order");
  }
  // endregion
}
