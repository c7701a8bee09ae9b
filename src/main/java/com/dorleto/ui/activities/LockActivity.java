/*
 * Shows a lock layout that never stays in the back stack: it finishes whenever it stops being
 * visible, and Back leaves the app for the launcher instead of revealing the screen beneath.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorleto.android.R;
import com.dorleto.ui.activities.base.BaseActivity2;

public class LockActivity extends BaseActivity2 {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lock);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Finishing here means any way of leaving, such as pressing Home, discards the screen, so the
    // next launch creates it fresh.
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends the user to the home screen instead of returning to the app
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      // NEW_TASK lets the home launcher start in its own task, separate from the app's.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addCategory(Intent.CATEGORY_HOME);
      startActivity(intent);
      // Finishing right away removes the lock screen now rather than waiting for onStop.
      finish();

      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
