package com.dorleto.pomo;

import com.common.util.DateUtils2;
import com.dorleto.tag.Tag;
import com.dorleto.utils.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A pomo: its description, ISO start and end, the same times as local strings, and the todos
 * worked on. An interrupted pomo was given up before its end. The fields are what sync sends
 * (Gson); dirty and count stay local.
 */
public class Pomo {
  /**
   * The identity that equals and hashCode use.
   */
  private String uuid;
  private String description = "";
  private String started_at;
  private String ended_at;
  private String local_started_at;
  private String local_ended_at;
  private String created_at;
  private String updated_at;
  private String note;
  private List<String> todo_ids = new ArrayList<>();
  private boolean manual;
  private boolean interrupted;
  private boolean deleted;
  /** Planned length in minutes. */
  private int length;
  private transient boolean dirty;
  /** How many equal pomos a merged list row stands for. */
  private transient int count = 1;

  private Pomo() {
  }

  public Pomo(String description, String startedAt, String endedAt, String localStartedAt,
      String localEndedAt, String createdAt, String updatedAt) {
    // Every constructed pomo gets a fresh random uuid and starts dirty, so it is sent on the next
    // sync.
    uuid = UUID.randomUUID().toString();
    setDescription(description);
    started_at = startedAt;
    ended_at = endedAt;
    local_started_at = localStartedAt;
    local_ended_at = localEndedAt;
    created_at = createdAt;
    updated_at = updatedAt;
    dirty = true;
  }

  public Pomo(String description) {
    // With no times, started_at stays null and getDate falls back to today.
    this(description, null, null, null, null, DateUtils2.now(), DateUtils2.now());
  }

  public String getUuid() { return uuid; }
  /**
   * A null is ignored, so this setter never clears the uuid.
   */
  public void setUuid(String uuid) { if (uuid != null) this.uuid = uuid; }
  public String getDescription() { return description; }
  /**
   * Null becomes "", so Tag.parse and the list rows always get a string.
   */
  public void setDescription(String description) { this.description = description == null ? "" : description; }
  public String getStartedAt() { return started_at; }
  public void setStartedAt(String startedAt) { started_at = startedAt; }
  public String getEndedAt() { return ended_at; }
  public String getLocalStartedAt() { return local_started_at; }
  public String getLocalEndedAt() { return local_ended_at; }
  public String getUpdatedAt() { return updated_at; }
  public String getNote() { return note; }
  public void setNote(String note) { this.note = note; }
  /**
   * Returns the live list. Changes made through it go straight into the pomo and do not mark it
   * dirty.
   */
  public List<String> getTodoIds() { return todo_ids; }

  public Pomo setTodoIds(List<String> todoIds) {
    // Copies the given list, so later changes to the caller's list do not reach this pomo.
    todo_ids = new ArrayList<>(todoIds);
    return this;
  }

  public boolean isManual() { return manual; }

  public Pomo setManual(boolean manual) {
    this.manual = manual;
    return this;
  }

  public boolean isInterrupted() { return interrupted; }

  public Pomo setInterrupted(boolean interrupted) {
    this.interrupted = interrupted;
    return this;
  }

  public boolean isDeleted() { return deleted; }
  public void setDeleted(boolean deleted) { this.deleted = deleted; }
  public boolean isDirty() { return dirty; }
  public void setDirty(boolean dirty) { this.dirty = dirty; }
  public int getLength() { return length; }
  public void setLength(int minutes) { length = minutes; }
  public int getCount() { return count; }
  public void setCount(int count) { this.count = count; }

  /** The local day the pomo started (today if its start is unknown). */
  public CalendarDay getDate() {
    Calendar start = DateUtils2.parse(started_at);
    // If parsing gives null, the current time is used, so the result is today.
    return new CalendarDay(start == null ? Calendar.getInstance() : start);
  }

  public CalendarDay getDay() { return getDate(); }
  /**
   * Parsed again from the description on every call. Nothing is cached.
   */
  public HashSet<String> getTags() { return Tag.parse(description); }

  /** A local change: new update time, to be synced. */
  public Pomo markDirty() {
    // The update time becomes now.
    updated_at = DateUtils2.now();
    dirty = true;
    return this;
  }

  public Pomo markModified() { return markDirty(); }

  @Override
  public boolean equals(Object o) {
    // Two pomos with the same uuid are equal even when every other field differs, so sets and list
    // lookups treat them as one record.
    return o instanceof Pomo && Objects.equals(uuid, ((Pomo) o).uuid);
  }

  @Override
  public int hashCode() { return uuid == null ? 0 : uuid.hashCode(); }
}
