/*
 * After the billing inventory query succeeds, updates every subscription row of
 * MapsSubscriptionActivity. A subscription with a purchase in state 0 gets expiryTime set to
 * purchase time plus one year and is marked active if that is still ahead; an encrypted expiry one
 * month later is saved under an encrypted sku key, which MapsPopup.isSubscriptionActive reads
 * back. Prices come from the inventory's sku details, then the adapter is notified. A failed query
 * changes nothing.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.productlibrary.BillingLibrary;
import com.quariren.android.weather4d.productlibrary.BillingPurchase;
import com.quariren.android.weather4d.productlibrary.BillingResult;
import com.quariren.android.weather4d.productlibrary.Inventory;
import com.quariren.android.weather4d.productlibrary.SkuDetails;
import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.Calendar;
import java.util.Date;

final class PurchaseQueryListener implements BillingLibrary.QueryFinishedListener
{
  final MapsSubscriptionActivity activity;
  
  PurchaseQueryListener(MapsSubscriptionActivity mapsSubscriptionActivity)
  {
    activity = mapsSubscriptionActivity;
  }

  @Override
  public final void onQueryFinished(BillingResult result, Inventory inventory)
  {
    if (result.isSuccess())
    {
		String accountKey;
		try
	    {
	       // The same derivation as MapsPopup, so both sides encrypt with the same key.
	       accountKey = DeviceIdentifier.md5("W4D:"+ activity.getAccountKey());
	    }
	    catch (Exception e)
	    {
	      // If deriving the account key throws, this fixed fallback key is used for writing
	      // instead.
	      accountKey = "DEBUG";
	    }
      for (MapsSubscriptionActivity.Subscription item: activity.subscriptions)
      {
        BillingPurchase purchase = inventory.getPurchase(item.sku);
        // A null purchase means the sku is not owned; only state 0 counts as purchased.
        boolean purchased = purchase != null && purchase.purchaseState == 0;
        if (purchased)
        {
          long date = purchase.purchaseTime;
          Date itemDate = new Date(date);
          Calendar myCal = Calendar.getInstance();
          myCal.setTime(itemDate);
          myCal.add(Calendar.YEAR, 1);
          Calendar currentTime = Calendar.getInstance();
          item.expiryTime = myCal.getTimeInMillis();
          // active is only ever set true here; an item past its expiry keeps whatever active value
          // it already had.
          if (currentTime.before(myCal))
            item.active = true;
          // Store the encrypted expiry date of this map subscription
          try
          {
            String skuName = activity.cipher.encrypt(accountKey, item.sku);
            Date itemDate2 = new Date(purchase.purchaseTime);
            Calendar myCal2 = Calendar.getInstance();
            myCal2.setTime(itemDate2);
            myCal2.add(Calendar.YEAR, 1);
            // The stored expiry runs one month past expiryTime: a purchase in month M of year Y
            // shows expiry in month M of Y+1, but MapsPopup offers the source until month M+1 of
            // Y+1.
            myCal2.add(Calendar.MONTH, 1);
            Long expirationDate = myCal2.getTimeInMillis();
            GlobalSettingsActivity.putValue(skuName, activity.cipher.encrypt(accountKey, expirationDate.toString()));
          }
        
          catch (Exception e)
          {
            
          }
        }
          // Runs once per subscription in the loop, purchased or not, after any putValue for that
          // item.
          GlobalSettingsActivity.save(activity);

        String sku = item.sku;
        SkuDetails lm = inventory.skuMap.get(sku);
        // Without sku details the item keeps its previous price.
        if (lm != null)
          item.price = lm.price;
      }
      activity.adapter.notifyDataSetChanged();
    }
  }
}
