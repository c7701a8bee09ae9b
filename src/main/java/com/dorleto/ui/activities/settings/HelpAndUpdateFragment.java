/*
 * Inflates the help rows and attaches an intent to each link row, so a tap starts that screen. The
 * help centre row builds its intent through WebBrowserActivity.getGoUrlIntent, using its title
 * string. Only the update row has a click listener, which creates an UpdateCheckManager for the
 * activity and calls check(false).
 */
package com.dorleto.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.ui.activities.AboutActivity;
import com.dorleto.ui.activities.FeedbackActivity;
import com.dorleto.ui.activities.TutorialWebViewActivity;
import com.dorleto.ui.activities.WebBrowserActivity;
import com.dorleto.utils.updatechecker.UpdateCheckManager;

/**
 * Help, feedback, the tutorial, the about screen and the update check.
 */
public class HelpAndUpdateFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_help);
    findPreference("help_center").setIntent(WebBrowserActivity.getGoUrlIntent(
        "http://help.website.example/", R.string.core_settings_help_center, getActivity()));
    findPreference("help_feedback").setIntent(new Intent(getContext(), FeedbackActivity.class));
    findPreference("help_tutorial").setIntent(new Intent(getContext(), TutorialWebViewActivity.class));
    findPreference("help_about").setIntent(new Intent(getContext(), AboutActivity.class));
    // Returning true marks the click as handled.
    findPreference("help_check_update").setOnPreferenceClickListener(p -> {
      new UpdateCheckManager(getActivity()).check(false);
      return true;
    });
  }
}
