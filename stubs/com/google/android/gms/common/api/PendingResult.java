package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Play services' PendingResult: the stand-ins finish their work at once, so it holds its result. */
public class PendingResult<R extends Result> {
  private final R result;

  public PendingResult(R result) {
    this.result = result;
  }

  public R await() {
    return result;
  }

  /** Like Play services, hands the result to the callback on the main thread. */
  public void setResultCallback(final ResultCallback<? super R> callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
  }
}
