package com.quariren.android.weather4d;

/**
 * Carries text and pane so showInstrumentValues runs on whichever thread posts this Runnable.
 */
final class InstrumentUpdateRunnable implements Runnable {
	
	final MainActivity activity;

    private final String text;
    private final int pane;
    
    InstrumentUpdateRunnable(MainActivity _activity, String _text, int _pane) {
		
		activity = _activity;
		text = _text;
		pane = _pane;
	}

	@Override
	public final void run() {
		activity.showInstrumentValues(text, pane);
	}
}
