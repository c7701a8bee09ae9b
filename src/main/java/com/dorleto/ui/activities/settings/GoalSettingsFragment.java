/*
 * Inflates the goal rows and gives the day, week and month seek bars the same setup through goal,
 * each with its own GoalPreferenceKeys setter.
 */
package com.dorleto.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorleto.android.R;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.setting.SeekBarPreference;

import rx.functions.Action1;

/**
 * Pomo goals per day, week and month.
 */
public class GoalSettingsFragment extends PreferenceFragmentCompat {
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.pref_goal);
    goal(GoalPreferenceKeys.GOAL_DAY, GoalPreferenceKeys::setDayGoal);
    goal(GoalPreferenceKeys.GOAL_WEEK, GoalPreferenceKeys::setWeekGoal);
    goal(GoalPreferenceKeys.GOAL_MONTH, GoalPreferenceKeys::setMonthGoal);
  }

  private void goal(String key, Action1<Integer> setter) {
    SeekBarPreference pref = (SeekBarPreference) findPreference(key);
    pref.setShowUnits(true);
    pref.setFragmentManager(getFragmentManager());
    // Through the facade, so the change time is synced with the goal; binding the row sets the
    // stored value again, which is no change.
    pref.setOnPreferenceChangeListener((p, value) -> {
      // The listener runs before the new value is saved, so the stored int is still the old one,
      // with -1 as the default when the key is absent. Example: with 8 stored, picking 8 skips the
      // setter, while picking 10 calls it with 10. The value must be an Integer for the cast
      // below.
      if (!value.equals(p.getSharedPreferences().getInt(key, -1))) {
        setter.call((Integer) value);
      }
      // Returning true lets the preference save the value in either case.
      return true;
    });
  }
}
