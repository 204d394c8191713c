/*
 * Runs a loop on a worker thread that opens an NMEA 0183 input over TCP or UDP, as the intent's
 * Mode extra selects, and feeds it to a marine-library SentenceReader. For each connection it
 * attaches heading and goto providers, the service's sentence listener and
 * SocketExceptionListener, and starts the five timeout timers. It then blocks until the reader
 * reports that it has stopped. Failures are reported through broadcastSentence, and the loop
 * reconnects until service.running becomes false. The current sockets live in static fields of
 * NMEA183Service that other classes read.
 */
package com.quariren.android.weather4d;

import android.content.Intent;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;

import net.sf.marineapi.nmea.event.AbstractSentenceListener;
import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.provider.GotoProvider;
import net.sf.marineapi.provider.HeadingProvider;

/**
 * Creates the NMEA sentence reader and runs it, reconnecting as long as the service is running.
 */
final class NmeaReaderRunnable implements Runnable {

    /**
     * Parent
     */
    final NMEA183Service service;
    private final Intent intent;

    /**
     * Constructor
     *
     * @param service
     * @param intent
     */
    NmeaReaderRunnable(NMEA183Service service, Intent intent) {
        super();
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Set before the loop so it runs at least once. Nothing in this method clears it, so only
        // outside code ends the loop.
        service.running = true;

        // The port defaults to 10110 when the intent has no Port extra.
        int port = intent.getIntExtra("Port", 10110);

        while (service.running) {
        // create sentence reader

            try {
                // Any Mode value other than exactly TCP selects UDP.
                if (intent.getStringExtra("Mode").contentEquals("TCP")) {
                    // TCP mode
                    NMEA183Service.udpSocket = null;

                    service.broadcastSentence("Try to connect to " + intent.getStringExtra("Host") + " (port " + port + ")...");

                    // A new Socket is made on each pass. The UDP field is cleared before this, so
                    // SimulationTask, which needs a non-null udpSocket, stays idle in TCP mode.
                    NMEA183Service.tcpSocket = new Socket();
                    InetAddress serverAddr = InetAddress.getByName(intent.getStringExtra("Host"));
                    InetSocketAddress remoteAddr = new InetSocketAddress(serverAddr, port);
                    // Connect waits at most 4 s. A refused connection raises ConnectException and
                    // an expired wait raises SocketTimeoutException, each caught below.
                    NMEA183Service.tcpSocket.connect(remoteAddr, 4000);
                    // Reads also time out after 4 s of silence. SocketExceptionListener handles
                    // that timeout by stopping the reader and closing this socket, which releases
                    // the wait below so the loop reconnects.
                    NMEA183Service.tcpSocket.setSoTimeout(4000);

                    service.broadcastSentence("Connected...");

                    service.sentenceReader = new SentenceReader(NMEA183Service.tcpSocket.getInputStream());

                } else {
                    // UDP mode
                    NMEA183Service.tcpSocket = null;

                    // Binds the local port to receive datagrams. Failing to bind falls into the
                    // general catch, which waits one second before the next try.
                    NMEA183Service.udpSocket = new DatagramSocket(port);

                    NMEA183Service.udpSocket.setBroadcast(true);
                    service.sentenceReader = new SentenceReader(NMEA183Service.udpSocket);
                }

                // Both branches assign a newly constructed reader, so this holds on every pass
                // that gets here.
                if (service.sentenceReader != null) {
                    // create heading provider and start timeout timers
                    final HeadingProvider hp = new HeadingProvider(service.sentenceReader);
                    hp.addListener(new HeadingListener(this));
                    // Each timer counts 10 s. When one finishes it marks its data lost and
                    // restarts itself, and the update runnables cancel and restart it on each
                    // matching sentence.
                    service.gllTimer.start();
                    service.rmcTimer.start();
                    service.hdgTimer.start();
                    service.mwvTimer.start();
                    service.vhwTimer.start();

                    // create and add goto provider
                    final GotoProvider gp = new GotoProvider(service.sentenceReader);
                    gp.addListener(new GotoListener(this));

                    // create and add base sentence listener
                    service.sentenceReader.addSentenceListener(service.new SentenceListenerImpl());

                    // handle reader exceptions
                    service.sentenceReader.setExceptionListener(new SocketExceptionListener(this));

                    // start the reader
                    final CountDownLatch stopped = new CountDownLatch(1);
                    // This listener only watches for the reader stopping. It counts down the latch
                    // so the loop thread can move on.
                    service.sentenceReader.addSentenceListener(new AbstractSentenceListener<Sentence>() {
                        @Override
                        public void sentenceRead(Sentence sentence) {
                        }

                        @Override
                        public void readingStopped() {
                            stopped.countDown();
                        }
                    });
                    // The reader reads on its own thread, so the await below is what stops this
                    // loop from reconnecting at once.
                    service.sentenceReader.start();
                    // Blocks until readingStopped, for example after a read timeout. The loop then
                    // builds a new socket and reader. An interrupt here throws into the general
                    // catch.
                    stopped.await();
                }

            } catch (SocketTimeoutException se) {
                // timeout
                service.broadcastSentence("Timeout...");

            } catch (ConnectException ce) {
                // failed to connect
                service.broadcastSentence("Failed to connect...");
                // Pauses one second before retrying a refused connection so failures don't spin. A
                // timeout retries at once, since connect has already waited 4 s.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (final Exception e) {
                // Any other failure, such as an unknown host or a bind error, is printed, reported
                // as Error... and retried after one second.
                e.printStackTrace();
                service.broadcastSentence("Error...");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
}
