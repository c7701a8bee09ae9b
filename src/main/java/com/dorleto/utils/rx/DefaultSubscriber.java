/*
 * A Subscriber for streams whose values are not needed: values and completion are ignored, and an
 * error goes to AppLog.error, so a failed stream is logged rather than left unhandled.
 */
package com.dorleto.utils.rx;

import app.log.AppLog;

import rx.Subscriber;

/**
 * A Subscriber that does nothing by default and logs errors.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {
  @Override
  public void onCompleted() {
  }

  @Override
  public void onError(Throwable e) {
    AppLog.error(e);
  }

  @Override
  public void onNext(T t) {
  }
}
