package com.dorleto.todo;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.tag.Tag;
import com.dorleto.utils.GlobalContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A todo. The fields are what sync sends (Gson); dirty, checked and selected stay local.
 * Deletion is soft: a deleted todo stays in the trash until it is emptied.
 */
public class Todo {
  private String uuid;
  /**
   * Starts empty, and setDescription turns null into an empty string as well, so getTags gets text
   * to parse.
   */
  private String description = "";
  private String note;
  private boolean pinned;
  private boolean circular;
  private boolean completed;
  private boolean deleted;
  private boolean reminded;
  private String created_at;
  private String updated_at;
  private String completed_at;
  private String remind_time;
  private int repeat_type;
  private String parent_uuid;
  private ArrayList<String> sub_todo_uuids = new ArrayList<>();
  private int expected_pomo_count;
  /** Changed since the last sync. */
  private transient boolean dirty;
  /**
   * transient keeps checked and selected, like dirty, out of Gson's output and Java serialization.
   */
  private transient boolean checked;
  private transient boolean selected;

  /**
   * Sets nothing, so both times stay null and dirty false; only this class can call it.
   */
  private Todo() {
  }

  /** A new todo with this uuid. */
  public Todo(String uuid) {
    this.uuid = uuid;
    created_at = DateUtils2.now();
    markUpdated();
  }

  public Todo(String description, boolean circular) {
    this(description, circular, false);
  }

  public Todo(String description, boolean circular, boolean pinned) {
    this(UUID.randomUUID().toString());
    this.description = description;
    this.circular = circular;
    this.pinned = pinned;
  }

  /**
   * Copies every field, the local flags too; only sub_todo_uuids gets a list of its own, so
   * changing the copy's list leaves the original's alone.
   */
  public Todo(Todo copy) {
    uuid = copy.uuid;
    description = copy.description;
    note = copy.note;
    pinned = copy.pinned;
    circular = copy.circular;
    completed = copy.completed;
    deleted = copy.deleted;
    reminded = copy.reminded;
    created_at = copy.created_at;
    updated_at = copy.updated_at;
    completed_at = copy.completed_at;
    remind_time = copy.remind_time;
    repeat_type = copy.repeat_type;
    parent_uuid = copy.parent_uuid;
    sub_todo_uuids = new ArrayList<>(copy.sub_todo_uuids);
    expected_pomo_count = copy.expected_pomo_count;
    dirty = copy.dirty;
    checked = copy.checked;
    selected = copy.selected;
  }

  public String getUuid() { return uuid; }
  public String getId() { return uuid; }
  public String getDescription() { return description; }
  /**
   * Setters do not call markUpdated; a caller that wants a change synced has to call it too.
   */
  public void setDescription(String description) { this.description = description == null ? "" : description; }
  public void setDesc(String description) { setDescription(description); }

  /**
   * Alias of setDescription that returns this for chaining.
   */
  public Todo setText(String text) {
    setDescription(text);
    return this;
  }

  public String getNote() { return note; }
  public void setNote(String note) { this.note = note; }
  public boolean isPinned() { return pinned; }

  public Todo setPinned(boolean pinned) {
    this.pinned = pinned;
    return this;
  }

  public boolean isCircular() { return circular; }
  public void setCircular(boolean circular) { this.circular = circular; }
  public boolean isCompleted() { return completed; }

  /** Also records (or clears) the completion time. */
  public void setCompleted(boolean completed) {
    this.completed = completed;
    // Every call rewrites completed_at: completing again gives a new time, and undoing clears it,
    // so getCalendar falls back to created_at.
    completed_at = completed ? DateUtils2.now() : null;
  }

  public boolean isReminded() { return reminded; }
  public boolean isDeleted() { return deleted; }
  public void setDeleted(boolean deleted) { this.deleted = deleted; }
  public boolean isDirty() { return dirty; }
  public void setDirty(boolean dirty) { this.dirty = dirty; }
  public boolean isChecked() { return checked; }
  public void setChecked(boolean checked) { this.checked = checked; }
  public boolean isSelected() { return selected; }
  public void setSelected(boolean selected) { this.selected = selected; }
  public int getExpectedPomoCount() { return expected_pomo_count; }
  public void setExpectedPomoCount(int count) { expected_pomo_count = count; }

  // region reminder
  /** An ISO time, or null for no reminder. */
  public void setRemindTime(String remindTime) {
    remind_time = remindTime;
    // Any new time, null included, clears reminded, so the new time counts as not yet reminded.
    reminded = false;
  }

  public String getRemindTimeValue() { return remind_time; }
  public Calendar getRemindCalendar() { return DateUtils2.parse(remind_time); }

  public String getRemindTimeText() {
    Calendar calendar = getRemindCalendar();
    return calendar == null ? "" : DateUtils.formatDateTime(GlobalContext.getContext(),
        calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
  }

  /**
   * A null result from parsing means no reminder, both here and in getRemindTimeText.
   */
  public boolean hasReminder() { return getRemindCalendar() != null; }
  public boolean hasAlarm() { return hasReminder(); }

  /** 0 none, 1 daily, 2 weekly, 3 monthly (the index in getRepeatOptions). */
  public int getRepeat() { return repeat_type; }
  public int getRepeatType() { return repeat_type; }
  public void setRepeat(int repeat) { repeat_type = repeat; }
  public String getRepeatText(Context context) { return getRepeatOptions(context)[repeat_type].toString(); }

  public static CharSequence[] getRepeatOptions(Context context) {
    return context.getResources().getTextArray(R.array.todo_repeat_options);
  }
  // endregion

  // region sub todos
  public String getParentId() { return parent_uuid; }
  public boolean hasParent() { return !TextUtils.isEmpty(parent_uuid); }
  public void setParentUuid(String parentUuid) { parent_uuid = parentUuid; }
  public List<String> getSubTodoUuids() { return sub_todo_uuids; }
  public void setSubTodoUuids(ArrayList<String> uuids) { sub_todo_uuids = new ArrayList<>(uuids); }

  /** The sub todos in the store that are not deleted, in this todo's order. */
  public List<Todo> getSubTodos() { return TodoRepository.getInstance().getSubTodos(this); }

  /** Takes the order of the sub todos from the store again. */
  public void refresh() {
    ArrayList<String> uuids = new ArrayList<>();
    for (Todo todo : getSubTodos()) {
      uuids.add(todo.uuid);
    }
    // No markUpdated here, so this call alone does not flag the new order for sync.
    sub_todo_uuids = uuids;
  }
  // endregion

  /** The completion time, or the creation time of a todo not completed. */
  public Calendar getCalendar() {
    // Example: created at 9:00 and completed at 17:00 gives 17:00; after setCompleted(false) it
    // gives 9:00 again.
    Calendar calendar = DateUtils2.parse(completed_at != null ? completed_at : created_at);
    // A null parse result falls back to the current time, so the result is never null.
    return calendar == null ? Calendar.getInstance() : calendar;
  }

  public String getCreatedAt() { return created_at; }
  public String getCompletedAt() { return completed_at; }
  public String getUpdatedAt() { return updated_at; }
  /**
   * Parsed from the description on every call, so it follows the current text: "Buy #milk #food"
   * gives milk and food.
   */
  public HashSet<String> getTags() { return Tag.parse(description); }
  public void setCreatedTime(String time) { created_at = time; }
  public void setUpdatedAt(String time) { updated_at = time; }

  /** A local change: new update time, to be synced. */
  public Todo markUpdated() {
    updated_at = DateUtils2.now();
    dirty = true;
    return this;
  }

  public Todo markModified() { return markUpdated(); }
  public Todo markDirty() { return markUpdated(); }
  public Todo updateTimestamp() { return markUpdated(); }

  /** Equal content, update time and dirty flag aside. */
  public boolean contentEquals(Todo o) {
    return o != null && Objects.equals(uuid, o.uuid) && Objects.equals(description, o.description)
        && Objects.equals(note, o.note) && pinned == o.pinned && circular == o.circular
        && completed == o.completed && deleted == o.deleted && Objects.equals(remind_time, o.remind_time)
        && repeat_type == o.repeat_type && Objects.equals(parent_uuid, o.parent_uuid)
        && Objects.equals(sub_todo_uuids, o.sub_todo_uuids) && expected_pomo_count == o.expected_pomo_count;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Todo && Objects.equals(uuid, ((Todo) o).uuid);
  }

  /**
   * A null uuid hashes to 0, in step with equals, where two null uuids are equal through
   * Objects.equals.
   */
  @Override
  public int hashCode() { return uuid == null ? 0 : uuid.hashCode(); }
}
