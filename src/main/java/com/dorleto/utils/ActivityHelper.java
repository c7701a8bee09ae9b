/*
 * Every timer change takes the same steps. It cancels the end and last-minute alarms, writes the
 * phase into PomoSettings, and starts or stops the pomo service. It then calls
 * GlobalContext.notifyPomoChanged so screens redraw. The short changeStatus works out the end time
 * and uuid, then hands over to the long one. finishPomo and giveUpPomo move to time up or idle
 * without setting new alarms. The two PendingIntents are rebuilt the same way every time, which is
 * how a later cancel finds an alarm set earlier. The remaining methods build MaterialDialog
 * instances and pass the user's choice to a callback.
 */
package com.dorleto.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.InputType;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.broadcasts.LastMinuteRemindNotifReceiver;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.service.AutoService;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.SubmitPomoActivity;
import com.dorleto.utils.pay.PayPageLauncher;
import com.dorleto.views.PomoDurationSelector;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * The timer's state changes (PomoSettings state 0 idle, 1 pomo, 2 break, 3 time up). A phase is
 * stored in PomoSettings, its end alarm starts AutoService, and PomoService runs while it lasts.
 * Also the app's dialog factory: progress and loading dialogs, the Pro upsell, confirmations and
 * inputs.
 */
public class ActivityHelper {
  /** Starts a pomo (1) or a break (2) of the configured length from now. */
  public static void changeStatus(int status, Context context) {
    // The length is read from settings in minutes and turned into milliseconds. For example, a
    // 25-minute pomo started now ends at now + 1,500,000 ms.
    long now = System.currentTimeMillis();
    long minutes = status == PomoSettings.POMO ? PomoSettings.getPomoDuration()
        : isLongBreakDue() ? PomoSettings.getLongBreakDuration() : PomoSettings.getBreakDuration();
    // A pomo gets a fresh random uuid. A break reuses the uuid stored for the pomo before it.
    changeStatus(status, now, now + TimeUnit.MINUTES.toMillis(minutes),
        status == PomoSettings.POMO ? UUID.randomUUID().toString() : PomoSettings.getPomoUuid(), context);
  }

  /** Every fourth finished pomo of the day (the interrupted ones left out) earns the long break. */
  private static boolean isLongBreakDue() {
    int today = PomoRepository.getInstance().countPomos(new CalendarDay(Calendar.getInstance()));
    // Counts of 4 or 8 give the long break. A count of 0 does not, even though 0 % 4 is 0, so a
    // break before any pomo has been counted today is short.
    return today > 0 && today % 4 == 0;
  }

  public static void changeStatus(int status, long start, long end, String uuid, Context context) {
    // The old phase's alarms and finished notifications are cleared first. This stops an earlier
    // end alarm from firing during the new phase.
    cancelAlarms(context);
    NotificationManagerCompat.from(context).cancel(ServiceNotifier.ID_POMO_FINISHED);
    NotificationManagerCompat.from(context).cancel(ServiceNotifier.ID_BREAK_FINISHED);
    // The times and uuid are written before the state. State 1 or 2 is therefore never stored next
    // to the previous phase's times.
    PomoSettings.setStartTime(start);
    PomoSettings.setFinishTime(end);
    PomoSettings.setPomoUuid(uuid);
    PomoSettings.setState(status);
    // Only a pomo or a break is timed. Passing idle or time up here stops the service and sets no
    // alarm.
    if (status == PomoSettings.POMO || status == PomoSettings.BREAK) {
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // An exact wall-clock alarm that wakes the device at end. Its extra tells AutoService
      // whether a pomo or a break ended.
      am.setExact(AlarmManager.RTC_WAKEUP, end, endIntent(context, status == PomoSettings.POMO));
      // The one-minute warning needs a pomo longer than one minute, so it never falls at or before
      // the start. For example, start 0 and end 60,000 sets no warning, while end 90,000 sets it
      // at 30,000.
      if (status == PomoSettings.POMO && PomoSettings.isLastMinEnabled() && end - start > TimeUnit.MINUTES.toMillis(1)) {
        am.setExact(AlarmManager.RTC_WAKEUP, end - TimeUnit.MINUTES.toMillis(1), lastMinuteIntent(context));
      }
      // The service is started after the alarms are set, so it starts with the new state already
      // stored.
      ServiceHelper.startPomoService(context);
    } else {
      ServiceHelper.stopPomoService(context);
    }
    // Listeners are told last, once everything above is stored.
    GlobalContext.notifyPomoChanged();
  }

  /** Ends the running phase now: a pomo becomes time up, a break returns to idle. */
  public static void finishPomo(Context context) {
    // The state is read before anything is stopped, because the branch below depends on the phase
    // that was running.
    int state = PomoSettings.getState();
    cancelAlarms(context);
    ServiceHelper.stopPomoService(context);
    // A pomo moves to time up with now as its finish time, and giveUpPomo later reads that as its
    // end. A break returns to idle. In idle or time up the state is left as it is, but alarms and
    // the service are stopped anyway.
    if (state == PomoSettings.POMO) {
      PomoSettings.setFinishTime(System.currentTimeMillis());
      PomoSettings.setState(PomoSettings.TIME_UP);
    } else if (state == PomoSettings.BREAK) {
      PomoSettings.setState(PomoSettings.IDLE);
    }
    GlobalContext.notifyPomoChanged();
  }

  /** Gives up a running or finished pomo: stores it as interrupted with the reason, then idles. */
  public static void giveUpPomo(Context context, String reason) {
    int state = PomoSettings.getState();
    if (state == PomoSettings.POMO || state == PomoSettings.TIME_UP) {
      // A running pomo ends now. A time-up pomo ends at its stored finish time, so waiting after
      // time up does not lengthen the record.
      String end = state == PomoSettings.POMO ? DateUtils2.now() : PomoSettings.getFinishTime();
      Pomo pomo = new Pomo("", PomoSettings.getStartTime(), end,
          PomoSettings.getStartDate(), DateUtils2.toLocalString(end), DateUtils2.now(), DateUtils2.now());
      // The saved record keeps the uuid created when this pomo started.
      pomo.setUuid(PomoSettings.getPomoUuid());
      pomo.setNote(reason);
      pomo.setInterrupted(true);
      PomoRepository.getInstance().add(pomo);
    }
    // These steps run in every state. Calling this while idle or during a break therefore just
    // stops everything and idles. Only the pomo-finished notification is cleared here.
    cancelAlarms(context);
    ServiceHelper.stopPomoService(context);
    NotificationManagerCompat.from(context).cancel(ServiceNotifier.ID_POMO_FINISHED);
    PomoSettings.setState(PomoSettings.IDLE);
    GlobalContext.notifyPomoChanged();
  }

  /**
   * PendingIntent matching ignores extras. The request-code-1 intent built with true therefore
   * also cancels a break's end alarm that was built with false.
   */
  private static void cancelAlarms(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(endIntent(context, true));
    am.cancel(lastMinuteIntent(context));
  }

  /**
   * Using the same request code and FLAG_UPDATE_CURRENT means a new end alarm replaces the old one
   * instead of adding a second. The extra always holds the latest phase.
   */
  private static PendingIntent endIntent(Context context, boolean pomoFinished) {
    Intent intent = new Intent(context, AutoService.class).putExtra("is_pomo_finished", pomoFinished);
    return PendingIntent.getService(context, 1, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Request code 2 and a broadcast target keep this alarm apart from the end alarm.
   */
  private static PendingIntent lastMinuteIntent(Context context) {
    return PendingIntent.getBroadcast(context, 2, new Intent(context, LastMinuteRemindNotifReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Has the same shape as ActionSheetUtils.InputCallback but is a separate type. The input dialogs
   * below take this one.
   */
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
    // The dial works in fractions of PomoDurationSelector.MAX_DURATION_MILLIS. A duration of half
    // that maximum sets 0.5, and a reported 0.5 maps back to the same length, truncated to whole
    // milliseconds.
    selector.setPercent(duration / (float) PomoDurationSelector.MAX_DURATION_MILLIS);
    selector.setOnDurationChangedListener(percent ->
        listener.onDurationChanged((long) (percent * PomoDurationSelector.MAX_DURATION_MILLIS)));
    return new MaterialDialog.Builder(activity)
        .customView(selector, false)
        .positiveText(R.string.core_common_ok)
        .show();
  }

  /**
   * Text only, with no spinner. It is built but not shown, so the caller decides when to show and
   * dismiss it.
   */
  public static MaterialDialog createDialog(Activity activity) {
    return new MaterialDialog.Builder(activity).content(R.string.core_common_loading).build();
  }

  /**
   * progress(true, 0) gives an indeterminate spinner under the loading text. It is built but not
   * shown.
   */
  public static MaterialDialog createProgressDialog(Context context) {
    return new MaterialDialog.Builder(context).content(R.string.core_common_loading).progress(true, 0).build();
  }

  /**
   * Both this and createActivityDialog return the same spinner dialog as createProgressDialog.
   */
  public static MaterialDialog createLoadingDialog(Activity activity) {
    return createProgressDialog(activity);
  }

  public static MaterialDialog createActivityDialog(Activity activity) {
    return createProgressDialog(activity);
  }

  /** The Pro upsell; positive opens the upgrade path unless the caller handles it. */
  public static MaterialDialog showProDialog(Context context, MaterialDialog.SingleButtonCallback onPositive) {
    // Shown at once. With a null callback the positive button launches PayPageLauncher. With a
    // callback, only that callback runs and the upgrade page is not opened.
    return new MaterialDialog.Builder(context)
        .title(R.string.pro_upgrade_title)
        .content(R.string.core_messages_pro_notice)
        .positiveText(R.string.pro_upgrade_button)
        .negativeText(R.string.core_common_cancel)
        .onPositive(onPositive != null ? onPositive : (dialog, which) -> PayPageLauncher.launch(context))
        .show();
  }

  /**
   * Passing false for cancelable keeps the upsell open when back is pressed or the user taps
   * outside it. The caller's only ways out are its two buttons.
   */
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
  public static MaterialDialog showGiveUpDialog(Activity activity, Action1<String> reason) {
    // Empty input is allowed, and the text is trimmed. A reason made only of spaces therefore
    // reaches the callback as an empty string.
    return new MaterialDialog.Builder(activity)
        .title(R.string.core_pomo_give_up_title)
        .input(activity.getString(R.string.core_pomo_give_up_hint), "", true,
            (dialog, input) -> reason.call(input.toString().trim()))
        .positiveText(R.string.core_pomo_give_up)
        .negativeText(R.string.core_common_cancel)
        .show();
  }

  public static MaterialDialog showInputDialog(Activity activity, String prefill, InputCallback callback) {
    // Empty input is not accepted, and the text is trimmed before the callback. Cancel calls
    // onCancel, but closing the dialog by back calls neither method.
    return new MaterialDialog.Builder(activity)
        .input("", prefill, false, (dialog, input) -> callback.onInput(input.toString().trim()))
        .positiveText(R.string.core_common_ok)
        .negativeText(R.string.core_common_cancel)
        .onNegative((dialog, which) -> callback.onCancel())
        .show();
  }

  public static MaterialDialog showEmailInputDialog(Activity activity, String prefill, InputCallback callback) {
    // The same rules as showInputDialog apply, but the keyboard is set up for an e-mail address.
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
    // A null message falls back to the generic error text.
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

  /**
   * Only OK runs the action. Cancel, back and outside taps close the dialog without calling
   * anything.
   */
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

  /**
   * Grant opens the system's usage access settings, and hide runs onHide. Closing the dialog any
   * other way runs neither.
   */
  public static MaterialDialog showBlockErrorDialog(Activity activity, Runnable onHide) {
    return new MaterialDialog.Builder(activity)
        .content(R.string.block_apps_error_message)
        .positiveText(R.string.block_apps_grant)
        .negativeText(R.string.core_common_hide)
        .onPositive((dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)))
        .onNegative((dialog, which) -> onHide.run())
        .show();
  }

  /**
   * The dialog cannot be cancelled, so the only way out is OK, which runs onSignOut.
   */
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
    // The Cancel button and a back or outside dismissal both reach the same onCancel listener,
    // which receives the dialog itself.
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
    // The "package:" URI opens this app's own overlay permission page instead of the full list.
    // Only Cancel runs onDeclined, not back or outside taps.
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
