/*
 * The getter returns the held array itself, not a copy, so a caller's changes reach this object.
 */
package com.dorleto.sync.response.youzhu;

/**
 * The files stored by one upload to the help desk.
 */
public class UploadAttachResponse {
  private Attachment[] attachments;

  public Attachment[] getAttachments() {
    return attachments;
  }
}
