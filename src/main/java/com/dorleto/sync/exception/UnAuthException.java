/*
 * Unchecked and message-only; ApiRequest shows its own expired-session text instead of this
 * message.
 */
package com.dorleto.sync.exception;

/**
 * The server no longer accepts the stored token (HTTP 401): the session has expired.
 */
public class UnAuthException extends RuntimeException {
  public UnAuthException(String message) {
    super(message);
  }
}
