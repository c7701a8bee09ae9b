/*
 * An unchecked exception carrying only a message, so it crosses RxJava streams without a throws
 * clause.
 */
package com.dorleto.sync.exception;

/**
 * The server refused the request's content (HTTP 400 or 422); the message is the one to show.
 */
public class BodyValidateException extends RuntimeException {
  public BodyValidateException(String message) {
    super(message);
  }
}
