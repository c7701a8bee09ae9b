/*
 * A mutable pair read and written through getters and setters: the list holds uuids in display
 * order, and the change time stays an unparsed string.
 */
package com.dorleto.sync.object;

import java.util.List;

/**
 * The order of the todo list (uuids) with the time it was changed.
 */
public class TodoOrder {
  private List<String> order;
  private String updated_at;

  public List<String> getOrder() {
    return order;
  }

  public void setOrder(List<String> order) {
    this.order = order;
  }

  public String getUpdated_at() {
    return updated_at;
  }

  public void setUpdated_at(String updated_at) {
    this.updated_at = updated_at;
  }
}
