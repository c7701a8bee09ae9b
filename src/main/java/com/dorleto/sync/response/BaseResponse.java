/*
 * Subclasses override the one hook and call super when the parent's storing must run as well.
 */
package com.dorleto.sync.response;

/**
 * A reply of the app's server. The client calls doIfNotError on the main thread before the
 * callback sees the reply; a reply with nothing to store keeps this no-op.
 */
public class BaseResponse {
  public void doIfNotError() {
  }
}
