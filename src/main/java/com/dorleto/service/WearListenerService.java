package com.dorleto.service;

import com.common.util.DateUtils2;
import com.common.util.PayloadBuilder;
import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.pomo.Pomo;
import com.dorleto.setting.PomoSettings;
import com.dorleto.todo.Todo;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.GlobalContext;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The phone's end of the watch messages: the watch asks for the timer state, records a finished
 * pomo, gives one up, or shares a todo.
 */
public class WearListenerService extends WearableListenerService {

  @Override
  public void onMessageReceived(MessageEvent event) {
    switch (event.getPath()) {
      case "/wear-need-sync":
        answerSync(event.getSourceNodeId());
        break;
      case "/new-pomo":
        savePomo(PayloadBuilder.parse(event.getData()));
        break;
      case "/stop/timer":
        // Only a running timer is stopped and given up. An idle phone ignores the message but
        // still sends the change notice.
        if (!PomoSettings.isIdle()) {
          ServiceHelper.stopPomoService(this);
          ActivityHelper.giveUpPomo(this, "");
        }
        break;
      case "/new-todo":
        TodoRepository.getInstance().add(new Todo(new String(event.getData(), StandardCharsets.UTF_8), false));
        break;
      default:
        // Returning here skips the change notice below.
        return;
    }
    // Reached after every known path, so open screens reload.
    GlobalContext.notifyPomoChanged();
  }

  /** The running timer (if any) and the durations go back to the asking watch. */
  private void answerSync(String nodeId) {
    GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
    client.connect();
    // The running timer is sent only during a pomo or a rest. The durations below are sent every
    // time.
    if (PomoSettings.isPomoRunning() || PomoSettings.isResting()) {
      Wearable.MessageApi.sendMessage(client, nodeId, "/start/timer",
          PayloadBuilder.build(PomoSettings.getTimerMode(), DateUtils2.toMillis(PomoSettings.getStartTime()),
              PomoSettings.getTimerLabel(), DateUtils2.toMillis(PomoSettings.getFinishTime())));
    }
    Wearable.MessageApi.sendMessage(client, nodeId, "/duration-info", PayloadBuilder.buildDurations(
        PomoSettings.getPomoDuration(), PomoSettings.getBreakDuration(), PomoSettings.getLongBreakDuration()));
    client.disconnect();
  }

  /** The pomo finished on the watch is recorded as the running one, and the break starts. */
  private void savePomo(PayloadBuilder.Payload payload) {
    // The payload's start and finish millis become both ISO strings and local strings for the new
    // pomo.
    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(payload.start);
    Calendar end = Calendar.getInstance();
    end.setTimeInMillis(payload.finish);
    Pomo pomo = new Pomo(payload.text, DateUtils2.fromMillis(payload.start), DateUtils2.fromMillis(payload.finish),
        DateUtils2.toLocalString(start), DateUtils2.toLocalString(end), DateUtils2.now(), DateUtils2.now());
    // While the phone is not idle, the record reuses the running pomo's uuid, so it is the same
    // record by Pomo.equals instead of a new one.
    if (!PomoSettings.isIdle() && PomoSettings.getPomoUuid() != null) {
      pomo.setUuid(PomoSettings.getPomoUuid());
    }
    PomoRepository.getInstance().add(pomo);
    // A saved pomo always moves the phone's timer to a break.
    ActivityHelper.changeStatus(PomoSettings.BREAK, this);
  }
}
