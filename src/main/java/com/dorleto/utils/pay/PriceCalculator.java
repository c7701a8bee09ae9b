/*
 * Turns a month count and the education flag into the price of the app's own payments, using fixed
 * monthly rates: CNY when built for China, USD otherwise. getPriceText multiplies and formats the
 * total, and formatPrice puts that total into a per-month or per-months label.
 */
package com.dorleto.utils.pay;

import com.dorleto.android.R;
import com.dorleto.utils.prefs.ResourceStrings;

import java.util.Locale;

/**
 * Pro prices of the app's own payments (Alipay and WeChat Pay in CNY, PayPal in USD): a monthly
 * price, standard or education, times the months bought.
 */
public class PriceCalculator {
  private static final double CNY_MONTHLY = 12, CNY_MONTHLY_EDU = 6;
  private static final double USD_MONTHLY = 2.99, USD_MONTHLY_EDU = 1.49;
  /**
   * Fixed at construction; it picks both the rate and the currency sign.
   */
  private final boolean china;

  public PriceCalculator(boolean china) {
    this.china = china;
  }

  public double getCnyPrice(boolean edu) {
    return edu ? CNY_MONTHLY_EDU : CNY_MONTHLY;
  }

  public double getUsdPrice(boolean edu) {
    return edu ? USD_MONTHLY_EDU : USD_MONTHLY;
  }

  /** The total for the months, in the currency of the payment, e.g. "$8.97". */
  public String getPriceText(int months, boolean edu) {
    // 12 months at the education rate in China give 12 × 6 = 72, shown as "¥72.00"; Locale.US
    // keeps the decimal point a dot on every device.
    double total = months * (china ? getCnyPrice(edu) : getUsdPrice(edu));
    return String.format(Locale.US, china ? "¥%.2f" : "$%.2f", total);
  }

  /** A button label: the total and the period, e.g. "$2.99 / month". */
  public String formatPrice(int months, boolean edu) {
    // One month takes the singular label; any other count, 0 included, takes the plural one, which
    // gets the count as its second argument.
    return String.format(ResourceStrings.getString(months == 1 ? R.string.pro_price_per_month
        : R.string.pro_price_per_months), getPriceText(months, edu), months);
  }
}
