/*
 * Hosts the sound settings fragment and receives the result of a ringtone picker, saving the
 * chosen ringtone URI in AlarmSettings as a string.
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.dorleto.android.R;
import com.dorleto.setting.AlarmSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

public class SoundsSettingActivity extends BaseActivity2 {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityStyler.apply(this);

        this
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_holder, new SoundsSettingFragment())
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 with non-null data is handled here; any other request, or a null
        // data intent, goes to the superclass, which can pass it on to fragments.
        if (requestCode == 123 && data != null) {
            // The picker returns its choice in EXTRA_RINGTONE_PICKED_URI; when that extra is null,
            // an empty string is stored, replacing any earlier choice.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                AlarmSettings.setRingtoneUri(uri.toString());
            } else {
                AlarmSettings.setRingtoneUri("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


}
