/*
 * Stores one-time tip flags as booleans through AppSettings and builds TourGuide tours and tooltip
 * popups over views. The create... methods build on each other: createTarget turns string
 * resources into a ToolTip, and createTourGuide adds the overlay and the click technique.
 * showTourGuide or showTutorial then play the tour on a target view. showTip uses a separate
 * tooltip library for a single bubble with an arrow.
 */
package com.dorleto.setting;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.dorleto.android.R;

import it.sephiroth.android.library.tooltip.Tooltip;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * One-time flags of the tips and tooltips, and the factory of the guided tours that show them.
 */
public class SyncFlagSettings {
  /**
   * Any key may be passed; it is stored as true and never cleared here.
   */
  public static void setFlag(String key) { AppSettings.put(key, true); }
  public static boolean isSubmitTipShown() { return AppSettings.get("submit_tip_shown", false); }
  public static void setSubmitTipShown(boolean shown) { AppSettings.put("submit_tip_shown", shown); }
  /**
   * By default the submit tip counts as not shown, and the submit tooltip is shown until it is
   * turned off.
   */
  public static boolean shouldShowSubmitTooltip() { return AppSettings.get("show_submit_tooltip", true); }
  public static void setShowSubmitTooltip(boolean show) { AppSettings.put("show_submit_tooltip", show); }

  public static Overlay defaultOverlay() {
    // A translucent black overlay (alpha 0x99 of 0xFF) with clicks disabled; every tour here
    // starts from it.
    return new Overlay().setBackgroundColor(Color.parseColor("#99000000")).disableClick(true);
  }

  /** A dim overlay with a round hole of the given radius over the target. */
  public static Overlay createFocus(float radius) {
    // The radius is truncated to whole pixels, e.g. 24.9 becomes 24.
    return defaultOverlay().setStyle(Overlay.Style.Circle).setHoleRadius((int) radius);
  }

  public static ToolTip createToolTip(String title, String description, String button,
                                      ToolTip.OnButtonClickListener listener) {
    return new ToolTip().setTitle(title).setDescription(description).setButton(button, listener);
  }

  /** A tooltip from string resources; -1 leaves the title or description out. */
  public static ToolTip createTarget(int titleRes, int descRes, ToolTip.OnButtonClickListener listener) {
    android.content.Context context = com.dorleto.utils.GlobalContext.getContext();
    // A resource of -1 gives null instead of being looked up; the button text is always
    // tutorial_got_it, and the listener is handed to that button.
    return createToolTip(titleRes == -1 ? null : context.getString(titleRes),
        descRes == -1 ? null : context.getString(descRes), context.getString(R.string.tutorial_got_it), listener);
  }

  public static TourGuide createTourGuide(Activity activity, int titleRes, int descRes, boolean shadow,
                                          Overlay overlay, ToolTip.OnButtonClickListener listener) {
    return TourGuide.init(activity).with(TourGuide.Technique.Click).setPointer(null)
        .setToolTip(createTarget(titleRes, descRes, listener).setShadow(shadow)).setOverlay(overlay);
  }

  public static TourGuide showTourGuide(Activity activity, int titleRes, int descRes, View target, boolean shadow,
                                        ToolTip.OnButtonClickListener listener) {
    return createTourGuide(activity, titleRes, descRes, shadow, defaultOverlay(), listener).playOn(target);
  }

  /** A tour over the target; the tooltip sits offset pixels below it. */
  public static TourGuide showTutorial(Activity activity, int titleRes, int descRes, View target, int offset,
                                       ToolTip.OnButtonClickListener listener) {
    // Only the bottom padding changes, and nothing here restores it, so the target keeps the extra
    // space after the tour.
    target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), offset);
    return showTourGuide(activity, titleRes, descRes, target, true, listener);
  }

  public static View getListChild(int position, ListView listView) {
    // getChildAt counts only visible rows: position 12 with row 10 first on screen gives child 2,
    // and a row off screen gives null.
    return listView.getChildAt(position - listView.getFirstVisiblePosition());
  }

  /** A tooltip on the view that closes on a touch. */
  public static void showTip(Activity activity, View view, int textRes) {
    // Nothing is shown for a null view.
    if (view == null) {
      return;
    }
    // The bubble sits under the view and closes on a touch anywhere, consuming that touch.
    Tooltip.make(activity, new Tooltip.Builder(102).anchor(view, Tooltip.Gravity.BOTTOM)
        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, -1L).text(activity.getString(textRes))
        .withArrow(true).withStyleId(R.style.ToolTipLayoutDefaultStyle).build()).show();
  }
}
