/*
 * Opens the product web page in a browser. It picks the French page when the device language is
 * French and the English page otherwise.
 */
package com.quariren.android.weather4d;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

final class WebsiteClickListener implements View.OnClickListener {
	final MainActivity activity;

	WebsiteClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String url;
		// Only the language code is compared, so a regional variant such as fr-CA also gets the
		// French page.
		if (Locale.getDefault().getLanguage().contentEquals("fr")) {
			url = "http://www.seaforecast.example/androman";
		} else {
			url = "http://www.seaforecast.example/en/androman";
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
}
