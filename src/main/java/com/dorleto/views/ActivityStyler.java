/*
 * Applies theme colours to screens. apply sets the window, and setupToolbar and style set the
 * toolbar. The colour getters read AppSettings.isDarkTheme on each call, so a theme change shows
 * on the next call. applyTheme, applyStyle and headerColor are aliases.
 */
package com.dorleto.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;

/**
 * Window, toolbar and colour styling shared by the screens; the dark theme setting picks the colours.
 */
public class ActivityStyler {

  /** Colours the status bar and the window background by the theme; dark preference screens get light text. */
  public static void apply(Activity activity) {
    // DarkPreferences is applied with force true, overriding the theme's own values; views
    // inflated before the call keep the old ones.
    if (AppSettings.isDarkTheme()) {
      activity.getTheme().applyStyle(R.style.DarkPreferences, true);
    }
    activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
        AppSettings.isDarkTheme() ? R.color.dark_background : R.color.primary_dark));
    // The window background takes the pomo colour (breakOrNight false), or the dark background in
    // the dark theme.
    activity.getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor(activity, false)));
  }

  public static void applyTheme(Activity activity) {
    apply(activity);
  }

  /** Makes the layout's R.id.toolbar the action bar, with the up button, and returns it. */
  public static Toolbar setupToolbar(AppCompatActivity activity) {
    // Returns null when the layout has no R.id.toolbar, and nothing else changes then.
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    if (toolbar != null) {
      activity.setSupportActionBar(toolbar);
      if (activity.getSupportActionBar() != null) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      applyToolbarStyle(activity, toolbar, AppSettings.isDarkTheme());
    }
    return toolbar;
  }

  public static Toolbar applyStyle(AppCompatActivity activity) {
    return setupToolbar(activity);
  }

  /** Makes the main screen's toolbar the action bar (its menu and items), without a title. */
  public static void style(Activity activity, Toolbar toolbar) {
    // For an activity that isn't an AppCompatActivity, the toolbar is only coloured, not made the
    // action bar.
    if (activity instanceof AppCompatActivity) {
      ((AppCompatActivity) activity).setSupportActionBar(toolbar);
      ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    applyToolbarStyle(activity, toolbar, AppSettings.isDarkTheme());
  }

  public static void applyToolbarStyle(Activity activity, Toolbar toolbar, boolean whiteText) {
    if (toolbar == null) {
      return;
    }
    // In the dark theme the title and the up icon become white; otherwise they take text_dark.
    int color = ContextCompat.getColor(activity, whiteText ? R.color.white : R.color.text_dark);
    toolbar.setTitleTextColor(color);
    // A toolbar without a navigation icon only gets the title colour.
    if (toolbar.getNavigationIcon() != null) {
      toolbar.getNavigationIcon().setTint(color);
    }
  }

  /** The page background: break colour for a break (or night), pomo colour otherwise; dark in the dark theme. */
  public static int getBackgroundColor(Context context, boolean breakOrNight) {
    if (AppSettings.isDarkTheme()) {
      // The dark theme ignores breakOrNight, so break and pomo pages share one background.
      return ContextCompat.getColor(context, R.color.dark_background);
    }
    return ContextCompat.getColor(context, breakOrNight ? R.color.background_break : R.color.background_pomo);
  }

  /** The theme's own colour for pickers and headers, or -1 when the default look applies. */
  public static int getThemeColor(Context context, boolean breakOrNight) {
    // The light theme gives -1 whatever breakOrNight is.
    return AppSettings.isDarkTheme() ? getBackgroundColor(context, breakOrNight) : -1;
  }

  public static int getHeaderColor(Context context, boolean edu) {
    // edu picks header_edu; otherwise header_pro.
    return ContextCompat.getColor(context, edu ? R.color.header_edu : R.color.header_pro);
  }

  public static int headerColor(Context context, boolean edu) {
    return getHeaderColor(context, edu);
  }
}
