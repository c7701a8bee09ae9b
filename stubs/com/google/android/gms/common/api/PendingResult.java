// Stand-in for Google Play services' PendingResult, written from the app's calls: holds a result
// that is already known and hands it to a callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
  private final R result;

  public PendingResult(R result) {
    this.result = result;
  }

  /**
   * This also returns on the main thread, where Play services throws.
   */
  public R await() {
    return result;
  }

  public void setResultCallback(final ResultCallback<? super R> callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
  }
}
