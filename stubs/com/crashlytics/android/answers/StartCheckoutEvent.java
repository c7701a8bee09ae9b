// Stand-in for Answers' StartCheckoutEvent, written from the app's calls.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Extends no event type here, unlike Answers, where it is a PredefinedEvent.
 */
public class StartCheckoutEvent {
  private BigDecimal totalPrice;
  private Currency currency;
  private int itemCount;

  public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
    this.totalPrice = totalPrice;
    return this;
  }

  public StartCheckoutEvent putCurrency(Currency currency) {
    this.currency = currency;
    return this;
  }

  public StartCheckoutEvent putItemCount(int itemCount) {
    this.itemCount = itemCount;
    return this;
  }

  @Override
  public String toString() {
    return "totalPrice=" + totalPrice + " currency=" + currency + " itemCount=" + itemCount;
  }
}
