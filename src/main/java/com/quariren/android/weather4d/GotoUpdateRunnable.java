/*
 * Carries one goto event from GotoListener to the handler thread, where run sets the map view's
 * route from the event's start and destination coordinates.
 */
package com.quariren.android.weather4d;

import net.sf.marineapi.provider.event.GotoEvent;

/**
 * Update route end on main thread
 */
final class GotoUpdateRunnable implements Runnable {

    /**
     * Parent
     */
    final GotoListener listener;
    private final GotoEvent ge;

    /**
     * Constructor
     *
     * @param listener
     * @param ge
     */
    GotoUpdateRunnable(GotoListener listener, GotoEvent ge) {
        super();
        this.listener = listener;
        this.ge = ge;
    }

    @Override
    public final void run() {

        // The map view is a static field that may be null. In that case the update is skipped and
        // not retried.
        if (MainActivity.gribView != null) {
            MainActivity.gribView.setRoute(ge.getFrom().getLatitude(), ge.getFrom().getLongitude(),
                    ge.getGoTo().getLatitude(), ge.getGoTo().getLongitude());
        }
    }
}
