package com.quariren.android.weather4d;

/**
 * Mutable holder for a byte count that starts at 0.
 */
public final class ByteCounter {
	public long count = 0;

	public ByteCounter() {
	}

	// The byte argument is not used; this constructor only resets the value.
	public ByteCounter(byte ignored) {
		count = 0L;
	}
}
