/*
 * Gives the Google Play offer suffixes and builds price labels through a PriceCalculator for the
 * same region.
 */
package com.dorleto.utils.pay;

/**
 * The Google Play subscriptions: the id suffix of the standard and education products, and the
 * label of each price.
 */
public class ProductIds {
  private final PriceCalculator prices;

  public ProductIds(boolean china) {
    prices = new PriceCalculator(china);
  }

  public String monthlyId(boolean edu) {
    return edu ? "edu" : "standard";
  }

  public String yearlyId(boolean edu) {
    return edu ? "edu" : "standard";
  }

  public String priceLabel(boolean monthly, boolean edu) {
    // A monthly label prices 1 month and a yearly one 12 months, e.g. 12 × 2.99 = "$35.88" for a
    // standard year in USD.
    return prices.formatPrice(monthly ? 1 : 12, edu);
  }
}
