/*
 * Handles the buttons of a purchase confirmation dialog. The positive button starts the billing
 * helper's purchase flow for the fixed product id, together with a ProductSelectionListener that
 * carries this listener's zone, view, cache and failure flags forward. The flow also receives a
 * DeviceIdentifier.md5 value of the owner's account.
 */
package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.view.View;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    final GribDownloader owner;
    private final Zone zone;
    private final View view;
    private final boolean useCache;
    private final boolean failed;

    PurchaseConfirmListener(GribDownloader ownerRef, Zone zoneRef, View viewRef, boolean useCacheRef, boolean failedRef) {
        this.owner = ownerRef;
        this.zone = zoneRef;
        this.view = viewRef;
        this.useCache = useCacheRef;
        this.failed = failedRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only the positive button acts; every other button does nothing.
            case DialogInterface.BUTTON_POSITIVE:
                // Without a billing helper, the positive button quietly does nothing.
                if (MainActivity.billingHelper != null) {
                    ProductSelectionListener listener = new ProductSelectionListener(this, this.zone, this.view,
                            this.useCache, this.failed);
                    // Stays "DEBUG" if reading or hashing the account throws; the stack trace is
                    // printed and the flow still launches with this value.
                    String accountHash = "DEBUG";
                    try {
                        accountHash = DeviceIdentifier.md5(this.owner.getGoogleAccount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.billingHelper.launchPurchaseFlow(owner.activity, "com.quariren.android.weather4d.sub.base.1year", listener, accountHash);
                }
                break;
        }
    }
}
