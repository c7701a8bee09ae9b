/*
 * Starts InitRemindService on the first run call in a process; every later call returns at once.
 */
package com.dorleto.utils.startup;

import android.app.Activity;
import android.content.Intent;

import com.dorleto.service.InitRemindService;

/**
 * One-time start-up work of the main screen: once a process, the todo reminders are armed again.
 */
public class StartupHelper {
  /**
   * Static, so it lasts as long as the process; a new process starts with it false.
   */
  private static boolean done;

  public static void run(Activity activity) {
    if (done) {
      return;
    }
    // Set before the service starts, so a second call made meanwhile returns early.
    done = true;
    activity.startService(new Intent(activity, InitRemindService.class));
  }
}
