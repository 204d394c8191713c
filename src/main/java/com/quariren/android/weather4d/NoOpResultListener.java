/*
 * Billing result callback that ignores every purchase result; it only implements the listener
 * interface and holds the activity.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.productlibrary.BillingPurchase;
import com.quariren.android.weather4d.productlibrary.BillingResult;

final class NoOpResultListener implements com.quariren.android.weather4d.productlibrary.BillingLibrary.BillingResultListener {
  final MainActivity activity;

  NoOpResultListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onPurchaseFinished(BillingResult result,
      BillingPurchase purchase) {
  }
}
