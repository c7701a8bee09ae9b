/*
 * Shows the countdown of the current pomodoro or break as a circle and minutes:seconds text,
 * driven by the finish time and duration stored in Prefs. A launch carrying start-time extras
 * first writes the new state through Notifications.syncState and shows the notification. While
 * interactive, a one-second CountDownTimer is rebuilt from Prefs on every resume and on leaving
 * ambient mode. In ambient mode the timer is stopped and updateDisplay redraws from values
 * captured on entering ambient. Taps toggle the text between visible and hidden.
 */
package com.dorleto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.wearable.activity.WearableActivity;

import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.Notifications;
import com.dorleto.utils.PomodoroNotifier;
import com.dorleto.utils.Prefs;
import com.dorleto.utils.ScreenMetrics;
import com.dorleto.view.CircleView2;

public class SingleRunningActivity extends WearableActivity implements
        CircleView2.TapListener{

    private CircleView2 circleView2;
    private long finishTimeInMilliseconds;
    private long remainSeconds;
    private int duration;
    /**
     * Cancelled when the screen pauses and before each restart, so two timers never update the
     * view at once and none outlives the screen.
     */
    private CountDownTimer countDownTimer;
    private boolean isTextShow = true;

    /**
     * dur is the remaining time in whole minutes; the timer runs one second longer than
     * remainSeconds and ticks every 1000 ms.
     */
    private void setCountDown(final long remainSeconds, final int duration) {
        final long dur = remainSeconds / 60;
        countDownTimer = new CountDownTimer(remainSeconds * 1000 + 1000, 1000) {

            int minutes;
            int seconds;
            String paddedSeconds;
            float mySweep;
            // Degrees per second of the full duration: a 25-minute duration gives 360 / 1500 =
            // 0.24.
            float sweepDivision = (float) 360 / (float) (duration * 60);

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125400 ms left gives minutes 2 and seconds (125400 - 120000) / 1000
                // = 5, shown as "2:05".
                minutes = (int) (millisUntilFinished / 60000);
                seconds = (int) ((millisUntilFinished - (minutes * 60000)) / 1000);
                // Padded to two digits: 5 becomes "05".
                paddedSeconds = String.valueOf(seconds);
                if (seconds < 10) {
                    paddedSeconds = "0" + paddedSeconds;
                }
                try {
                    // dur / duration is long division. With 1500 s left of 25 minutes, dur is 25
                    // and the quotient 1, so the sweep is 360 - 0.24 * secondsLeft, rising from
                    // about 0 toward 360 as time runs out. A duration of 0 makes the division
                    // throw, and the sweep falls back to 0.
                    mySweep = 360 * (dur / duration) - sweepDivision
                            * (millisUntilFinished / 1000);
                } catch (ArithmeticException e) {
                    mySweep = 0;
                }
                circleView2.setMySweep(mySweep);
                circleView2
                        .setMyText(String.valueOf(minutes) + ":" + paddedSeconds);
                circleView2.postInvalidate();
            }

            @Override
            public void onFinish() {
                // Only the notification is dismissed here; nothing in this class changes screen or
                // stored state at the end.
                PomodoroNotifier.dismissNotification();
            }

        }.start();
    }

    private void restartCount() {
        // Remaining seconds are recomputed from the stored finish time each time, so a pause or an
        // ambient period never shifts the end; the duration is looked up for the current state.
        long remains = (Prefs.getFinishTime() - System.currentTimeMillis()) / 1000;
        setCountDown(remains, Prefs.getDuration(Prefs.getState()));
    }

    @Override
    public void onTap() {
        isTextShow = !isTextShow;
        circleView2.setTextAlpha(isTextShow? 255:0);
    }

    @Override
    public void onEnterAmbient(Bundle bundle) {
        super.onEnterAmbient(bundle);

        if(countDownTimer != null)
            countDownTimer.cancel();
        // The finish time, remaining seconds and duration are captured in fields, so updateDisplay
        // and onUpdateAmbient can redraw without a running timer.
        finishTimeInMilliseconds = Prefs.getFinishTime();
        remainSeconds = ((finishTimeInMilliseconds - System.currentTimeMillis())/1000);
        duration = Prefs.getDuration(Prefs.getState());
        updateDisplay();
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        updateDisplay();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        circleView2.setCirColor(Prefs.getCircleColor());
        restartCount();
    }

    /**
     * Uses the same sweep formula as the ticking timer, with the captured remainSeconds, and shows
     * whole minutes only. For example, 45000 ms left gives minutes 0 and the text "< 1min".
     */
    public void updateDisplay(){
        final long dur = remainSeconds / 60;
        float sweepDivision = (float) 360 / (float) (duration * 60);
        long remainMillis = finishTimeInMilliseconds - System.currentTimeMillis();
        int minutes = (int)(remainMillis / (60 * 1000));
        float sweep = 0;
        try {
            sweep = (dur / duration * 360) - (sweepDivision * (remainMillis/1000));
        } catch (ArithmeticException e) {
            sweep = 0;
        }
        circleView2.setMySweep(sweep);
        if (minutes == 0) {
            circleView2.setMyText("< 1min");
        } else {
            circleView2.setMyText(
                    String.valueOf(minutes) + " min");
        }
        circleView2.postInvalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAmbientEnabled();
        Intent intent = getIntent();
        // The defaults of 0 and true are never passed on, because the block below runs only when
        // the start-time extra is present.
        long startTime = intent.getLongExtra("start_time_in_millis",0);
        long finishTime = intent.getLongExtra("finish_time_in_millis",0);
        boolean isPomoRunning = intent.getBooleanExtra("is_pomo_running",true);
        // Only a launch carrying a start time rewrites the stored state: 1 for a pomo, 2 for a
        // break. Launches without extras use whatever is already in Prefs.
        if(intent.hasExtra("start_time_in_millis")){
            Notifications.syncState(isPomoRunning? 1 : 2,
                    startTime,finishTime,SingleRunningActivity.this);
            PomodoroNotifier.showNotification(SingleRunningActivity.this);
        }
        circleView2 = new CircleView2(this,
                ScreenMetrics.getScreenHeight(SingleRunningActivity.this),
                ScreenMetrics.getScreenWidth(SingleRunningActivity.this) / 2,
                ScreenMetrics.getScreenHeight(SingleRunningActivity.this)
                        / 2 + ScreenMetrics.getVerticalOffset() / 2, ScreenMetrics
                .getRadius(SingleRunningActivity.this), Prefs.getDefaultColor(), 0.0f,
                this, CircleView2.Mode.MODE_ONE);
        setContentView(circleView2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GlobalContext refers to this screen only between onResume and onPause.
        GlobalContext.setSingleRunningActivity(null);
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalContext.setSingleRunningActivity(this);
        if(countDownTimer!= null)
            countDownTimer.cancel();
        circleView2.setCirColor(Prefs.getCircleColor());
        restartCount();
    }

}
