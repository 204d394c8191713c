/*
 * Billing callback that holds the arguments of a pending download. After a successful purchase of
 * the one-year base subscription, it records the purchase on the activity and starts that
 * download.
 */
package com.quariren.android.weather4d;

import android.view.View;

import com.quariren.android.weather4d.productlibrary.BillingLibrary;
import com.quariren.android.weather4d.productlibrary.BillingPurchase;
import com.quariren.android.weather4d.productlibrary.BillingResult;

final class ProductSelectionListener
        implements BillingLibrary.BillingResultListener
{

    final PurchaseConfirmListener holder;
    private final Zone zone;
    private final View view;
    private final boolean useCache;
    private final boolean failed;

    /**
     * The zone, view and both flags are kept only to be passed unchanged to startDownload once
     * billing reports back.
     */
    ProductSelectionListener(PurchaseConfirmListener confirmListener, Zone zone, View view, boolean useCache, boolean failed)
    {
        holder = confirmListener;
        this.zone = zone;
        this.view = view;
        this.useCache = useCache;
        this.failed = failed;
    }

    @Override
    public final void onPurchaseFinished(BillingResult billingresult, BillingPurchase billingpurchase)
    {
        // Failed results, and purchases of any other product id, do nothing, so no download
        // starts.
        if (!billingresult.isFailure() && billingpurchase.productId.equals("com.quariren.android.weather4d.sub.base.1year"))
        {
            holder.owner.activity.billingListener = billingpurchase;
            holder.owner.startDownload(zone, view, useCache, failed);
        }
    }
}
