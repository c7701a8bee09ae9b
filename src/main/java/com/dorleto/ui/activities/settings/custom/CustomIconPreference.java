/*
 * A plain preference that adds icon handling from its XML attributes: the constructor builds an
 * IconPreferenceHelper from attrs, and each bind passes the view holder to that helper.
 */
package com.dorleto.ui.activities.settings.custom;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.dorleto.ui.activities.settings.custom.icon.IconPreferenceHelper;

/**
 * 对 Preference 增加 icon 的模块
 */

public class CustomIconPreference extends Preference {

  private IconPreferenceHelper iconDelegate;

  public CustomIconPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initIcon(attrs);
  }

  private void initIcon(AttributeSet attrs) {
    iconDelegate = IconPreferenceHelper.create(this, attrs);
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    // Runs after super, so the helper works on views the base bind has already filled; binding is
    // skipped when no delegate exists.
    if (iconDelegate != null) {
      iconDelegate.bind(holder);
    }
  }
}
