/*
 * Builds MaterialDialog prompts for the timer. ask backs the two yes/no prompts, the give-up and
 * interrupt prompts wrap ActivityHelper's dialog, and the input prompt hands back its field.
 */
package com.dorleto.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.AutoCompleteEditText;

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

  /**
   * Buttons call the DialogCallback and close the dialog; onCancel runs only for back or a tap
   * outside, not for the buttons.
   */
  private static Dialog ask(Activity activity, int content, int positive, DialogCallback callback,
                            DialogInterface.OnCancelListener onCancel) {
    // Positive label and content take string resource ids; the negative label is always the shared
    // cancel string.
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
    return ActivityHelper.showGiveUpDialog(activity, reason);
  }

  /** Interrupting the pomo: the reason goes to the callback; closing the dialog runs onCancel. */
  public static Dialog showInterruptDialog(Activity activity, DialogInterface.OnCancelListener onCancel,
                                           Action1<String> reason) {
    Dialog dialog = ActivityHelper.showGiveUpDialog(activity, reason);
    // onCancel runs whenever this dialog is dismissed, whatever closed it.
    dialog.setOnDismissListener(onCancel::onCancel);
    return dialog;
  }

  /**
   * A text input that stays open on confirm (the callback decides); cancel and back close it through
   * onCancel. Returns the input field, so a caller can fill it.
   */
  public static AutoCompleteEditText showInputDialog(Activity activity, InputCallback callback,
                                                     DialogInterface.OnCancelListener onCancel) {
    AutoCompleteEditText editText = new AutoCompleteEditText(activity, null);
    // autoDismiss(false) keeps the dialog open after OK, so the callback can check the text and
    // close it itself.
    new MaterialDialog.Builder(activity)
        .title(R.string.android_todo_new_todo)
        .customView(editText, false)
        .autoDismiss(false)
        .positiveText(R.string.core_common_ok)
        .negativeText(R.string.core_common_cancel)
        .onPositive((dialog, which) -> callback.onInput(editText.getText().toString()))
        .onNegative((dialog, which) -> {
          // The cancel button calls the callback's onCancel and then cancels the dialog, which
          // also runs the onCancel listener. Back runs only the listener.
          callback.onCancel();
          dialog.cancel();
        })
        .cancelListener(onCancel)
        .show();
    return editText;
  }

  public static Dialog showMessage(Activity activity, String message) {
    return ActivityHelper.showMessageDialog(activity, message);
  }
}
