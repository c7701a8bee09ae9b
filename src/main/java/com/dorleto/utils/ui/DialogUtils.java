package com.dorleto.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.utils.ActivityHelper2;

import rx.functions.Action1;

/**
 * Dialogs shown by the timer screens and the dialog activities.
 */
public class DialogUtils {

  public interface DialogCallback {
    void onConfirm();

    void onCancel();
  }

  public interface InputCallback {
    void onInput(String input);

    void onCancel();
  }

  private static Dialog ask(Activity activity, int content, int positive, DialogCallback callback,
                            DialogInterface.OnCancelListener onCancel) {
    return new MaterialDialog.Builder(activity)
        .content(content)
        .positiveText(positive)
        .negativeText(R.string.core_common_cancel)
        .onPositive((dialog, which) -> callback.onConfirm())
        .onNegative((dialog, which) -> callback.onCancel())
        .cancelListener(onCancel)
        .show();
  }

  /** Time is up: submit the pomo now? */
  public static Dialog showConfirmDialog(Activity activity, DialogCallback callback,
                                         DialogInterface.OnCancelListener onCancel) {
    return ask(activity, R.string.core_pomo_time_up_submit, R.string.core_pomo_submit, callback, onCancel);
  }

  /** The break is over: start the next pomo? */
  public static Dialog showAlertDialog(Activity activity, DialogCallback callback,
                                       DialogInterface.OnCancelListener onCancel) {
    return ask(activity, R.string.core_pomo_break_over, R.string.core_pomo_start, callback, onCancel);
  }

  /** Giving up a pomo: the reason goes to the callback. */
  public static Dialog showAbandonDialog(Activity activity, Action1<String> reason) {
    return ActivityHelper2.show(activity, reason);
  }

  public static Dialog showMessage(Activity activity, String message) {
    return ActivityHelper2.showMessageDialog(activity, message);
  }
}
