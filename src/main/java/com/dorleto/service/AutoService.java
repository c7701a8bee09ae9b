/*
 * Runs when a pomo or break ends; the "is_pomo_finished" extra says which. It updates
 * notifications and status through ServiceNotifier and ActivityHelper, then vibrates and plays the
 * alarm sound. If the screen was off, a screen-on receiver waits for the user to wake the device,
 * vibrates, and stops the service 10 s later. If the screen was on, the service stops itself 10 s
 * after the alarm. In infinite mode a finished break goes straight into a new pomo, and onDestroy
 * releases the receiver, vibrator and media player.
 */
package com.dorleto.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.dorleto.setting.AlarmSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ServiceNotifier;
import com.dorleto.utils.log.AnalyticsLogger;
import com.dorleto.views.PopupHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

// 番茄时间结束及10s后背景震动、铃声等
public class AutoService extends Service {
    /**
     * Captured in onStartCommand, this decides whether to wait for screen-on or to stop after 10
     * s.
     */
    private boolean screenOn = true;
    private boolean pomoFinished = true;

    /**
     * Registered only when the screen was off. It handles the first screen-on event, unregisters
     * itself, and schedules stopSelf 10 s later.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                AnalyticsLogger.logEvent("Screen on");
                // Vibrates on wake only when vibration is enabled and the "vibrate on screen on"
                // option is also set.
                if (AppSettings.isVibrateEnabled() && AppSettings.isVibrateOnScreenOn()) {
                    vibrator = PopupHelper.vibrate(context);
                }
                // Unregistering inside onReceive stops later screen-on events from vibrating
                // again; onDestroy tries again and tolerates a receiver that is already
                // unregistered.
                try {
                    if (screenOnReceiver != null) {
                        unregisterReceiver(screenOnReceiver);
                    }
                } catch (IllegalArgumentException ignored) {
                    // Receiver not registered
                }
                new Handler().postDelayed(
                    () -> stopService(),
                    TimeUnit.SECONDS.toMillis(10L)
                );
            }
        }

        void stopService() {
            stopSelf();
        }
    };

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A missing extra is treated as a finished pomo.
        pomoFinished = intent.getBooleanExtra("is_pomo_finished", true);
        logStatus();
        // 1. 确定屏幕是否点亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive is the API 21+ call for this check, and older devices fall back to
        // isScreenOn.
        if (Build.VERSION.SDK_INT >= 21) {
            screenOn = pm.isInteractive();
        } else {
            screenOn = pm.isScreenOn();
        }

        // 2. 注册ACTION_SCREEN_ON的Receiver
        if (!screenOn) {
            IntentFilter mScreenOnFilter = new IntentFilter();
            mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenOnReceiver, mScreenOnFilter);
        }

        // The ongoing notification is cancelled before the finished or break notice is posted.
        ServiceNotifier.cancel();
        // 3. StopService & UpdateNotification
        boolean stopActivity = false;
        if (pomoFinished) {
            ServiceNotifier.notifyPomoFinished(this);
            ActivityHelper.finishPomo(this);
        } else {
            // In infinite mode the break ends into a new pomo and any break or lock activity is
            // closed. stopActivity then blocks the screen-on vibration in startAlarm, so it does
            // not add to the break vibration chosen here.
            if (AppSettings.isInfiniteMode()) {
                ServiceHelper.stopPomoService(this);
                ActivityHelper.changeStatus(PomoSettings.POMO, this);
                if (GlobalContext.getBreakActivity() != null) {
                    GlobalContext.getBreakActivity().finish();
                }
                if (GlobalContext.getLockActivity() != null) {
                    GlobalContext.getLockActivity().finish();
                }

                stopActivity = true;
                if (AppSettings.isVibrateEnabled()) {
                    if (AppSettings.isRepeatVibrate()) {
                        vibrator = PopupHelper.vibrateRepeatedly(this);
                    } else {
                        vibrator = PopupHelper.vibrateForBreak(this);
                    }
                }
                // This 10 s stop is posted whatever the screen state, and startAlarm may post
                // another one when the screen is on.
                new Handler().postDelayed(() -> stopSelf(),
                    TimeUnit.SECONDS.toMillis(10L));
            } else {
                ServiceNotifier.notifyBreakFinished(this);
                ActivityHelper.finishPomo(this);
            }
        }
        GlobalContext.notifyPomoChanged();

        // 4. 响铃
        startAlarm(stopActivity);
        // START_REDELIVER_INTENT
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may never have been registered (the screen was on) or may already have
        // unregistered itself, so IllegalArgumentException is expected and ignored.
        try {
            if (screenOnReceiver != null) {
                unregisterReceiver(screenOnReceiver);
            }
        } catch (IllegalArgumentException ignored) {
            // Receiver not registered
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * How the vibration choice works out: with the screen on, vibration enabled and a normal
     * finish, it vibrates now. With the screen off and "vibrate on screen on" set, it leaves
     * vibration to the screen-on receiver. With the screen off and that option cleared, it
     * vibrates now.
     */
    private void startAlarm(boolean stopActivity) {
        // 1. 震动
        if ((screenOn && AppSettings.isVibrateEnabled() && !stopActivity)
            || (AppSettings.isVibrateEnabled() && !AppSettings.isVibrateOnScreenOn())
            ) {
            vibrator = PopupHelper.vibrate(this);
        }

        // 2. 响铃
        if (AlarmSettings.isSoundEnabled()) {
            // Any player left from an earlier start command is released before a new one is
            // created, so only one sound plays at a time.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            // The stream type comes from AlarmSettings, so the stream's volume controls the alarm
            // and the sound plays once without looping.
            mediaPlayer.setAudioStreamType(AlarmSettings.getStreamType());
            mediaPlayer.setLooping(false);

            try {
                mediaPlayer.setDataSource(getApplicationContext(), AlarmSettings.getAlarmUri());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException | RuntimeException ignored) {
                // a missing or unreadable sound leaves the alarm silent
            }
        }

        // 3. 10秒后停止
        if (screenOn) {
            // When the screen was off, no stop is posted here; the screen-on receiver schedules it
            // instead, so the service stays alive until the device wakes.
            Handler stopSelfHandler = new Handler();
            stopSelfHandler.postDelayed(
                () -> stopSelf(),
                TimeUnit.SECONDS.toMillis(10L)
            );
        }
    }

    /**
     * Logs which of the three end cases happened, for example "AutoS, Break infinite finished".
     */
    private void logStatus() {
        String result = "AutoS, ";
        if (pomoFinished) {
            result += "Pomo finished";
        } else {
            result += AppSettings.isInfiniteMode() ? "Break infinite finished" : "Break finished";
        }
        AnalyticsLogger.logEvent(result);
    }
}
