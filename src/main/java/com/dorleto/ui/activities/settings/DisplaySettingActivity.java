/*
 * Hosts the display settings fragment. When the user leaves through the home button or the back
 * key, it checks whether the display option changed since the screen opened. If it did, a local
 * broadcast asks MainActivity to finish itself, and after a 500 ms delay a fresh MainActivity is
 * started and this screen finishes; otherwise the screen simply finishes.
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

public class DisplaySettingActivity extends BaseActivity2 {

    /**
     * Snapshot of AppSettings.isDisplayOptionEnabled() taken in onCreate; finishWithRestart
     * compares against it, so toggling the option twice back to its start value counts as no
     * change.
     */
    private boolean originalValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityStyler.apply(this);
        originalValue = AppSettings.isDisplayOptionEnabled();
        this
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_holder, new DisplaySettingFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithRestart();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithRestart();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // When the setting changed, the running MainActivity is closed and started again
    private void finishWithRestart() {
        if (originalValue != AppSettings.isDisplayOptionEnabled()) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.dorleto.ui.activities.MainActivity.filter_finish_self"));
            // The delay gives the broadcast time to close the old MainActivity before goToMain
            // starts the new one.
            new Handler().postDelayed(this::goToMain, 500);
        } else {
            finish();
        }
    }

    /**
     * Starts MainActivity with a plain intent and closes this screen; in this file it runs only
     * from the delayed post in finishWithRestart.
     */
    void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


}
