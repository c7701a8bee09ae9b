/*
 * Chooses one of two region codes from the SIM country and falls back to the default locale's
 * country. init caches the result for isInternational, which reports international until init has
 * run; isInChina works the code out again on each call.
 */
package com.dorleto.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Tells whether the user is in China (payment providers, prices, sharing) or international.
 */
public class RegionUtils {
  public static final int REGION_INTERNATIONAL = 1;
  public static final int REGION_CHINA = 2;
  private static int regionCode = REGION_INTERNATIONAL;

  public static void init() {
    regionCode = getRegionCode(GlobalContext.getContext());
  }

  public static boolean isInternational() {
    // Any code other than REGION_CHINA counts as international.
    return regionCode != REGION_CHINA;
  }

  public static boolean isInChina(Context context) {
    return getRegionCode(context) == REGION_CHINA;
  }

  /** China by the SIM or network country, else by the locale's country. */
  public static int getRegionCode(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Without a telephony service the country is empty, which also falls back to the locale.
    String country = tm == null ? "" : tm.getSimCountryIso();
    if (country == null || country.isEmpty()) {
      country = Locale.getDefault().getCountry();
    }
    // The match ignores case, so "CN" from the locale and "cn" from the SIM both count.
    return "cn".equalsIgnoreCase(country) ? REGION_CHINA : REGION_INTERNATIONAL;
  }
}
