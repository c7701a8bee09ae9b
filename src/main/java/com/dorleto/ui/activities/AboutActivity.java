/*
 * Shows the about screen: the app label with its version, a store link, web pages opened through
 * WebBrowserActivity, the license screen and a share action. ButterKnife binds the two text views
 * and the @OnClick handlers, while the store link is wired by hand in onCreate. Tapping the logo
 * five times in one visible session opens a test screen and turns on debug mode, because onStart
 * clears clickCount each time the screen comes back.
 */
package com.dorleto.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.updatechecker.UpdateCheckManager;
import com.dorleto.views.ActivityStyler;

/**
 * About screen showing the app name and version and links out. It implements
 * UpdateCheckManager.Callback, which calls back into dismissDialog.
 */
public class AboutActivity extends BaseActivity2 implements UpdateCheckManager.Callback {
    /**
     * Created in onCreate and closed only through dismissDialog, the UpdateCheckManager.Callback
     * method.
     */
    private MaterialDialog dialog;
    @BindView(R.id.about_title)
    TextView titleTv;
    @BindView(R.id.about_rate_us)
    TextView rateTv;
    private int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout; titleTv and rateTv are null before it.
        ButterKnife.bind(this);

        dialog = ActivityHelper.createDialog(this);
        titleTv.setText(getAppName() + " " + GlobalContext.getVersionName());
        rateTv.setOnClickListener(this::goMarketPage);

        // When rating is hidden, the rate row and two dividers are set to GONE, so they take no
        // space in the layout.
        if (GlobalContext.isRateHidden()) {
            FrameLayout rateDivider = (FrameLayout) findViewById(R.id.rate_us_divider);
            FrameLayout updateDivider = (FrameLayout) findViewById(R.id.check_update_divider);
            rateDivider.setVisibility(View.GONE);
            updateDivider.setVisibility(View.GONE);
            rateTv.setVisibility(View.GONE);
        }

        ActivityStyler.setupToolbar(this);
    }

    void goMarketPage(View v) {
        // The market: URI needs an installed app that handles it; without one startActivity throws
        // ActivityNotFoundException, which is shown as a short toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.dorleto"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the market link.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick
    void goWebsitePage() {
        Intent intent = WebBrowserActivity.getGoUrlIntent("https://website.example/", R.string.core_common_website, this);
        startActivity(intent);
    }

    @OnClick
    void goPrivacyPage() {
        Intent intent =
                WebBrowserActivity.getGoUrlIntent(
                        "https://website.example/" + "privacy", R.string.core_common_privacy, this);
        startActivity(intent);
    }

    @OnClick
    void goLicensePage() {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
    }

    @OnClick
    void onClickLogo() {
        // The count only grows until onStart resets it, so the fifth tap and every tap after it
        // open TestActivity; debug mode is set and the toast shown only when debug mode is still
        // off.
        clickCount++;
        if (clickCount >= 5) {
            startActivity(new Intent(this, TestActivity.class));
            if (!AppSettings.isDebugMode()) {
                Toast.makeText(this, "Debug Mode Enabled", Toast.LENGTH_LONG).show();
                AppSettings.setDebugMode(true);
            }
        }
    }

    @OnClick
    void goTranslationPage() {
        Intent intent = WebBrowserActivity.getGoUrlIntent("http://help.website.example/article/translate",
                R.string.core_common_translation, AboutActivity.this);
        startActivity(intent);
    }


    /**
     * Closes the dialog created in onCreate when the update check calls back.
     */
    @Override
    public void dismissDialog() {
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item is passed to the superclass and its answer
        // returned.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share:
                // Sends the share text as plain text through the system chooser, titled with the
                // share-to string.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.core_settings_dorleto_share_content));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.android_common_share_to)));
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the logo tap count each time the screen becomes visible, so taps from an earlier
        // visit do not count toward the five.
        clickCount = 0;
    }

    /**
     * Uses the label resource when labelRes is set; 0 means the label was given as a literal, so
     * nonLocalizedLabel is read instead.
     */
    private String getAppName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

}
