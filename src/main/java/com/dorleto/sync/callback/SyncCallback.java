/*
 * Adds nothing to KeepAliveCallback but its own type and the two shorter constructors, so no
 * finish action can be given.
 */
package com.dorleto.sync.callback;

import rx.functions.Action1;

/**
 * Receives a sync or keep-alive reply for the main screen.
 */
public class SyncCallback<T> extends KeepAliveCallback<T> {
  public SyncCallback(Action1<T> onSuccess) {
    super(onSuccess);
  }

  public SyncCallback(Action1<T> onSuccess, Action1<Throwable> onFailure) {
    super(onSuccess, onFailure);
  }
}
