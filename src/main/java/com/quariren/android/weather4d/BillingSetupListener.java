/*
 * Waits for billing setup to finish and, only when the result reports success, asks MainActivity
 * to query existing purchases; a failed setup returns without querying.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.productlibrary.BillingLibrary;
import com.quariren.android.weather4d.productlibrary.BillingResult;

final class BillingSetupListener implements BillingLibrary.SetupFinishedListener
{
  final MainActivity activity;
  
  BillingSetupListener(MainActivity mainActivity)
  {
    activity = mainActivity;
  }
  
  @Override
  public final void onSetupFinished(BillingResult result)
  {
    if (!result.isSuccess())
    {
      String message = "In-app Billing setup failed: " + result;
      return;
    }
    activity.queryPurchases();
  }
}
