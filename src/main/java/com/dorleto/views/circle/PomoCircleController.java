/*
 * Maps the state in PomoSettings to what CircleView shows. update reads the state and redraws;
 * while a pomo or break runs, tick redraws every second through a main-thread handler until the
 * state changes. start, startWithDuration and playDemo first change the stored state through
 * ActivityHelper. release stops the ticks and the demo when the screen goes away.
 */
package com.dorleto.views.circle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.common.util.DateUtils2;
import com.dorleto.setting.PomoSettings;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.views.CircleView;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Drives the timer screen's CircleView from PomoSettings: a play glyph when idle, the countdown
 * and its arc while a pomo or break runs, a check mark at time up. Taps start a pomo when idle and
 * open the submit screen at time up.
 */
public class PomoCircleController {
  /**
   * Centre modes passed to CircleView.setCenterMode.
   */
  private static final int MODE_PLAY = 0, MODE_TEXT = 1, MODE_CHECK = 2;
  private final CircleView circleView;
  private final Activity activity;
  private final PomoCircleCallback callback;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * A single Runnable instance, so removeCallbacks finds what postDelayed queued.
   */
  private final Runnable ticker = this::tick;
  private ValueAnimator demo;
  /**
   * -1 matches no state, so the first update always reports to the callback.
   */
  private int shownState = -1;

  public interface PomoCircleCallback {
    void onIdle();

    void onRunning(boolean isPomo);

    void showSubmitPomo();

    void onGiveUpAvailable();

    void onQuickStart();
  }

  public PomoCircleController(CircleView circleView, Activity activity, PomoCircleCallback callback) {
    this.circleView = circleView;
    this.activity = activity;
    this.callback = callback;
    circleView.setCircleListener(this::onCircleClick);
  }

  /**
   * Taps do nothing while a pomo or break runs.
   */
  void onCircleClick() {
    int state = PomoSettings.getState();
    if (state == PomoSettings.TIME_UP) {
      callback.showSubmitPomo();
    } else if (state == PomoSettings.IDLE) {
      callback.onQuickStart();
    }
  }

  /**
   * Shows the stored state and keeps the countdown ticking while a phase runs. The callback hears
   * of a state only when it differs from the one shown before.
   */
  public void update() {
    // Drops a queued tick, so two tick chains never run at once.
    handler.removeCallbacks(ticker);
    boolean changed = shownState != PomoSettings.getState();
    shownState = PomoSettings.getState();
    if (shownState == PomoSettings.POMO || shownState == PomoSettings.BREAK) {
      circleView.setMainColor(shownState == PomoSettings.POMO);
      circleView.setCenterMode(MODE_TEXT);
      if (changed) {
        callback.onRunning(shownState == PomoSettings.POMO);
      }
      // Draws right away; tick then queues the next one.
      tick();
    } else if (shownState == PomoSettings.TIME_UP) {
      circleView.setMainColor(true);
      circleView.setCenterMode(MODE_CHECK);
      // Time up shows a full arc with no text; the idle branch below shows an empty arc.
      circleView.setProgressAndText(1, null);
      if (changed) {
        callback.onGiveUpAvailable();
      }
    } else {
      circleView.setMainColor(true);
      circleView.setCenterMode(MODE_PLAY);
      circleView.setProgressAndText(0, null);
      if (changed) {
        callback.onIdle();
      }
    }
  }

  private void tick() {
    long start = DateUtils2.toMillis(PomoSettings.getStartTime());
    long end = DateUtils2.toMillis(PomoSettings.getFinishTime());
    // Progress is the elapsed share: a 25-minute phase with 10 minutes left gives 1 -
    // 600000/1500000 = 0.6.
    long left = end - System.currentTimeMillis();
    if (left <= 0) {
      circleView.setProgressAndText(1, DimensionUtils.formatCountdown(0));
      // the end alarm moves the state on; show it once it has
      if (PomoSettings.getState() != shownState) {
        // update queues its own tick if the new state still runs, so the return avoids a second
        // post.
        update();
        return;
      }
    } else {
      // Math.max avoids a division by zero when start equals end.
      circleView.setProgressAndText(1f - left / (float) Math.max(1, end - start),
          DimensionUtils.formatCountdown(left));
    }
    // While time is up but the state hasn't moved yet, the zero countdown is redrawn each second
    // until it moves.
    handler.postDelayed(ticker, 1000);
  }

  public void start() {
    ActivityHelper.changeStatus(PomoSettings.POMO, activity);
    update();
  }

  public void startWithDuration(int minutes) {
    long now = System.currentTimeMillis();
    // Starts now with a fresh uuid: 25 minutes ends 1500000 ms later.
    ActivityHelper.changeStatus(PomoSettings.POMO, now, now + TimeUnit.MINUTES.toMillis(minutes),
        UUID.randomUUID().toString(), activity);
    update();
  }

  /**
   * Leaves the stored state alone and only redraws it.
   */
  public void stop() {
    update();
  }

  public void release() {
    // Clears every queued tick of this controller's handler.
    handler.removeCallbacksAndMessages(null);
    if (demo != null) {
      // Listeners are removed first, because cancel also ends the animation and would otherwise
      // run onDone.
      demo.removeAllListeners();
      demo.cancel();
    }
  }

  /** The tutorial's demo: a pomo starts and its arc fills in three seconds, then onDone runs. */
  public void playDemo(Runnable onDone) {
    ActivityHelper.changeStatus(PomoSettings.POMO, activity);
    // Keeps the real countdown from drawing over the demo.
    handler.removeCallbacks(ticker);
    circleView.setMainColor(true);
    circleView.setCenterMode(MODE_TEXT);
    // The countdown text runs from the full pomo length to zero: with 25 minutes, halfway shows
    // 12.5 minutes left.
    long length = TimeUnit.MINUTES.toMillis(PomoSettings.getPomoDuration());
    demo = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
    demo.addUpdateListener(animation -> {
      float p = (float) animation.getAnimatedValue();
      circleView.setProgressAndText(p, DimensionUtils.formatCountdown((long) (length * (1 - p))));
    });
    demo.addListener(new android.animation.AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(android.animation.Animator animation) {
        circleView.setCenterMode(MODE_CHECK);
        onDone.run();
      }
    });
    demo.start();
  }
}
