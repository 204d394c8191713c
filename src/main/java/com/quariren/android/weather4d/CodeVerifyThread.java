/*
 * Checks an entered code in the background. The code is URL-encoded into a GET request. A 200
 * response with at least two lines stores those lines as a settings key and value and saves
 * settings. If an expiry date can then be formatted, it refreshes the subscription label. Any
 * exception ends the thread quietly.
 */
package com.quariren.android.weather4d;

import android.graphics.Color;
import android.widget.EditText;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class CodeVerifyThread extends Thread {
	final CodeSubmitListener owner;
	private final EditText text;

	CodeVerifyThread(CodeSubmitListener codeSubmitListener,
			EditText input) {
		this.owner = codeSubmitListener;
		this.text = input;
	}

	@Override
	public final void run() {
		try {
			// Encoding as UTF-8 keeps spaces and symbols in the code from breaking the query
			// string.
			URL url = new URL("https://grib2.seaforecast.example/GribServ?GetCode="
					+ URLEncoder.encode(text.getText().toString(), "UTF-8"));
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// Requests an uncompressed body so the lines are read as plain text.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
            int responseCode = urlConnection.getResponseCode();
			BufferedReader r = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String l1 = r.readLine();
			String l2 = r.readLine();
			if (responseCode == 200 && l1 != null && l2 != null) {
				// Both lines keep a trailing newline when stored as key and value.
				GlobalSettingsActivity.putValue(l1 + "\n", l2 + "\n");
				GlobalSettingsActivity.save(owner.owner.owner.activity);
				// The label changes only when the stored data yields an expiry date for the yearly
				// subscription.
				String expires = owner.owner.owner.activity.formatSettingDate("com.quariren.android.weather4d.sub.base.1year");
				if(expires != null){
					owner.owner.owner.activity.subscriptionText.setText(owner.owner.owner.activity.getResources().getString(R.string.expires) + " " + expires);
					owner.owner.owner.activity.subscriptionText.setTextColor(Color.GREEN);
				}
			}
			r.close();
		} catch (Exception e) {
			try {
				e.toString();
			} catch (Exception ex) {
			}
		}
	}
}
