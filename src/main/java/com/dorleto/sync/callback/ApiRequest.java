/*
 * Adds user feedback to the plain callback: onError picks a toast text from the kind of failure
 * and then hands the error to the parent class, so the failure action or the log still runs
 * afterwards.
 */
package com.dorleto.sync.callback;

import android.app.Activity;
import android.widget.Toast;

import com.dorleto.android.R;
import com.dorleto.sync.exception.UnAuthException;

import java.io.IOException;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * A request made from a screen: besides the callbacks, a failure is shown to the user as a toast
 * (the server's message, the expired session, or no connection), unless the request is silent or
 * the screen has gone.
 */
public class ApiRequest<T> extends KeepAliveCallback<T> {
  private final Activity activity;
  /**
   * Package-private so that a subclass in this package can set it; when true, onError shows
   * nothing but still passes the error on.
   */
  boolean silent;

  public ApiRequest(Action1<T> onSuccess, Activity activity) {
    this(onSuccess, null, null, activity);
  }

  public ApiRequest(Action1<T> onSuccess, Action1<Throwable> onFailure, Activity activity) {
    this(onSuccess, onFailure, null, activity);
  }

  public ApiRequest(Action1<T> onSuccess, Action1<Throwable> onFailure, Action0 onFinish,
                    Activity activity) {
    super(onSuccess, onFailure, onFinish);
    this.activity = activity;
  }

  @Override
  public void onError(Throwable e) {
    // isFinishing keeps a closing screen from getting a toast; a null activity gets none either.
    if (!silent && activity != null && !activity.isFinishing()) {
      // UnAuthException is tested first, then IOException for a lost connection; any other error,
      // a BodyValidateException for one, shows its own message as it is.
      String message = e instanceof UnAuthException
          ? activity.getString(R.string.core_messages_token_expired_error_msg)
          : e instanceof IOException ? activity.getString(R.string.core_messages_request_offline)
          : e.getMessage();
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
    // Called whether or not a toast was shown, so the failure action always gets the error.
    super.onError(e);
  }
}
