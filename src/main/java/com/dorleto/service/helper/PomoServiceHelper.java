/*
 * Takes a snapshot of timer, alarm and app settings when constructed, and carries it to
 * PomoService in an intent through Parceler, so the service works from fixed values rather than
 * live settings. Ticking and app blocking are enabled only if they are switched on in settings and
 * the timer is running.
 */
package com.dorleto.service.helper;

import com.common.util.DateUtils2;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

/**
 * Fields are package-private so PomoServiceHelper$$Parcelable can read and write them directly.
 */
@Parcel
public class PomoServiceHelper {

  boolean shouldWakeLock;

  boolean shouldPlayTick;

  boolean shouldBlockApps;

  boolean isEnableLockScreen;

  boolean isPomoRunning;

  long finishTimeInMillis;

  int tickingSoundResId;

  List<String> blockAppList;

  boolean isShowCountdownNoti;

  boolean isEnableAndroidWear;

  boolean isLastMinEnabled;

  public PomoServiceHelper() {
    // Whether a wake lock is needed depends only on the timer mode.
    shouldWakeLock = ServiceHelper.shouldAcquireWakeLock(PomoSettings.getTimerMode());
    shouldPlayTick = AlarmSettings.isTickingEnabled() && PomoSettings.isRunning();
    shouldBlockApps = AppSettings.isBlockAppsEnabled() && PomoSettings.isRunning();
    isEnableLockScreen = AppSettings.isLockScreenEnabled();
    isPomoRunning = PomoSettings.isRunning();
    // Stored as epoch millis; PomoService subtracts the current time from it to get the countdown
    // length.
    finishTimeInMillis = DateUtils2.toMillis(PomoSettings.getFinishTime());
    tickingSoundResId = AlarmSettings.getTickingSoundResId();
    // Copied into a new ArrayList so later edits to the settings list do not change this snapshot.
    blockAppList = new ArrayList<>(AppSettings.getBlockAppList());
    isShowCountdownNoti = PomoSettings.isCountdownNotiEnabled();
    isEnableAndroidWear = AppSettings.isAndroidWearEnabled();
    isLastMinEnabled = PomoSettings.isLastMinEnabled();
  }

  public boolean isEnableAndroidWear() {
    return isEnableAndroidWear;
  }

  public boolean isShouldWakeLock() {
    return shouldWakeLock;
  }

  public boolean isShouldPlayTick() {
    return shouldPlayTick;
  }

  public boolean isShouldBlockApps() {
    return shouldBlockApps;
  }

  public boolean isEnableLockScreen() {
    return isEnableLockScreen;
  }

  public boolean isPomoRunning() {
    return isPomoRunning;
  }

  public boolean isShowCountdownNoti() {
    return isShowCountdownNoti;
  }

  public long getFinishTimeInMillis() {
    return finishTimeInMillis;
  }

  public int getTickingSoundResId() {
    return tickingSoundResId;
  }

  public List<String> getBlockAppList() {
    return blockAppList;
  }

  public boolean isLastMinEnabled() {
    return isLastMinEnabled;
  }
}
