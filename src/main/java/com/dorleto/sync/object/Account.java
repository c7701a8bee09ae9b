/*
 * Public fields with snake_case names, read and written directly; the nested PaymentInfo holds
 * only a product id.
 */
package com.dorleto.sync.object;

/**
 * The account part of a login reply.
 */
public class Account {
  public String id;
  public String username;
  public String name;
  public String register_time;
  public PaymentInfo payment_info;

  public static class PaymentInfo {
    public String product_id;
  }
}
