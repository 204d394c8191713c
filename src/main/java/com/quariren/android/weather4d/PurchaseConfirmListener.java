package com.quariren.android.weather4d;

import android.content.DialogInterface;
import android.view.View;

/**
 * Starts the subscription purchase when the confirm dialog's positive button is pressed.
 */
final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    final GribDownloader owner;
    private final Zone zone;
    private final View view;
    private final boolean showProgress;
    private final boolean forceRefresh;

    PurchaseConfirmListener(GribDownloader ownerRef, Zone zoneRef, View viewRef, boolean showProgressRef, boolean forceRefreshRef) {
        this.owner = ownerRef;
        this.zone = zoneRef;
        this.view = viewRef;
        this.showProgress = showProgressRef;
        this.forceRefresh = forceRefreshRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE; every other button does nothing.
            case -1:
                // With no billing helper the confirmation has no effect.
                if (MainActivity.billingHelper != null) {
                    ProductSelectionListener listener = new ProductSelectionListener(this, this.zone, this.view,
                            this.showProgress, this.forceRefresh);
                    // If hashing the account throws, the purchase still goes ahead with "DEBUG" in
                    // place of the hash.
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
