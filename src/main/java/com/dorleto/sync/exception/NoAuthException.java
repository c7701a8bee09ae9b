/*
 * Unchecked, so it needs no throws clause; it carries only the message.
 */
package com.dorleto.sync.exception;

/**
 * There is no account to send the request for: no token is stored, or the server refuses the
 * account (HTTP 403).
 */
public class NoAuthException extends RuntimeException {
  public NoAuthException(String message) {
    super(message);
  }
}
