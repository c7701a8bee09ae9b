/*
 * One field, filled from the reply and read through its getter.
 */
package com.dorleto.sync.response.youzhu;

/**
 * A file uploaded to the help desk, named by its id.
 */
public class Attachment {
  private String id;

  public String getId() {
    return id;
  }
}
