/*
 * Receives the billing library's purchase-finished callback for the PurchaseLauncher passed to its
 * constructor; the callback body reads neither the result nor the purchase.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.productlibrary.BillingLibrary;
import com.quariren.android.weather4d.productlibrary.BillingPurchase;
import com.quariren.android.weather4d.productlibrary.BillingResult;

final class BillingListener implements BillingLibrary.BillingResultListener
{
  final PurchaseLauncher outer;
  
  BillingListener(PurchaseLauncher parent)
  {
    outer = parent;
  }

  
  @Override
  public final void onPurchaseFinished(BillingResult result, BillingPurchase purchase)
  {

  }
}
