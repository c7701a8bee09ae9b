/*
 * Reads and writes the account fields that the server returns, as strings in the default
 * preferences through AppSettings. Login state means a non-empty token, and sync is on exactly
 * when logged in. Pro, trial eligibility and subscription are all worked out from the stored
 * expiry time and payment type. Logging out removes only the keys in ACCOUNT_KEYS.
 */
package com.dorleto.setting;

import android.text.TextUtils;

import com.common.util.DateUtils2;

import java.text.DateFormat;
import java.util.Date;

/**
 * The signed-in account, as the server last described it. Pro comes only from the server's
 * pro expiry time (setProExpiresTime).
 */
public class AccountSettings {
  private static final String TOKEN = "token";
  private static final String USERNAME = "username";
  private static final String EMAIL = "email";
  private static final String ACCOUNT_ID = "account_id";
  private static final String NAME = "name";
  private static final String REGISTER_TIME = "register_time";
  private static final String PRO_EXPIRES_TIME = "pro_expires_time";
  private static final String PAYMENT_TYPE = "payment_type";
  private static final String PAYMENT_PROVIDER = "payment_provider";
  /**
   * The keys clearAccount removes. previous_account_id and previous_username are not in the list,
   * so they survive a logout.
   */
  private static final String[] ACCOUNT_KEYS = {TOKEN, USERNAME, EMAIL, ACCOUNT_ID, NAME,
      REGISTER_TIME, PRO_EXPIRES_TIME, PAYMENT_TYPE, PAYMENT_PROVIDER};

  private static String get(String key) {
    // Gives null for a key that was never stored.
    return AppSettings.prefs().getString(key, null);
  }

  public static boolean isLoggedIn() { return !TextUtils.isEmpty(getToken()); }

  /** Pro while the server's expiry time is in the future, unless the debug switch forbids it. */
  public static boolean isPro() {
    // The force_no_pro debug flag wins over any expiry. Otherwise the stored expiry, turned into
    // millis, must be later than now.
    return !AppSettings.isForceNoPro() && DateUtils2.toMillis(get(PRO_EXPIRES_TIME)) > System.currentTimeMillis();
  }

  /** A Pro feature opens the upgrade dialog for a signed-in account that is not Pro. */
  public static boolean shouldShowProDialog() { return !isPro() && isLoggedIn(); }

  public static boolean isSyncEnabled() { return isLoggedIn(); }

  /** An account that never had Pro may start a free trial. */
  public static boolean isFreeTrialEligible() { return isLoggedIn() && TextUtils.isEmpty(get(PRO_EXPIRES_TIME)); }

  /**
   * A subscription counts only while Pro is active and the payment type is exactly "subscription".
   */
  public static boolean isSubscribed() { return isPro() && "subscription".equals(get(PAYMENT_TYPE)); }

  public static String getSubscriptionValidText() {
    long expires = DateUtils2.toMillis(get(PRO_EXPIRES_TIME));
    // An expiry of 0 gives an empty text. Otherwise the date is formatted in the device locale's
    // default style.
    return expires == 0 ? "" : DateFormat.getDateInstance().format(new Date(expires));
  }

  /**
   * Joined as plain text, so this relies on the stored backend address ending in a slash, which
   * setBackendUrl ensures.
   */
  public static String getManageSubscriptionUrl() { return AppSettings.getBackendUrl() + "subscription"; }

  /** Signed in through another provider (Google): the account has no username of its own. */
  public static boolean isThirdPartyLogin() { return isLoggedIn() && TextUtils.isEmpty(getUsername()); }

  public static String getToken() { return get(TOKEN); }
  public static void setToken(String token) { AppSettings.put(TOKEN, token); }
  public static String getUsername() { return get(USERNAME); }
  public static void setUsername(String username) { AppSettings.put(USERNAME, username); }
  public static String getEmail() { return get(EMAIL); }
  public static void setEmail(String email) { AppSettings.put(EMAIL, email); }
  public static String getAccountId() { return get(ACCOUNT_ID); }
  public static void setAccountId(String id) { AppSettings.put(ACCOUNT_ID, id); }

  public static String getLoginName() {
    // The username if there is one, otherwise the email.
    return TextUtils.isEmpty(getUsername()) ? getEmail() : getUsername();
  }

  public static void setPreviousAccountId(String id) { AppSettings.put("previous_account_id", id); }
  public static void setPreviousUsername(String name) { AppSettings.put("previous_username", name); }
  public static void setName(String name) { AppSettings.put(NAME, name); }
  public static void setRegisterTime(String time) { AppSettings.put(REGISTER_TIME, time); }
  public static void setProExpiresTime(String time) { AppSettings.put(PRO_EXPIRES_TIME, time); }
  public static void setPaymentType(String type) { AppSettings.put(PAYMENT_TYPE, type); }
  public static void setPaymentProvider(String provider) { AppSettings.put(PAYMENT_PROVIDER, provider); }

  public static void logout() { clearAccount(); }

  public static void clearAccount() {
    android.content.SharedPreferences.Editor editor = AppSettings.prefs().edit();
    for (String key : ACCOUNT_KEYS) {
      editor.remove(key);
    }
    // apply writes in the background. Reads in this process see the removal right away.
    editor.apply();
  }

  /**
   * Inverted, because the stored flag means the intro should still be shown.
   */
  public static void setIntroFinished(boolean finished) { AppSettings.setShowIntro(!finished); }

  /**
   * Goes to AppSettings' package-private setter, which commits synchronously.
   */
  public static void setDatabaseUpgraded(boolean upgraded) { AppSettings.setDatabaseUpgraded(upgraded); }
}
