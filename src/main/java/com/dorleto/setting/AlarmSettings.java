/*
 * Reads the alarm and ticking sound choices. The ringtone key has three states: unset, empty and a
 * URI. Only the empty value turns the sound off, and getAlarmUri gives the default notification
 * sound for both unset and empty, so callers check isSoundEnabled first.
 */
package com.dorleto.setting;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dorleto.android.R;

/**
 * Sounds: the alarm at the end of a phase and the ticking while a pomo runs.
 */
public class AlarmSettings {
  /** The chosen ringtone; "" means silent, unset means the default notification sound. */
  public static final String RINGTONE_URI = "ringtone_uri";
  public static final String TICKING = "ticking";
  public static final String ALARM_STREAM = "alarm_stream";

  public static boolean isSoundEnabled() {
    // An unset key counts as enabled. Only an exactly empty string means silent.
    return !"".equals(AppSettings.prefs().getString(RINGTONE_URI, null));
  }

  public static Uri getAlarmUri() {
    String uri = AppSettings.prefs().getString(RINGTONE_URI, null);
    // Both null and "" give the default sound here, so silence has to be checked through
    // isSoundEnabled.
    return TextUtils.isEmpty(uri) ? getSoundUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(uri);
  }

  /** The system's default sound of a RingtoneManager type (2 = notification). */
  public static Uri getSoundUri(int type) {
    return RingtoneManager.getDefaultUri(type);
  }

  public static int getStreamType() {
    // With alarm_stream true the alarm stream is used. It defaults to the notification stream.
    return AppSettings.get(ALARM_STREAM, false) ? AudioManager.STREAM_ALARM : AudioManager.STREAM_NOTIFICATION;
  }

  public static void setRingtoneUri(String uri) { AppSettings.put(RINGTONE_URI, uri); }
  public static boolean isTickingEnabled() { return AppSettings.get(TICKING, false); }
  public static void setTickingEnabled(boolean enabled) { AppSettings.put(TICKING, enabled); }
  public static int getTickingSoundResId() { return R.raw.ticking; }
}
