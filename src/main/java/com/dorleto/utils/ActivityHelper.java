package com.dorleto.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.common.util.DateUtils2;
import com.dorleto.broadcasts.LastMinuteRemindNotifReceiver;
import com.dorleto.data.PomoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.service.AutoService;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.PomoSettings;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The timer's state changes (PomoSettings state 0 idle, 1 pomo, 2 break, 3 time up). A phase is
 * stored in PomoSettings, its end alarm starts AutoService, and PomoService runs while it lasts.
 */
public class ActivityHelper {
  /** Starts a pomo (1) or a break (2) of the configured length from now. */
  public static void changeStatus(int status, Context context) {
    long now = System.currentTimeMillis();
    long minutes = status == PomoSettings.POMO ? PomoSettings.getPomoDuration()
        : isLongBreakDue() ? PomoSettings.getLongBreakDuration() : PomoSettings.getBreakDuration();
    changeStatus(status, now, now + TimeUnit.MINUTES.toMillis(minutes),
        status == PomoSettings.POMO ? UUID.randomUUID().toString() : PomoSettings.getPomoUuid(), context);
  }

  /** Every fourth finished pomo of the day (the interrupted ones left out) earns the long break. */
  private static boolean isLongBreakDue() {
    int today = PomoRepository.getInstance().countPomos(new CalendarDay(Calendar.getInstance()));
    return today > 0 && today % 4 == 0;
  }

  public static void changeStatus(int status, long start, long end, String uuid, Context context) {
    cancelAlarms(context);
    NotificationManagerCompat.from(context).cancel(ServiceNotifier.ID_POMO_FINISHED);
    NotificationManagerCompat.from(context).cancel(ServiceNotifier.ID_BREAK_FINISHED);
    PomoSettings.setStartTime(start);
    PomoSettings.setFinishTime(end);
    PomoSettings.setPomoUuid(uuid);
    PomoSettings.setState(status);
    if (status == PomoSettings.POMO || status == PomoSettings.BREAK) {
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.setExact(AlarmManager.RTC_WAKEUP, end, endIntent(context, status == PomoSettings.POMO));
      if (status == PomoSettings.POMO && PomoSettings.isLastMinEnabled() && end - start > TimeUnit.MINUTES.toMillis(1)) {
        am.setExact(AlarmManager.RTC_WAKEUP, end - TimeUnit.MINUTES.toMillis(1), lastMinuteIntent(context));
      }
      ServiceHelper.startPomoService(context);
    } else {
      ServiceHelper.stopPomoService(context);
    }
    GlobalContext.notifyPomoChanged();
  }

  /** Ends the running phase now: a pomo becomes time up, a break returns to idle. */
  public static void finishPomo(Context context) {
    int state = PomoSettings.getState();
    cancelAlarms(context);
    ServiceHelper.stopPomoService(context);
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
      String end = state == PomoSettings.POMO ? DateUtils2.now() : PomoSettings.getFinishTime();
      Pomo pomo = new Pomo("", PomoSettings.getStartTime(), end,
          PomoSettings.getStartDate(), DateUtils2.toLocalString(end), DateUtils2.now(), DateUtils2.now());
      pomo.setUuid(PomoSettings.getPomoUuid());
      pomo.setNote(reason);
      pomo.setInterrupted(true);
      PomoRepository.getInstance().add(pomo);
    }
    cancelAlarms(context);
    ServiceHelper.stopPomoService(context);
    NotificationManagerCompat.from(context).cancel(ServiceNotifier.ID_POMO_FINISHED);
    PomoSettings.setState(PomoSettings.IDLE);
    GlobalContext.notifyPomoChanged();
  }

  private static void cancelAlarms(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(endIntent(context, true));
    am.cancel(lastMinuteIntent(context));
  }

  private static PendingIntent endIntent(Context context, boolean pomoFinished) {
    Intent intent = new Intent(context, AutoService.class).putExtra("is_pomo_finished", pomoFinished);
    return PendingIntent.getService(context, 1, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private static PendingIntent lastMinuteIntent(Context context) {
    return PendingIntent.getBroadcast(context, 2, new Intent(context, LastMinuteRemindNotifReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
