/*
 * Runs the foreground service that accompanies a timer session. onStartCommand unwraps a
 * PomoServiceHelper snapshot from the intent, registers a screen on/off receiver and calls
 * startPomoForeground, which switches on each feature the snapshot enables: wake lock,
 * notification countdown, ticking sound, a repeating app-blocking check, lock screen, wear sync
 * and a call-state listener. ScreenReceiver pauses the countdown and app blocking while the screen
 * is off and restarts them when it comes back on. Each resource is kept in a field so onDestroy
 * can cancel or release it. helper must be set before any start method runs, because they all read
 * its flags.
 */
package com.dorleto.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.common.util.DateUtils2;
import com.common.util.PayloadBuilder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dorleto.service.helper.PomoServiceHelper;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.LockActivity;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ServiceNotifier;
import com.dorleto.utils.TickPlayer;
import com.dorleto.widget.WidgetUpdater;

import org.parceler.Parcels;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PomoService extends Service implements GoogleApiClient.ConnectionCallbacks {

  /**
   * Created only when the helper asks for a wake lock and null otherwise, which acquireWakeLock
   * and releaseWakeLock both check.
   */
  private PowerManager.WakeLock wakeLock;

  /**
   * Non-null only while a notification countdown runs; cancelCountdown resets it to null so a
   * restart never leaves two timers ticking.
   */
  private CountDownTimer countdownTimer;

  private TickPlayer tickPlayer;

  /**
   * Replaced on each start and nulled on stop, so stopBlockingApps followed by startBlockingApps
   * leaves only one scheduled Timer.
   */
  private Timer blockAppTimer;

  /**
   * Kept in a field so onDestroy can pass the same instance with LISTEN_NONE.
   */
  private PhoneStateListener phoneStateListener;

  private GoogleApiClient wearApiClient;

  private ScreenReceiver screenReceiver;

  private PomoServiceHelper helper;

  /**
   * Returning null means the service can only be started, never bound.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Parcelable parcelable = intent.getParcelableExtra("pomo_service_helper");

    if (parcelable == null) {
      // A missing helper is fatal, since every later step reads its flags.
      throw new RuntimeException("PomoService need POMO_SERVICE_HELPER in intent!");
    }

    helper = Parcels.unwrap(parcelable);
    // Screen on/off broadcasts drive pausing and resuming of the countdown and app blocking
    // through ScreenReceiver.
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    screenReceiver = new ScreenReceiver();
    registerReceiver(screenReceiver, filter);

    startPomoForeground();

    // If the process is killed, the system restarts the service with the same intent, so the
    // helper extra is present again.
    return Service.START_REDELIVER_INTENT;
  }

  @Override
  public void onDestroy() {
    // Tear-down mirrors startPomoForeground, releasing each resource only if it was set up.
    releaseWakeLock();

    if (blockAppTimer != null) blockAppTimer.cancel();
    if (screenReceiver != null) unregisterReceiver(screenReceiver);
    // clear countdown
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }

    stopTickSound();

    WidgetUpdater.reset();
    ServiceNotifier.cancel();
    if (wearApiClient != null) wearApiClient.disconnect();

    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (manager != null) {
      // LISTEN_NONE stops call-state callbacks for the listener registered in startPomoForeground.
      manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    // true also removes the foreground notification.
    stopForeground(true);
  }

  @Override
  public void onConnected(Bundle bundle) {
    // The node lookup blocks on await, so the sync runs off the main thread in WearSyncTask.
    syncWearNodes();
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  private void startPomoForeground() {
    if (helper.isShouldWakeLock()) {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // A partial wake lock keeps the CPU running while the screen may turn off.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dorleto");
      acquireWakeLock();
    }

    ServiceNotifier.init();
    // The first notification carries no countdown text; startCountdown fills it in on each tick.
    startForeground(ServiceNotifier.ID_FOREGROUND, ServiceNotifier.build(null, helper.isPomoRunning()));

    // start notification countdown
    startCountdown();

    if (helper.isShouldPlayTick()) {
      startTickSound();
    }

    if (helper.isShouldBlockApps()) {
      startBlockingApps();
    }

    if (helper.isEnableLockScreen()) {
      ServiceHelper.enableLockScreen(getBaseContext());
    }

    if (helper.isEnableAndroidWear()) {
      wearApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
          .addConnectionCallbacks(this)
          .build();
      wearApiClient.connect();
    }

    // Ticking is silenced while a call rings and restarted when the phone goes idle, but only if
    // the helper enabled ticking; the off-hook state changes nothing.
    phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
          stopTickSound();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
          if (helper.isShouldPlayTick()) {
            startTickSound();
          }
        }
        super.onCallStateChanged(state, incomingNumber);
      }
    };

    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
  }

  private void syncWearNodes() {
    new WearSyncTask().execute();
  }

  private void sendStartMessage(String id) {
    // Timer mode, start and finish times in millis and the label are read from PomoSettings at
    // send time, not from the helper snapshot.
    Wearable.MessageApi.sendMessage(wearApiClient, id,
        "/start/timer",
        PayloadBuilder.build(PomoSettings.getTimerMode(),
            DateUtils2.toMillis(PomoSettings.getStartTime()),
            PomoSettings.getTimerLabel(),
            DateUtils2.toMillis(PomoSettings.getFinishTime())))
        .setResultCallback(sendMessageResult -> {
          // a failed send is ignored
          if (!sendMessageResult.getStatus().isSuccess()) {
          }
        });
  }

  private void cancelCountdown() {
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }

  private void startCountdown() {
    // Cancelling first keeps a single timer alive when the screen turns back on.
    cancelCountdown();
    // The widget is refreshed even when the countdown notification is off.
    WidgetUpdater.update(this);
    if (helper.isShowCountdownNoti()) {
      long now = System.currentTimeMillis();
      // Remaining time is measured from now, so a restart resumes at the right value: finish at
      // 10:25:00 and now at 10:00:30 gives 24 min 30 s. A finish time already passed gives zero or
      // less, and the timer finishes without ticking.
      long millisInFuture = helper.getFinishTimeInMillis() - now;
      countdownTimer = new CountDownTimer(millisInFuture, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Each tick, about once a second, rewrites the notification text with the time left.
          ServiceNotifier.update(DimensionUtils.formatMillis(millisUntilFinished), helper.isPomoRunning());
        }

        @Override
        public void onFinish() { }
      }.start();
    }
  }

  private void acquireWakeLock() {
    if (wakeLock != null) wakeLock.acquire();
  }

  private void releaseWakeLock() {
    // The isHeld check avoids releasing a lock that is not held, which would throw.
    if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
  }

  private void startTickSound() {
    // Releasing any current player first prevents two overlapping tick sounds.
    stopTickSound();
    tickPlayer = TickPlayer.create(getApplicationContext(), helper.getTickingSoundResId());
  }

  private void stopTickSound() {
    if (tickPlayer != null) {
      tickPlayer.release();
      tickPlayer = null;
    }
  }

  /**
   * Stops the countdown and app polling while the screen is off; on screen on, both restart, the
   * polling only if the helper enables blocking.
   */
  private class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        cancelCountdown();
        stopBlockingApps();
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        startCountdown();
        if (helper.isShouldBlockApps()) {
          startBlockingApps();
        }
      }
    }
  }

  private void startBlockingApps() {
    stopBlockingApps();
    final List<String> blockList = helper.getBlockAppList();
    blockAppTimer = new Timer();
    // Runs at once and then every 900 ms; each run finds the foreground package or packages and
    // opens LockActivity if any is on the block list.
    blockAppTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        String topPackageName = "";
        // Usage stats are used when available and the app has usage access; otherwise
        // ActivityManager is queried.
        if (DimensionUtils.isUsageStatsAvailable() && GlobalContext.hasUsageAccess(
            PomoService.this)) {
          topPackageName = getForegroundPackage();
          if (blockList.contains(topPackageName)) {
            Intent lockIntent = new Intent(getBaseContext(), LockActivity.class);
            // A new-task flag is needed to start an activity from a service context.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockIntent);
          }
        } else {
          ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
          String[] pkgNames;
          // From API 21 the set of foreground processes is read; on older versions, the top task.
          if (Build.VERSION.SDK_INT > 20) {
            pkgNames = getForegroundProcessPackages(am);
          } else {
            pkgNames = getTopPackages(am);
          }
          if (pkgNames != null) {
            for (String pkgName : pkgNames) {
              if (pkgName != null) {
                if (blockList.contains(pkgName)) {
                  Intent lockIntent = new Intent(getBaseContext(), LockActivity.class);
                  lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(lockIntent);
                }
              }
            }
          }
        }
      }
    }, 0L, 900L);
  }

  private void stopBlockingApps() {
    if (blockAppTimer != null) {
      blockAppTimer.cancel();
      blockAppTimer = null;
    }
  }

  private String[] getTopPackages(ActivityManager am) {
    // Asks for one task and wraps its top activity's package in a one-element array.
    return new String[] {
        am.getRunningTasks(1).get(0).topActivity.getPackageName()
    };
  }

  // packages of all processes running with foreground importance
  private String[] getForegroundProcessPackages(ActivityManager am) {
    // A set merges packages shared by several foreground processes, so each appears once.
    Set<String> processes = new HashSet<String>();
    for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        processes.addAll(Arrays.asList(appProcess.pkgList));
      }
    }
    return processes.toArray(new String[processes.size()]);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private String getForegroundPackage() {
    String currentApp = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      UsageStatsManager usm =
          (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
      long time = System.currentTimeMillis();
      // Queries events from the last 100 seconds (1000 * 100 ms); the package counts as foreground
      // only if the newest event is a move to foreground, otherwise the empty string is returned.
      UsageEvents usageEvents = usm.queryEvents(time - 1000 * 100, time);
      UsageEvents.Event event = new UsageEvents.Event();
      while (usageEvents.hasNextEvent()) {
        // getNextEvent refills the same Event object, so after the loop it holds the newest event.
        usageEvents.getNextEvent(event);
      }
      if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
        currentApp = event.getPackageName();
      }
    }
    return currentApp;
  }

  private class WearSyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      // One start message per connected node id.
      for (String id : getWearNodeIds()) {
        sendStartMessage(id);
      }

      return null;
    }
  }

  private Collection<String> getWearNodeIds() {
    // A set drops any duplicate node ids.
    HashSet<String> results = new HashSet<String>();
    // await blocks until the node list arrives, which is why this runs only inside WearSyncTask.
    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(wearApiClient).await();

    for (Node node : nodes.getNodes())
      results.add(node.getId());

    return results;
  }
}
