/*
 * Hostname verifier limited to a fixed set of server names, plus any host whose name contains
 * google. Listed hosts still go through the platform's default check, and all other hosts are
 * rejected.
 */
package com.quariren.android.weather4d;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustedHostVerifier implements HostnameVerifier {
	/**
	 * The platform's default verifier, captured once when the class loads.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	final MainActivity activity;

	TrustedHostVerifier(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		// The last test is a substring match, so any hostname with that text anywhere in it
		// reaches the default check.
		if (hostname.equalsIgnoreCase("grib.seaforecast.example")
				|| hostname.equalsIgnoreCase("grib2.seaforecast.example")
				|| hostname.equalsIgnoreCase("grib4.seaforecast.example")
				|| hostname.equalsIgnoreCase("api.tiles.mapbox.com")
				|| hostname.equalsIgnoreCase("cdn.geogarage.com")
				|| hostname.equalsIgnoreCase("play.googleapis.com")
				|| hostname.contains("google")) {
			return PLATFORM_VERIFIER.verify(hostname, session);
		}
		return false;
	}
}
