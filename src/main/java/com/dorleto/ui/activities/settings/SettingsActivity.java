/*
 * Hosts the main settings fragment in the shared settings layout. The home button and the back key
 * both close the screen through closeSettings, which only calls finish().
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dorleto.android.R;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

public class SettingsActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityStyler.apply(this);

        SettingsFragment settingsFragment = new SettingsFragment();
        this
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_holder, settingsFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeSettings();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        closeSettings();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores an intent delivered to an existing instance, so later getIntent() calls see it
        // and not the intent that first created the activity.
        setIntent(intent);
    }

    private void closeSettings() {
        finish();
    }

}
