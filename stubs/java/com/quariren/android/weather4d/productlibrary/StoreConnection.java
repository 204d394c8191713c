package com.quariren.android.weather4d.productlibrary;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's in-app billing service, which BillingLibrary connects to. The
 * store is not rebuilt here: this answers as a store where nothing has been bought. The
 * connection succeeds, the account owns no purchases, no product has a price, and every purchase
 * ends without one. It launches nothing.
 */
final class StoreConnection
{
  StoreConnection(Context context)
  {
  }

  /** Response code of the connection: 0, connected. */
  final int connect()
  {
    return BillingLibrary.RESPONSE_OK;
  }

  final List<BillingPurchase> getPurchases(String itemType)
  {
    return new ArrayList<BillingPurchase>();
  }

  final Map<String, SkuDetails> getSkuDetails(String itemType, List<String> skus)
  {
    return new HashMap<String, SkuDetails>();
  }

  /** The purchase that the store completed, or null: here always null. */
  final BillingPurchase buy(Activity activity, String sku, String itemType, String payload)
  {
    return null;
  }
}
