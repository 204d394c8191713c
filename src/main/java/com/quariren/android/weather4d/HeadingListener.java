/*
 * Receives heading updates from the marine library's provider on the reader thread. Each one is
 * posted to the service handler as a HeadingUpdateRunnable, which resets the heading timeout and
 * draws the heading on the main thread.
 */
package com.quariren.android.weather4d;

import net.sf.marineapi.provider.event.HeadingEvent;
import net.sf.marineapi.provider.event.ProviderEvent;
import net.sf.marineapi.provider.event.ProviderListener;

/**
 * Listener for HeadingProvider updates
 */
final class HeadingListener implements ProviderListener {
	
	/** Parent */
	final NmeaReaderRunnable owner;

    /**
     * Constructor
     *
     * @param owner
     */
    HeadingListener(NmeaReaderRunnable owner) {
        super();
        this.owner = owner;
    }

    /**
     * @see net.sf.marineapi.provider.event.ProviderListener#providerUpdate(net.sf.marineapi.provider.event.ProviderEvent)
     */
    @Override
    public final void providerUpdate(ProviderEvent pe) {
        // Unlike GotoListener, the event is posted without a null check.
        final HeadingEvent he = (HeadingEvent) pe;
        owner.service.handler.post(new HeadingUpdateRunnable(this, he));
    }
}
