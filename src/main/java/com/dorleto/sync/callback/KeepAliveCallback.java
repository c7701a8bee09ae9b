/*
 * Adapts an RxJava Subscriber to up to three optional actions, one per Subscriber event, all fixed
 * at construction.
 */
package com.dorleto.sync.callback;

import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import timber.log.Timber;

/**
 * Receives a reply of the app's server without any UI of its own: the reply goes to onSuccess
 * (may be null), an error to onFailure (logged when null), and onFinish runs once the request has
 * completed.
 */
public class KeepAliveCallback<T> extends Subscriber<T> {
  private final Action1<T> onSuccess;
  private final Action1<Throwable> onFailure;
  private final Action0 onFinish;

  public KeepAliveCallback(Action1<T> onSuccess) {
    this(onSuccess, null, null);
  }

  public KeepAliveCallback(Action1<T> onSuccess, Action1<Throwable> onFailure) {
    this(onSuccess, onFailure, null);
  }

  public KeepAliveCallback(Action1<T> onSuccess, Action1<Throwable> onFailure, Action0 onFinish) {
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
    this.onFinish = onFinish;
  }

  @Override
  public void onNext(T t) {
    // With no success action the reply is dropped.
    if (onSuccess != null) {
      onSuccess.call(t);
    }
  }

  @Override
  public void onError(Throwable e) {
    // With no failure action the error is only logged as a warning and goes no further.
    if (onFailure != null) {
      onFailure.call(e);
    } else {
      Timber.w(e, "request failed");
    }
  }

  @Override
  public void onCompleted() {
    // RxJava ends a stream with either onError or onCompleted, never both, so onFinish does not
    // run after a failure.
    if (onFinish != null) {
      onFinish.call();
    }
  }
}
