package com.dorleto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.ui.activities.SubmitPomoActivity;
import com.dorleto.utils.pay.PayPageLauncher;
import com.dorleto.views.PomoDurationSelector;

import rx.functions.Action1;

/**
 * The app's dialog factory: progress and loading dialogs, the Pro upsell, confirmations and inputs.
 */
public class ActivityHelper2 {

  public interface InputCallback {
    void onInput(String input);

    void onCancel();
  }

  public interface OnDurationSetListener {
    void onDurationChanged(long newDuration);
  }

  /** The duration dial, set to the given length; each turn reports the new length in ms. */
  public static MaterialDialog showDurationSelector(Activity activity, long duration, OnDurationSetListener listener) {
    PomoDurationSelector selector = new PomoDurationSelector(activity);
    selector.setPercent(duration / (float) PomoDurationSelector.MAX_DURATION_MILLIS);
    selector.setOnDurationChangedListener(percent ->
        listener.onDurationChanged((long) (percent * PomoDurationSelector.MAX_DURATION_MILLIS)));
    return new MaterialDialog.Builder(activity)
        .customView(selector, false)
        .positiveText(R.string.core_common_ok)
        .show();
  }

  public static MaterialDialog createDialog(Activity activity) {
    return new MaterialDialog.Builder(activity).content(R.string.core_common_loading).build();
  }

  public static MaterialDialog createProgressDialog(Context context) {
    return new MaterialDialog.Builder(context).content(R.string.core_common_loading).progress(true, 0).build();
  }

  public static MaterialDialog createLoadingDialog(Activity activity) {
    return createProgressDialog(activity);
  }

  public static MaterialDialog createActivityDialog(Activity activity) {
    return createProgressDialog(activity);
  }

  /** The Pro upsell; positive opens the upgrade path unless the caller handles it. */
  public static MaterialDialog showProDialog(Context context, MaterialDialog.SingleButtonCallback onPositive) {
    return new MaterialDialog.Builder(context)
        .title(R.string.pro_upgrade_title)
        .content(R.string.core_messages_pro_notice)
        .positiveText(R.string.pro_upgrade_button)
        .negativeText(R.string.core_common_cancel)
        .onPositive(onPositive != null ? onPositive : (dialog, which) -> PayPageLauncher.launch(context))
        .show();
  }

  public static MaterialDialog showProDialog(Activity activity, boolean cancelable) {
    MaterialDialog dialog = showProDialog(activity, (MaterialDialog.SingleButtonCallback) null);
    dialog.setCancelable(cancelable);
    return dialog;
  }

  public static MaterialDialog showProDialogWithCallback(Activity activity,
                                                         MaterialDialog.SingleButtonCallback onNegative) {
    MaterialDialog dialog = showProDialog(activity, (MaterialDialog.SingleButtonCallback) null);
    dialog.getBuilder().onNegative(onNegative);
    return dialog;
  }

  /** Asks why the pomo is given up; the reason (maybe empty) goes to the callback. */
  public static MaterialDialog show(Activity activity, Action1<String> reason) {
    return new MaterialDialog.Builder(activity)
        .title(R.string.core_pomo_give_up_title)
        .input(activity.getString(R.string.core_pomo_give_up_hint), "", true,
            (dialog, input) -> reason.call(input.toString().trim()))
        .positiveText(R.string.core_pomo_give_up)
        .negativeText(R.string.core_common_cancel)
        .show();
  }

  public static MaterialDialog showInputDialog(Activity activity, String prefill, InputCallback callback) {
    return new MaterialDialog.Builder(activity)
        .input("", prefill, false, (dialog, input) -> callback.onInput(input.toString().trim()))
        .positiveText(R.string.core_common_ok)
        .negativeText(R.string.core_common_cancel)
        .onNegative((dialog, which) -> callback.onCancel())
        .show();
  }

  public static MaterialDialog showEmailInputDialog(Activity activity, String prefill, InputCallback callback) {
    return new MaterialDialog.Builder(activity)
        .title(R.string.core_account_email)
        .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        .input("", prefill, false, (dialog, input) -> callback.onInput(input.toString().trim()))
        .positiveText(R.string.core_common_ok)
        .negativeText(R.string.core_common_cancel)
        .onNegative((dialog, which) -> callback.onCancel())
        .show();
  }

  public static MaterialDialog showErrorDialog(Activity activity, String message) {
    return showMessageDialog(activity, message != null ? message : activity.getString(R.string.core_messages_error));
  }

  public static MaterialDialog showMessageDialog(Activity activity, String message) {
    return new MaterialDialog.Builder(activity).content(message).positiveText(R.string.core_common_ok).show();
  }

  public static MaterialDialog showImageDialog(Activity activity, Bitmap bitmap) {
    ImageView image = new ImageView(activity);
    image.setImageBitmap(bitmap);
    image.setAdjustViewBounds(true);
    return new MaterialDialog.Builder(activity).customView(image, true).positiveText(R.string.core_common_ok).show();
  }

  private static MaterialDialog confirm(Activity activity, int content, Runnable onConfirm) {
    return new MaterialDialog.Builder(activity)
        .content(content)
        .positiveText(R.string.core_common_ok)
        .negativeText(R.string.core_common_cancel)
        .onPositive((dialog, which) -> onConfirm.run())
        .show();
  }

  public static MaterialDialog showCloseDialog(Activity activity, Runnable onClose) {
    return confirm(activity, R.string.core_messages_discard_changes, onClose);
  }

  public static MaterialDialog showClearDialog(Activity activity, Runnable onClear) {
    return confirm(activity, R.string.core_todo_empty_trash_confirm, onClear);
  }

  public static MaterialDialog showBlockErrorDialog(Activity activity, Runnable onHide) {
    return new MaterialDialog.Builder(activity)
        .content(R.string.block_apps_error_message)
        .positiveText(R.string.block_apps_grant)
        .negativeText(R.string.core_common_hide)
        .onPositive((dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)))
        .onNegative((dialog, which) -> onHide.run())
        .show();
  }

  public static MaterialDialog showNoAuthDialog(Activity activity, Runnable onSignOut) {
    return new MaterialDialog.Builder(activity)
        .content(R.string.core_messages_no_auth)
        .positiveText(R.string.core_common_ok)
        .onPositive((dialog, which) -> onSignOut.run())
        .cancelable(false)
        .show();
  }

  public static MaterialDialog showTourFinishedDialog(Activity activity) {
    return new MaterialDialog.Builder(activity)
        .content(R.string.tutorial_tour_finished)
        .positiveText(R.string.tutorial_got_it)
        .show();
  }

  public static MaterialDialog showManualAddHint(Activity activity) {
    return new MaterialDialog.Builder(activity)
        .content(R.string.core_pomo_add_manually_hint)
        .positiveText(R.string.tutorial_got_it)
        .show();
  }

  /** Adding a pomo by hand is a Pro job: the submit screen in manual mode, else the upsell. */
  public static void showAddPomoDialog(Activity activity) {
    if (AccountSettings.isPro()) {
      activity.startActivity(new Intent(activity, SubmitPomoActivity.class).putExtra("is_add_pomo_manually", true));
    } else {
      showProDialog(activity, true);
    }
  }

  /** Leaving an unsubmitted pomo: discarding it passes an empty reason on. */
  public static MaterialDialog showDiscardDialog(Activity activity, Action1<String> onDiscard,
                                                 DialogInterface.OnCancelListener onCancel) {
    MaterialDialog dialog = new MaterialDialog.Builder(activity)
        .content(R.string.core_pomo_discard_confirm)
        .positiveText(R.string.core_pomo_discard)
        .negativeText(R.string.core_common_cancel)
        .onPositive((d, which) -> onDiscard.call(""))
        .onNegative((d, which) -> onCancel.onCancel(d))
        .cancelListener(onCancel)
        .show();
    return dialog;
  }

  /** Asks for the overlay permission that app blocking needs; declining runs onDeclined. */
  public static MaterialDialog requestOverlayPermission(Activity activity, Runnable onDeclined) {
    return new MaterialDialog.Builder(activity)
        .content(R.string.block_apps_overlay_permission)
        .positiveText(R.string.block_apps_grant)
        .negativeText(R.string.core_common_cancel)
        .onPositive((dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.getPackageName()))))
        .onNegative((dialog, which) -> onDeclined.run())
        .show();
  }
}
