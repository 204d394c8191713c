package com.quariren.android.weather4d.productlibrary;

/**
 * A purchase owned by the account, as the store reports it. purchaseState is 0 purchased,
 * 1 canceled, 2 refunded.
 */
public final class BillingPurchase
{
  public String productId;
  public String orderId;
  public String purchaseToken;
  public String info;
  public int purchaseState;
  public long purchaseTime;
  public int status;
}
