/*
 * Turns each app event into a text line for AnalyticsLogger.logEvent. An argument, when given,
 * follows the event name after a space.
 */
package com.dorleto.utils;

import com.dorleto.utils.log.AnalyticsLogger;

/**
 * Records the app's analytics events in the local event log.
 */
public class AnalyticsTracker {
  public static void trackLogin(String method) {
    // For example, trackLogin("email") logs "login email".
    AnalyticsLogger.logEvent("login " + method);
  }

  public static void trackSignUp(String method) {
    AnalyticsLogger.logEvent("sign_up " + method);
  }

  public static void trackPage() {
    AnalyticsLogger.logEvent("page");
  }

  public static void trackInviteShare(String channel) {
    AnalyticsLogger.logEvent("invite_share " + channel);
  }

  public static void trackPomoSubmitted() {
    AnalyticsLogger.logEvent("pomo_submitted");
  }

  /**
   * This is the same event as trackPomoSubmitted, so calling either one logs "pomo_submitted"
   * once.
   */
  public static void onPomoSubmitted() {
    trackPomoSubmitted();
  }
}
