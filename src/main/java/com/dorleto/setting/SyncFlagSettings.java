package com.dorleto.setting;

/**
 * One-time flags of the tips and tooltips.
 */
public class SyncFlagSettings {
  public static void setFlag(String key) { AppSettings.put(key, true); }
  public static boolean isSubmitTipShown() { return AppSettings.get("submit_tip_shown", false); }
  public static void setSubmitTipShown(boolean shown) { AppSettings.put("submit_tip_shown", shown); }
  public static boolean shouldShowSubmitTooltip() { return AppSettings.get("show_submit_tooltip", true); }
  public static void setShowSubmitTooltip(boolean show) { AppSettings.put("show_submit_tooltip", show); }
}
