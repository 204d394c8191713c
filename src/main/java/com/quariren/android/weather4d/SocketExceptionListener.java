/*
 * Handles errors reported by the sentence reader. Only a read timeout acts: it reports Timeout...,
 * stops the reader and closes the TCP socket. This releases NmeaReaderRunnable's wait so that it
 * reconnects.
 */
package com.quariren.android.weather4d;

import java.io.IOException;
import java.net.SocketTimeoutException;

import net.sf.marineapi.nmea.io.ExceptionListener;

/**
 * Listener for sentence reader exceptions
 */
final class SocketExceptionListener implements ExceptionListener {
	
	/** Parent */
	final NmeaReaderRunnable owner;

    /**
     * Constructor
     *
     * @param owner
     */
    SocketExceptionListener(NmeaReaderRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onException(Exception e) {
        // Exact class match. Subclasses of SocketTimeoutException and all other exceptions are
        // ignored.
        if (e.getClass() == SocketTimeoutException.class) {
            owner.service.broadcastSentence("Timeout...");
            if (owner.service.sentenceReader != null) {
                owner.service.sentenceReader.stop();
            }
            // In UDP mode tcpSocket is null, so only the reader is stopped.
            if (NMEA183Service.tcpSocket != null) {
                try {
                    NMEA183Service.tcpSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
