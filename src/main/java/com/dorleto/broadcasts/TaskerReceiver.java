package com.dorleto.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.pomo.Pomo;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.PomoSettings;
import com.dorleto.setting.AccountSettings;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.prefs.ResourceStrings;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TaskerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging runs before the action check, so even ignored broadcasts leave a record of their
        // extras.
        logExtras(intent);

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.dorleto.NEW_TODO")) {
            handleNewTodo(intent);
        } else if (action.equals("com.dorleto.START_POMO")) {
            handleStartPomo(context, intent);
        } else if (action.equals("com.dorleto.SUBMIT_POMO")) {
            handleSubmitPomo(context, intent);
        } else if (action.equals("com.dorleto.GIVE_UP_POMO")) {
            handleGiveUpPomo(context, intent);
        }
    }

    /**
     * Logs each extra's key, value and runtime class, which shows whether a sender passed, for
     * example, "duration" as a String or as an int.
     */
    private void logExtras(Intent intent) {
        if (intent.getExtras() == null) {
            Timber.d("Action: %s, intent.getExtras() is null", intent.getAction());
            return;
        }
        for (String key :
            intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            Timber.d("%s, %s, (%s)",
                key,
                value,
                value == null ? "null" : value.getClass().getName()
            );
        }
    }

    private void handleNewTodo(Intent intent) {
        String desc = intent.getStringExtra("desc");
        // An empty or missing desc adds nothing, but the main page is still refreshed when it
        // exists.
        if (!TextUtils.isEmpty(desc)) {
            TodoRepository.getInstance().add(new Todo(desc, false));
        }
        if (GlobalContext.getMainActivity() != null) {
            GlobalContext.getMainActivity().getPageController().refreshViews(true, false, false);
        }
    }

    private void handleStartPomo(Context context, Intent intent) {
        if (PomoSettings.canStartPomo()) {
            // getIntExtra returns the default when the extra was sent as a String, so -1 means
            // "try the string form". The string "25" then parses to 25, while unparsable text
            // leaves -1.
            int duration = intent.getIntExtra("duration", -1);
            if (duration == -1 && intent.getStringExtra("duration") != null) {
                try {
                    duration = Integer.parseInt(intent.getStringExtra("duration"));
                } catch (NumberFormatException ignored) {

                }
            }
            // Only 1 to 60 minutes is honoured. A duration of 25 ends the pomo 25 minutes from now
            // under a fresh random uuid, while 0, -1 or 90 fall back to the two-argument
            // changeStatus.
            if (duration > 0 && duration <= 60) {
                long curTime = System.currentTimeMillis();
                ActivityHelper.changeStatus(
                    PomoSettings.POMO,
                    curTime,
                    curTime + TimeUnit.MINUTES.toMillis(duration),
                    UUID.randomUUID().toString(),
                    context
                );
            } else {
                ActivityHelper.changeStatus(PomoSettings.POMO, context);
            }
            GlobalContext.notifyPomoChanged();
        }
    }

    // 1. 想要补录时插入一个已结束的番茄
    private void handleSubmitPomo(Context context, Intent intent) {
        String desc = intent.getStringExtra("desc");
        // 1. 描述
        if (TextUtils.isEmpty(desc)) {
            List<String> todoIds = TodoRepository.getInstance().getTodoIds();
            if (todoIds != null && todoIds.size() > 0) {
                Todo todo = TodoRepository.getInstance().get(todoIds.get(0));
                if (todo != null && todo.isPinned()) {
                    desc = todo.getDescription();
                }

            }
            if (TextUtils.isEmpty(desc)) {
                desc = ResourceStrings.getString(R.string.core_pomo_description);
            }
        }
        String fromTime = intent.getStringExtra("from");
        String toTime = intent.getStringExtra("to");
        boolean isAddAction = false;
        // Both "from" and "to" must be present for a manual back-fill; with only one of them, the
        // call is treated as submitting the current pomo.
        if (fromTime != null && toTime != null) {
            isAddAction = true;
        } else {
            // A normal submit needs a finished pomo held in PomoSettings, and without one there is
            // nothing to save.
            boolean isPomoSaved = PomoSettings.hasFinishedPomo();
            if (!isPomoSaved) {
                // 如果不是补录行为，又没有番茄信息，则直接返回
                return;
            }
        }
        // Back-filling is allowed only for Pro accounts, and other senders are ignored without any
        // feedback.
        if (isAddAction && !AccountSettings.isPro()) {
            // 是否为補錄行為，非VIP members不可補錄
            return;
        }

        // 2. 起止時間及更新時間
        String beginDate, stopDate;
        if (isAddAction) {
            // Back-filled times are used as given, with their local forms derived from them,
            // whereas a normal submit uses the stored start and the current time.
            beginDate = DateUtils2.toLocalString(fromTime);
            stopDate = DateUtils2.toLocalString(toTime);
        } else {
            fromTime = PomoSettings.getStartTime();
            toTime = DateUtils2.now();
            beginDate = PomoSettings.getStartDate();
            stopDate = DateUtils2.nowLocal();
        }
        Pomo pomo = new Pomo(desc, fromTime, toTime, beginDate, stopDate, DateUtils2.now(), DateUtils2.now())
            .setManual(isAddAction);
        // Only a normal submit reuses the running pomo's uuid and then moves the app into break. A
        // manual record gets neither, so the current status is left untouched.
        if (!isAddAction) {
            pomo.setUuid(PomoSettings.getPomoUuid());
        }
        // 4. 保存番茄
        PomoRepository.getInstance().add(pomo);
        if (!isAddAction) {
            ActivityHelper.changeStatus(PomoSettings.BREAK, context);
        }
        GlobalContext.notifyPomoChanged();
    }

    private void handleGiveUpPomo(Context context, Intent intent) {
        if (PomoSettings.isPomoRunning()) {
            String reason = intent.getStringExtra("reason");
            // Non-Pro users cannot record a reason: a given reason becomes an empty string, while
            // a missing one stays null.
            if (!AccountSettings.isPro() && reason != null) {
                reason = "";
            }
            // The pomo service is stopped first, then the give-up is recorded with the reason, and
            // only after that are the views and listeners updated.
            ServiceHelper.stopPomoService(context);
            ActivityHelper.giveUpPomo(context, reason);

            if (GlobalContext.getMainActivity() != null) {
                ActivityUtils.updatePomoViews(GlobalContext.getMainActivity());
            }
            GlobalContext.notifyPomoChanged();
        }
    }
}
