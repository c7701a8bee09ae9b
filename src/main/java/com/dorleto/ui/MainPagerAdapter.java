/*
 * Creates each page's fragment from its position; FragmentPagerAdapter asks getItem only for a
 * page whose fragment it does not hold yet.
 */
package com.dorleto.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorleto.ui.activities.settings.SettingsFragment;
import com.dorleto.ui.fragments.HistoryFragment;

/**
 * The main screen's four pages: 0 todos, 1 pomo history, 2 statistics, 3 account and settings.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
  public MainPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new TodoListFragment();
      case 1:
        return new HistoryFragment();
      case 2:
        return new StatisticsFragment();
      // Any position other than 0 to 2 gives the settings page.
      default:
        return new SettingsFragment();
    }
  }

  @Override
  public int getCount() {
    // Must match the cases of getItem: a larger count would show extra settings pages.
    return 4;
  }
}
