/*
 * Starts the subscription purchase for one product when its button is clicked, passing an MD5 of
 * the account key as payload and a BillingListener for the result.
 */
package com.quariren.android.weather4d;

import android.view.View;

/**
 * Buy button of a chart subscription row: starts the purchase flow for its product.
 */
final class PurchaseLauncher implements View.OnClickListener
{
  final MapsSubscriptionActivity activity;
  private final String sku;

  PurchaseLauncher(MapsSubscriptionActivity mapsSubscriptionActivity, String sku)
  {
    activity = mapsSubscriptionActivity;
    this.sku = sku;
  }

  public final void onClick(View view)
  {
    // Stays "DEBUG" when reading or hashing the account key throws; the exception is dropped and
    // the purchase still starts.
    String payload = "DEBUG";
    try
    {
      payload = DeviceIdentifier.md5(activity.getAccountKey());
    }
    catch (Exception e)
    {
    }
    // Without a billing helper the click does nothing.
    if (MainActivity.billingHelper != null)
      MainActivity.billingHelper.launchPurchaseFlow(activity, sku, new BillingListener(this), payload);
  }
}
