package net.sf.marineapi.provider.event;

import net.sf.marineapi.nmea.util.Waypoint;

/**
 * Stand-in for a GotoEvent of the Java Marine API (the served marineapi 0.10.0 jar has no such
 * class): the leg being steered, from its origin waypoint to its destination, as GotoProvider
 * reads it from an RMB sentence and the WPL of its origin.
 */
public class GotoEvent extends ProviderEvent {
    private static final long serialVersionUID = 1L;

    private final Waypoint from;
    private final Waypoint goTo;

    public GotoEvent(Object source, Waypoint from, Waypoint goTo) {
        super(source);
        this.from = from;
        this.goTo = goTo;
    }

    public Waypoint getFrom() {
        return from;
    }

    public Waypoint getGoTo() {
        return goTo;
    }
}
