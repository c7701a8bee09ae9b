/*
 * Subclasses build the display text; description is protected so they can use it.
 */
package com.dorleto.sync.response.error;

/**
 * The body of a refused request.
 */
public abstract class BaseErrorResponse {
  protected String description;

  public abstract String getErrorMsgForDisplay();
}
