package com.quariren.android.weather4d.productlibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases owned by the account and store listings, both by product id.
 */
public final class Inventory
{
  public final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();
  public final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

  public final BillingPurchase getPurchase(String sku)
  {
    return purchases.get(sku);
  }
}
