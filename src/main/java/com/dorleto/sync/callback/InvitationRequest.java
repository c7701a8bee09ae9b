/*
 * Adds one chained switch to ApiRequest: silent() sets the inherited flag and returns the same
 * object, so it has to be called before the request can fail.
 */
package com.dorleto.sync.callback;

import android.app.Activity;

import rx.functions.Action1;

/**
 * A screen's request that can be made silent: its failure then shows nothing.
 */
public class InvitationRequest<T> extends ApiRequest<T> {
  public InvitationRequest(Action1<T> onSuccess, Activity activity) {
    super(onSuccess, activity);
  }

  public InvitationRequest(Action1<T> onSuccess, Action1<Throwable> onFailure, Activity activity) {
    super(onSuccess, onFailure, activity);
  }

  public InvitationRequest<T> silent() {
    silent = true;
    return this;
  }
}
