/*
 * Wraps a StoreConnection in three calls that report through listeners: startSetup connects and
 * records whether it worked, and queryInventory and launchPurchaseFlow answer with response 3
 * until it has. Each call does its store work on the calling thread, builds a BillingResult, then
 * posts the listener call to a Handler on the main looper, so the listener runs after the call
 * returns, never inside it.
 */
package com.quariren.android.weather4d.productlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The app's billing helper: sets up the store connection, queries the owned subscriptions with
 * their listings, and runs the purchase flow. Every result reaches its listener on the main
 * thread.
 */
public final class BillingLibrary
{
  public interface SetupFinishedListener
  {
    void onSetupFinished(BillingResult result);
  }

  public interface QueryFinishedListener
  {
    void onQueryFinished(BillingResult result, Inventory inventory);
  }

  public interface BillingResultListener
  {
    void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
  }

  /**
   * Store response codes: 0 OK, 1 user canceled, 3 billing unavailable, 6 error;
   * BillingResult.isSuccess tests only 0.
   */
  static final int RESPONSE_OK = 0;
  static final int RESPONSE_USER_CANCELED = 1;
  static final int RESPONSE_BILLING_UNAVAILABLE = 3;
  static final int RESPONSE_ERROR = 6;
  static final String ITEM_TYPE_SUBS = "subs";

  private final StoreConnection store;
  /**
   * Bound to the main looper, so listeners run on the UI thread whichever thread calls in.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set only by startSetup; a later failed setup clears it again.
   */
  private boolean setupDone = false;

  public BillingLibrary(Context context)
  {
    store = new StoreConnection(context.getApplicationContext());
  }

  public final void startSetup(final SetupFinishedListener listener)
  {
    int response = store.connect();
    // Any response but 0 leaves setup undone, e.g. 3 gives the message "Billing service
    // unavailable".
    setupDone = response == RESPONSE_OK;
    final BillingResult result = new BillingResult(response, setupDone ? "Setup successful" : "Billing service unavailable");
    handler.post(new Runnable()
    {
      public final void run()
      {
        listener.onSetupFinished(result);
      }
    });
  }

  /**
   * Reads the owned subscriptions and, when querySkuDetails is set, the listings of the given
   * products.
   */
  public final void queryInventory(boolean querySkuDetails, List<String> skus, final QueryFinishedListener listener)
  {
    // An empty inventory is still delivered when setup is not done.
    final Inventory inventory = new Inventory();
    final BillingResult result;
    if (!setupDone)
    {
      result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing is not set up");
    }
    else
    {
      // Keyed by productId, so a later purchase with the same id replaces an earlier one.
      for (BillingPurchase purchase : store.getPurchases(ITEM_TYPE_SUBS))
        inventory.purchases.put(purchase.productId, purchase);
      // Listings are fetched only when asked for with a non-null list; otherwise skuMap stays
      // empty.
      if (querySkuDetails && skus != null)
        inventory.skuMap.putAll(store.getSkuDetails(ITEM_TYPE_SUBS, skus));
      result = new BillingResult(RESPONSE_OK, "Inventory refresh successful");
    }
    handler.post(new Runnable()
    {
      public final void run()
      {
        listener.onQueryFinished(result, inventory);
      }
    });
  }

  /**
   * Buys a subscription. The listener gets a success only with the purchase of that product.
   */
  public final void launchPurchaseFlow(Activity activity, String sku, final BillingResultListener listener, String payload)
  {
    BillingPurchase purchase = null;
    final BillingResult result;
    if (!setupDone)
    {
      result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing is not set up");
    }
    else
    {
      purchase = store.buy(activity, sku, ITEM_TYPE_SUBS, payload);
      // A null purchase is reported as user canceled, response 1.
      if (purchase == null)
        result = new BillingResult(RESPONSE_USER_CANCELED, "No purchase made");
      else if (!sku.equals(purchase.productId))
      {
        // A purchase of a product other than sku is dropped, so the listener gets null with
        // response 6.
        purchase = null;
        result = new BillingResult(RESPONSE_ERROR, "Purchase of another product");
      }
      else
        result = new BillingResult(RESPONSE_OK, "Purchase successful");
    }
    // Final copy of purchase so the posted Runnable can capture it.
    final BillingPurchase finished = purchase;
    handler.post(new Runnable()
    {
      public final void run()
      {
        listener.onPurchaseFinished(result, finished);
      }
    });
  }
}
