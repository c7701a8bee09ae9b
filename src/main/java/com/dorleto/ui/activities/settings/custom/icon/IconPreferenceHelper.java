/*
 * Lets a preference keep its android:icon but draws it tinted with the theme's colorAccent. create
 * reads the icon id once from the XML attributes. bind then tints and shows it each time the row's
 * view is bound.
 */
package com.dorleto.ui.activities.settings.custom.icon;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorleto.android.R;
import com.dorleto.utils.DimensionUtils;

/**
 * Shows a preference's android:icon in the theme's accent colour, so the row icons follow the
 * light or dark theme.
 */
public class IconPreferenceHelper {
  private final Preference preference;
  private final int iconRes;

  private IconPreferenceHelper(Preference preference, int iconRes) {
    this.preference = preference;
    this.iconRes = iconRes;
  }

  /** Null when the preference names no icon. */
  public static IconPreferenceHelper create(Preference preference, AttributeSet attrs) {
    // The raw android namespace attribute gives the icon's resource id. The value 0 means no icon
    // was given, and no attrs at all is treated the same way.
    int iconRes = attrs == null ? 0
        : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", 0);
    return iconRes == 0 ? null : new IconPreferenceHelper(preference, iconRes);
  }

  public void bind(PreferenceViewHolder holder) {
    ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
    if (iconView == null) {
      return;
    }
    // mutate() gives this row its own copy of the drawable state. Without it, the tint could also
    // colour the same icon wherever else it is used. wrap() lets DrawableCompat apply the tint on
    // older platforms.
    Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(preference.getContext(), iconRes).mutate());
    DrawableCompat.setTint(icon, DimensionUtils.getAttrColor(preference.getContext(), R.attr.colorAccent));
    iconView.setImageDrawable(icon);
    // The icon view is made visible here, so it also shows on a row whose layout hid it.
    iconView.setVisibility(View.VISIBLE);
  }
}
