/*
 * Makes the toolbar's home (up) item behave exactly like the back key by routing it to
 * onBackPressed, and leaves every other menu item to the default handling.
 */
package com.dorleto.ui.activities.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: an AppCompatActivity whose toolbar up button closes the screen.
 */
public class BaseActivity2 extends AppCompatActivity {
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      // Returning true tells the framework the item was handled, so it is not passed on.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
