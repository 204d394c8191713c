package com.quariren.android.weather4d;

/**
 * Mutable holder for a single timestamp that starts at 0.
 */
public final class TimestampHolder {
	public long timestamp = 0;

	public TimestampHolder() {
	}

	// The byte argument is not used; this constructor only resets the value.
	public TimestampHolder(byte ignored) {
		timestamp = 0L;
	}
}
