package com.quariren.android.weather4d;

/**
 * Carries s and e so updateInstruments2 runs on whichever thread posts this Runnable.
 */
final class InstrumentUpdateRunnable implements Runnable {
	
	final MainActivity activity;

    private final String s;
    private final int e;
    
    InstrumentUpdateRunnable(MainActivity _activity, String _s, int _e) {
		
		activity = _activity;
		s = _s;
		e = _e;
	}

	@Override
	public final void run() {
		activity.updateInstruments2(s, e);
	}
}
