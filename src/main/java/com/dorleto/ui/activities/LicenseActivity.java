/*
 * Displays the bundled open-source license list from an XML resource in a LicenseView, and closes
 * when the toolbar's home button is pressed.
 */
package com.dorleto.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import com.larswerkman.licenseview.LicenseView;
import com.dorleto.android.R;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class LicenseActivity extends BaseActivity2 {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_license);
    ActivityStyler.apply(this);
    LicenseView licenseView = (LicenseView) findViewById(R.id.licenseview);
    try {
      // A missing or malformed licenses resource is swallowed, so the screen still opens rather
      // than crashing.
      licenseView.setLicenses(R.xml.licenses);
    } catch (Resources.NotFoundException | XmlPullParserException | IOException ignored) {
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Home simply finishes this screen, returning to whatever started it instead of navigating
      // to a declared parent.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
