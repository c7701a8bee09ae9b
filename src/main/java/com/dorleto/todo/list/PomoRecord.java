/*
 * An immutable value pair compared by both fields, so two records naming the same list and
 * position are equal and can serve as map keys.
 */
package com.dorleto.todo.list;

/**
 * Where a todo picked for a pomo sits in the submit screen: its list (todos, or todos completed
 * during the pomo) and its group position there.
 */
public class PomoRecord {
  private final boolean inCompletedGroup;
  private final int order;

  public PomoRecord(boolean inCompletedGroup, int order) {
    this.inCompletedGroup = inCompletedGroup;
    this.order = order;
  }

  public boolean isInCompletedGroup() { return inCompletedGroup; }

  public int getGroupPosition() { return order; }

  @Override
  public boolean equals(Object o) {
    return o instanceof PomoRecord && ((PomoRecord) o).inCompletedGroup == inCompletedGroup
        && ((PomoRecord) o).order == order;
  }

  /**
   * Doubling the order frees the low bit for the group flag: order 3 gives 6, or 7 in the
   * completed group.
   */
  @Override
  public int hashCode() { return order * 2 + (inCompletedGroup ? 1 : 0); }
}
