/*
 * Receives goto updates from the marine library's provider on the reader thread. Each one is
 * wrapped in a GotoUpdateRunnable and posted to the service handler, so the route end is drawn on
 * the handler's thread rather than the reader's.
 */
package com.quariren.android.weather4d;

import net.sf.marineapi.provider.event.GotoEvent;
import net.sf.marineapi.provider.event.ProviderEvent;
import net.sf.marineapi.provider.event.ProviderListener;

/**
 * Listener for GotoProvider updates
 */
final class GotoListener implements ProviderListener {
	
	/** Parent */
	final NmeaReaderRunnable owner;

    /**
     * Constructor
     *
     * @param owner
     */
    GotoListener(NmeaReaderRunnable owner) {
        super();
        this.owner = owner;
    }

    /**
     * @see net.sf.marineapi.provider.event.ProviderListener#providerUpdate(net.sf.marineapi.provider.event.ProviderEvent)
     */
    @Override
    public final void providerUpdate(ProviderEvent pe) {
        final GotoEvent ge = (GotoEvent) pe;
        // A null event is dropped. The cast passes null through unchanged.
        if (ge != null) {
            owner.service.handler.post(new GotoUpdateRunnable(this, ge));
        }
    }
}
