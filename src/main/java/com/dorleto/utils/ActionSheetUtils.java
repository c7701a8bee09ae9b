/*
 * Static helpers that show a dialog or a Snackbar for the current activity. They report the user's
 * choice through the Runnables or the callback passed in, and return nothing.
 */
package com.dorleto.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;

/**
 * Small action sheets: the actions on a pomo, the note input, and the undo bar after a delete.
 */
public class ActionSheetUtils {
  public interface InputCallback {
    void onInput(String text);

    void onCancel();
  }

  public static void showPomoActions(Activity activity, Runnable edit, Runnable delete) {
    // Item 0 runs edit, and any other item runs delete.
    new MaterialDialog.Builder(activity)
        .items(activity.getString(R.string.core_pomo_edit_note), activity.getString(R.string.core_common_delete))
        .itemsCallback((dialog, view, which, text) -> (which == 0 ? edit : delete).run())
        .show();
  }

  public static void showNoteInput(Activity activity, String note, InputCallback callback) {
    // The note field starts with the current note and may be left empty. Cancel calls onCancel,
    // but closing the dialog another way calls neither method.
    new MaterialDialog.Builder(activity)
        .title(R.string.core_pomo_note)
        .input(null, note, true, (dialog, input) -> callback.onInput(input.toString()))
        .negativeText(R.string.cancel)
        .onNegative((dialog, which) -> callback.onCancel())
        .show();
  }

  /** The deleted item (a todo or a pomo) can be brought back from the bar. */
  public static void showUndo(Activity activity, Object deleted, View.OnClickListener undo) {
    // The bar is attached to the activity's content view. It stays for the long duration, and its
    // action runs the given undo listener.
    Snackbar.make(activity.findViewById(android.R.id.content), R.string.core_common_deleted, Snackbar.LENGTH_LONG)
        .setAction(R.string.core_common_undo, undo)
        .show();
  }
}
