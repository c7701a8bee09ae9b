// Stand-in for Answers (Fabric analytics), written from the app's calls: events go to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
  private static final Answers INSTANCE = new Answers();

  public static Answers getInstance() {
    return INSTANCE;
  }

  /**
   * The event's contents are dropped here.
   */
  public void logShare(ShareEvent event) {
    Log.i("Answers", "share");
  }

  public void logStartCheckout(StartCheckoutEvent event) {
    Log.i("Answers", "startCheckout " + event);
  }
}
