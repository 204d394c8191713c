package com.quariren.android.weather4d;

import net.sf.marineapi.provider.event.HeadingEvent;

/**
 * Update heading on main thread
 */
final class HeadingUpdateRunnable implements Runnable {

    /**
     * Parent
     */
    final HeadingListener listener;
    private final HeadingEvent he;

    /**
     * Constructor
     *
     * @param listener
     * @param he
     */
    HeadingUpdateRunnable(HeadingListener listener, HeadingEvent he) {
        super();
        this.listener = listener;
        this.he = he;
    }

    @Override
    public final void run() {

        // restart heading timer
        listener.owner.service.hdgTimer.cancel();
        // Cancel followed by start restarts the full 10 s countdown, so HeadingTimeoutTimer fires
        // only after 10 s with no heading.
        listener.owner.service.hdgTimer.start();

        if (MainActivity.gribView != null) {
            // Only heading is supplied. The other two values are passed as 0.0.
            MainActivity.gribView.setHeading(he.getHeading(), 0.0, 0.0);
        }
    }
}
