package net.sf.marineapi.provider;

import java.util.List;

import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.nmea.sentence.RMBSentence;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.nmea.sentence.SentenceId;
import net.sf.marineapi.nmea.sentence.WPLSentence;
import net.sf.marineapi.nmea.util.DataStatus;
import net.sf.marineapi.nmea.util.Waypoint;
import net.sf.marineapi.provider.event.GotoEvent;

/**
 * Stand-in for a GotoProvider of the Java Marine API (the served marineapi 0.10.0 jar has no such
 * class), built on the jar's AbstractProvider. It listens to WPL and RMB sentences. Each RMB
 * closes a round: when its data status is valid and a WPL read in the same second names the
 * RMB's origin waypoint, listeners get a GotoEvent from that waypoint to the RMB's destination;
 * otherwise the round is dropped.
 */
public class GotoProvider extends AbstractProvider<GotoEvent> {

    public GotoProvider(SentenceReader reader) {
        super(reader, SentenceId.RMB, SentenceId.WPL);
    }

    @Override
    protected GotoEvent createProviderEvent() {
        RMBSentence rmb = lastRmb();
        return new GotoEvent(this, origin(rmb), rmb.getDestination());
    }

    @Override
    protected boolean isReady() {
        return lastRmb() != null;
    }

    @Override
    protected boolean isValid() {
        try {
            RMBSentence rmb = lastRmb();
            return rmb.getStatus() == DataStatus.ACTIVE && origin(rmb) != null;
        } catch (RuntimeException e) {
            // an empty field in the RMB or WPL
            return false;
        }
    }

    /** The RMB that ends the sentences read so far, or null. */
    private RMBSentence lastRmb() {
        List<Sentence> sentences = getSentences();
        Sentence last = sentences.isEmpty() ? null : sentences.get(sentences.size() - 1);
        return last instanceof RMBSentence ? (RMBSentence) last : null;
    }

    /** The latest waypoint read from a WPL with the RMB's origin id, or null. */
    private Waypoint origin(RMBSentence rmb) {
        Waypoint origin = null;
        for (Sentence s : getSentences()) {
            if (s instanceof WPLSentence && ((WPLSentence) s).getWaypoint().getId().equals(rmb.getOriginId())) {
                origin = ((WPLSentence) s).getWaypoint();
            }
        }
        return origin;
    }
}
