/*
 * Starts the yearly subscription purchase, tagged with an MD5 of the account email. When the
 * billing listener reports status 0, it opens the app's store page instead, with a fallback from
 * the market scheme to a web address.
 */
package com.quariren.android.weather4d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class PurchaseClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final com.quariren.android.weather4d.productlibrary.BillingLibrary.BillingResultListener callback;

	PurchaseClickListener(
			MainActivity main_activity,
			com.quariren.android.weather4d.productlibrary.BillingLibrary.BillingResultListener resultListener) {
		this.activity = main_activity;
		this.callback = resultListener;
	}

	@Override
	public final void onClick(View view) {
		// This value remains the tag if hashing the account email throws.
		String md5 = "DEBUG";
		try {
			md5 = DeviceIdentifier.md5(this.activity.getAccountEmail());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (activity.billingListener != null) {
			// Status 0 sends the user to the store listing rather than starting a purchase flow.
			if (activity.billingListener.status == 0) {
				try {
					this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri
							.parse("market://details?id=com.quariren.android.weather4d")));
				} catch (ActivityNotFoundException e) {
					// Used when no app handles the market scheme.
					this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri
							.parse("http://play.google.com/store/apps/details?id=com.quariren.android.weather4d")));
				}
			} else {
				MainActivity.billingHelper.launchPurchaseFlow(this.activity,
						"com.quariren.android.weather4d.sub.base.1year",
						this.callback, md5);
			}
		} else if (MainActivity.billingHelper != null) {
			MainActivity.billingHelper.launchPurchaseFlow(this.activity,
					"com.quariren.android.weather4d.sub.base.1year", this.callback, md5);
		}
	}
}
