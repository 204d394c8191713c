/*
 * Runs as a background service that simulates boat instruments and exchanges NMEA 0183 sentences.
 * A static Timer runs SimulationTask once a second. updateSimulation adds noise to the configured
 * speed, wind and heading, derives the apparent wind and advances the position. sendAllSentences
 * encodes the current state as GLL, RMC, HDG, MWV and VHW sentences and sends each one as a UDP
 * datagram. When Mode, Host and Port extras are present, onStartCommand starts NmeaReaderRunnable
 * on a new thread. SentenceListenerImpl rebroadcasts each sentence read, posts instrument updates
 * to the main thread and steers the simulated heading along an RMB leg. Most of the simulation
 * state is static and so is shared between service instances.
 */
package com.quariren.android.weather4d;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;

import net.sf.marineapi.nmea.event.SentenceEvent;
import net.sf.marineapi.nmea.event.SentenceListener;
import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.GLLSentence;
import net.sf.marineapi.nmea.sentence.HDGSentence;
import net.sf.marineapi.nmea.sentence.MWVSentence;
import net.sf.marineapi.nmea.sentence.RMBSentence;
import net.sf.marineapi.nmea.sentence.RMCSentence;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.nmea.sentence.TalkerId;
import net.sf.marineapi.nmea.sentence.VHWSentence;
import net.sf.marineapi.nmea.sentence.WPLSentence;
import net.sf.marineapi.nmea.util.DataStatus;
import net.sf.marineapi.nmea.util.Position;
import net.sf.marineapi.nmea.util.Time;
import net.sf.marineapi.nmea.util.Units;
import net.sf.marineapi.nmea.util.Waypoint;

public class NMEA183Service extends Service {
    /**
     * Static, so they are shared across instances; onCreate and onDestroy reset both to null.
     * While udpSocket is null, sendSentence's send throws and the error is swallowed.
     */
    static DatagramSocket udpSocket;
    static Socket tcpSocket;
    // Used for simulating instruments - in knots, degrees
    public static double simulatedStw, simulatedTws, simulatedTwa;

    // Simulated position
    public static double latitude, longitude;  // in degrees

    // Simulated instrument data, in knots, degrees
    static double speedOverGround, speedThroughWater;
    /**
     * Written by the RMB handler in SentenceListenerImpl and read by updateSimulation, hence
     * volatile.
     */
    public static volatile double simulatedHeading;   // Compass direction, in degrees
    static double courseOverGround;   // Direction of motion, in degrees
    static double heading;            // Simulated Compass direction, in degrees
    static double trueWindDirection, trueWindSpeed;  // True wind, in degrees and knots
    static double apparentWindAngle, apparentWindSpeed;
    /**
     * turnRate is the steering output added to the course each update; crossTrackSum and
     * previousCrossTrack hold the integral and derivative state between RMB sentences.
     */
    static volatile double turnRate;
    static volatile double crossTrackSum;
    static volatile double previousCrossTrack;

    // Update simulation data every second
    static Timer simulationTimer = null;
    CountDownTimer gllTimer;
    CountDownTimer hdgTimer;
    CountDownTimer rmcTimer;
    CountDownTimer mwvTimer;
    CountDownTimer vhwTimer;
    /**
     * Restarted on every steered RMB sentence.
     */
    CountDownTimer routeTimer;

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    Handler handler;    // Posts updates to the main UI thread
    SentenceReader sentenceReader = null;
    boolean running = false;
    InetAddress broadcastAddress;
    /**
     * Shared parser factory used to create empty sentences of a given type for sendAllSentences to
     * fill.
     */
    SentenceFactory sentenceFactory = SentenceFactory.getInstance();

    /**
     * Shifts the angle by whole turns into [0, 360), for example -30 becomes 330 and 725 becomes
     * 5. A NaN input fails both comparisons and is returned unchanged.
     */
    static double normalizeDegrees(double angle) {
        while (angle >= 360.0) {
            angle -= 360;
        }
        while (angle < 0.0) {
            angle += 360;
        }
        return angle;
    }

    public static void updateSimulation() {
        double length = simulatedStw;
        double speed = simulatedTws;
        double angle = simulatedTwa;

        // Model variation in instruments
        speedOverGround = length + ((Math.random() - .5) / 10) * length;
        // Noise ranges: speed over ground is within ±5% of the set water speed, and water speed
        // within ±10%. Course is within ±3° of simulatedHeading and is then offset by turnRate.
        // Heading is within ±2° of course.
        speedThroughWater = length + ((Math.random() - .5) / 5) * length;
        courseOverGround = normalizeDegrees(simulatedHeading + ((Math.random() - .5) / 5) * 30);
        courseOverGround = normalizeDegrees(courseOverGround + turnRate);
        heading = normalizeDegrees(courseOverGround + ((Math.random() - .5) / 5) * 20);

        // Simulate true wind in vector form - compute apparent wind
        trueWindSpeed = speed + ((Math.random() - .5) / 10) * speed;  // In knots
        // True wind speed varies by ±5% and its direction by ±3°.
        trueWindDirection = normalizeDegrees(angle + ((Math.random() - .5) / 10) * 60);

        // The apparent wind is the vector sum of the true wind and the boat's water-speed vector
        // along the course. For example, TWS 10 at 0° and STW 5 at 0° give awsX 15, AWS 15 and an
        // angle of 0.
        double twsX = trueWindSpeed * Math.cos(Math.toRadians(normalizeDegrees(trueWindDirection)));
        double twsY = trueWindSpeed * Math.sin(Math.toRadians(normalizeDegrees(trueWindDirection)));
        double swX = speedThroughWater * Math.cos(Math.toRadians(normalizeDegrees(courseOverGround)));
        double swY = speedThroughWater * Math.sin(Math.toRadians(normalizeDegrees(courseOverGround)));
        double awsX = twsX + swX;
        double awsY = twsY + swY;
        apparentWindSpeed = Math.sqrt(awsX * awsX + awsY * awsY);
        double angleRad = Math.atan2(awsY, awsX);
        // This sign-based fallback is used only when atan2 returns NaN, which happens only for NaN
        // inputs.
        double angleDeg = awsY < 0 ? 180 : 0;
        if (!Double.isNaN(angleRad)) {
            angleDeg = normalizeDegrees(Math.toDegrees(angleRad));
        }
        // Expressed relative to the course, so a wind from dead ahead gives 0.
        apparentWindAngle = normalizeDegrees(angleDeg - courseOverGround);

        // Update by 1 second worth of speed every time
        length = speedOverGround / (3600);
        angle = courseOverGround;
        double newLatitude = latitude + (length * Math.cos(Math.toRadians(angle))) / 60;
        // Mercator y coordinates in degrees (57.2957... is 180/π). Longitude advances by
        // tan(course) times the change in Mercator y, so a course due north leaves longitude
        // unchanged.
        double yworld = 57.29577951308232 * Math.log(Math.tan(Math.toRadians(45 + newLatitude / 2)));
        double yboat = 57.29577951308232 * Math.log(Math.tan(Math.toRadians(45 + latitude / 2)));
        longitude = Math.tan(Math.toRadians(angle)) * (yworld - yboat) + longitude;
        latitude = newLatitude;
    }

    public final class SentenceListenerImpl implements SentenceListener {
        final NMEA183Service service = NMEA183Service.this;

        @Override
        public final void sentenceRead(SentenceEvent event) {
            Sentence sentence = event.getSentence();

            // Echo the received sentence to the app
            Intent intent = new Intent("NMEASentence");
            intent.putExtra("In", 0);
            // Every sentence is rebroadcast with "In" set to 0, unlike broadcastSentence, which
            // uses "Type" 2.
            intent.putExtra("Sentence", sentence.toSentence(255));
            sendBroadcast(intent);

            // Post instrument updates to the UI thread
            if ("MWV".equals(sentence.getSentenceId())) {
                MWVSentence mwv = (MWVSentence) sentence;
                handler.post(new WindUpdateRunnable(this, mwv));
            }

            if ("VHW".equals(sentence.getSentenceId())) {
                VHWSentence vhw = (VHWSentence) sentence;
                handler.post(new WaterSpeedUpdateRunnable(this, vhw));
            }

            if ("GLL".equals(sentence.getSentenceId())) {
                GLLSentence nmea = (GLLSentence) sentence;
                handler.post(new PositionUpdateRunnable(this, nmea));
            }

            if ("RMC".equals(sentence.getSentenceId())) {
                RMCSentence nmea = (RMCSentence) sentence;
                handler.post(new RmcUpdateRunnable(this, nmea));
            }

            // Remember the start waypoint of the active leg
            if ("WPL".equals(sentence.getSentenceId())) {
                 WPLSentence wpl = (WPLSentence) sentence;
                 waypoint = wpl.getWaypoint();
            }

            // Steer the simulated boat along the RMB leg
            // The leg starts at the last WPL, so an RMB before any WPL is not steered on.
            if ("RMB".equals(sentence.getSentenceId()) && waypoint != null) {
                RMBSentence nmea = (RMBSentence) sentence;

                // Update cross-track error
                Waypoint destination = nmea.getDestination();
                double targetBearing = nmea.getBearing();
                nmea.getSteerTo();

                // A great-circle leg is built from the last WPL position to the RMB destination,
                // together with the boat's current simulated position.
                Route testRoute = new Route();
                Route.Waypoint start = testRoute.new Waypoint(waypoint.getLatitude(), waypoint.getLongitude());
                Route.Waypoint end = testRoute.new Waypoint(destination.getLatitude(), destination.getLongitude());
                Route.Leg gcLeg = testRoute.new Leg(start, end);
                Route.Waypoint boat = testRoute.new Waypoint(latitude, longitude);

                // Nautical miles to meters
                double distanceToBoat = gcLeg.from.distanceTo(boat) * 1851.9840087890625;
                double bearingToBoat = gcLeg.from.bearingTo(boat) * Math.PI / 180d;
                double legBearing = gcLeg.from.bearingTo(gcLeg.to) * Math.PI / 180d;
                // Great-circle cross-track distance on a sphere of radius 6378137 m, computed as
                // asin(sin(d/R)·sin(boatBearing − legBearing))·R. It is negated, so a boat to the
                // right of the leg gives a negative value.
                double crossTrackError = -(Math.asin(Math.sin(distanceToBoat / 6378137) * Math.sin(bearingToBoat - legBearing)) * 6378137);

                // Converts metres to nautical miles.
                double crossTrackMiles = crossTrackError * 0.000539956803d;

                double bearingError = normalizeDegrees(simulatedHeading) - normalizeDegrees(targetBearing);
                // Take the short route
                if (Math.abs(bearingError) > 180) {
                    if (normalizeDegrees(simulatedHeading) < 180) {
                        bearingError = (360 + normalizeDegrees(simulatedHeading)) - normalizeDegrees(targetBearing);
                    } else {
                        bearingError = -((360 - normalizeDegrees(simulatedHeading)) + normalizeDegrees(targetBearing));
                    }
                }
                // Make sure simulated auto pilot does not respond too fast
                bearingError = bearingError / 10;
                // After dividing by 10, the heading moves at most 3° per RMB sentence.
                if (bearingError > 3)
                    bearingError = 3;
                if (bearingError < -3)
                    bearingError = -3;
                simulatedHeading = normalizeDegrees(simulatedHeading - bearingError);

                // Turn rate from proportional, integral and derivative cross-track terms
                crossTrackSum += crossTrackMiles;
                double crossTrackRate = crossTrackMiles - previousCrossTrack;
                previousCrossTrack = crossTrackMiles;

                crossTrackMiles *= 1000;
                double integral = crossTrackSum * 0.1;
                crossTrackRate *= 10;

                if (crossTrackMiles > 15)
                    crossTrackMiles = 15;
                if (crossTrackMiles < -15)
                    crossTrackMiles = -15;
                if (integral > 10)
                    integral = 10;
                if (integral < -10)
                    integral = -10;
                turnRate = crossTrackMiles + integral + crossTrackRate;

                // Cancelling before starting restarts the countdown from its full length on each
                // RMB.
                routeTimer.cancel();
                routeTimer.start();
            }
        }

        @Override
        public final void readingPaused() {
        }

        @Override
        public final void readingStarted() {
        }

        @Override
        public final void readingStopped() {
        }
    }

    /**
     * Start of the active leg, taken from the latest WPL; it stays null until one arrives.
     */
    Waypoint waypoint;

    private void sendSentence(Sentence sentence) {
        // Create data packet
        try {
            // Each sentence is terminated with CR LF and sent to UDP port 10110 at
            // broadcastAddress. Any failure, including a null socket or address, drops that
            // sentence.
            String data = sentence.toSentence() + "\r\n";
            DatagramPacket request = new DatagramPacket(data.getBytes(), data.length(), broadcastAddress, 10110);
            udpSocket.send(request);
        } catch (Exception e) {
            // Don't log/report
        }
    }

    public final void broadcastSentence(String sentence) {
        Intent intent = new Intent("NMEASentence");
        // Tagged with "Type" 2 on the same "NMEASentence" action used for received sentences.
        intent.putExtra("Type", 2);
        intent.putExtra("Sentence", sentence);
        sendBroadcast(intent);
    }

    public final void sendAllSentences() {
        // Send GLL
        GLLSentence gll = (GLLSentence) sentenceFactory.createParser(TalkerId.GP, net.sf.marineapi.nmea.sentence.SentenceId.GLL.name());
        // Each sentence is built from the current static simulation fields and sent immediately,
        // in the order GLL, RMC, HDG, MWV, VHW.
        gll.setStatus(DataStatus.ACTIVE);
        gll.setPosition(new Position(latitude, longitude));
        gll.setTime(new Time());
        sendSentence(gll);

        // Send RMC
        RMCSentence rmc = (RMCSentence) sentenceFactory.createParser(TalkerId.GP, net.sf.marineapi.nmea.sentence.SentenceId.RMC.name());
        rmc.setStatus(DataStatus.ACTIVE);
        rmc.setPosition(new Position(latitude, longitude));
        rmc.setSpeed(speedOverGround);
        rmc.setCourse(courseOverGround);
        sendSentence(rmc);

        // Send HDG
        HDGSentence hdg = (HDGSentence) sentenceFactory.createParser(TalkerId.GP, net.sf.marineapi.nmea.sentence.SentenceId.HDG.name());
        hdg.setHeading(heading);
        sendSentence(hdg);

        // Send MWV
        MWVSentence mwv = (MWVSentence) sentenceFactory.createParser(TalkerId.GP, net.sf.marineapi.nmea.sentence.SentenceId.MWV.name());
        mwv.setAngle(apparentWindAngle);
        mwv.setSpeed(apparentWindSpeed);
        // Marks the wind as relative (apparent), matching apparentWindAngle, which is measured
        // from the course.
        mwv.setTrue(false);
        mwv.setSpeedUnit(Units.KNOT);
        mwv.setStatus(DataStatus.ACTIVE);
        sendSentence(mwv);

        // Send VHW
        VHWSentence vhw = (VHWSentence) sentenceFactory.createParser(TalkerId.GP, net.sf.marineapi.nmea.sentence.SentenceId.VHW.name());
        vhw.setSpeedKnots(speedThroughWater);
        sendSentence(vhw);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        routeTimer = new CrossTrackResetTimer(this);
        // Initialize simulation clock
        if (simulationTimer == null) {
            try {
                broadcastAddress = InetAddress.getByName(GlobalSettingsActivity.getValue("NMEABroadcastAddress", "255.255.255.255"));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            simulatedStw = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_STW", "0"));
            simulatedTws = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_TWS", "0"));
            simulatedTwa = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_TWA", "0"));
            simulatedHeading = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_HDG", "0"));
            latitude = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_LAT", "0"));
            longitude = Double.parseDouble(GlobalSettingsActivity.getValue("SIMU_LON", "0"));
            simulationTimer = new Timer();
            // The first run is after 1 s and then every 1 s at a fixed rate.
            simulationTimer.scheduleAtFixedRate(new SimulationTask(this), 1000, 1000);
        }

        handler = new Handler();

        // Keep Wi-Fi and CPU awake while the service runs
        WifiManager mgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "NMEA WifiLock");
        wifiLock.acquire();
        PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NMEA Lock");
        wakeLock.acquire();

        // Cleared here so that no socket left from an earlier instance is used.
        udpSocket = null;
        tcpSocket = null;

        gllTimer = new PositionTimeoutTimer(this);
        rmcTimer = new RmcTimeoutTimer(this);
        hdgTimer = new HeadingTimeoutTimer(this);
        mwvTimer = new ApparentWindTimeoutTimer(this);
        vhwTimer = new WaterSpeedTimeoutTimer(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next onCreate starts the simulation clock again, with this service's address.
        simulationTimer.cancel();
        simulationTimer = null;
        gllTimer.cancel();
        hdgTimer.cancel();
        rmcTimer.cancel();
        mwvTimer.cancel();
        vhwTimer.cancel();
        running = false;
        if (sentenceReader != null) {
            sentenceReader.stop();
        }
        if (tcpSocket != null) {
            try {
                tcpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        udpSocket = null;
        tcpSocket = null;
        sentenceReader = null;
        // Release wake locks
        if (wifiLock != null) {
            wifiLock.release();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Drops update runnables still queued for the main thread, so none run after teardown.
        handler.removeCallbacksAndMessages(null);

        // Clear the NMEA data shown on the main view
        if(MainActivity.gribView != null) {
            // Each reading on the main view is set to -9999, which is the value this service uses
            // to clear it.
            MainActivity.gribView.setPosition(-9999d, -9999d);
            MainActivity.gribView.setRoute(-9999d, -9999d, -9999d, -9999d);
            MainActivity.gribView.setApparentWind(-9999d, -9999d);
            MainActivity.gribView.setTrueWind(-9999d, -9999d);
            MainActivity.gribView.updateGpsData(-9999d, -9999d, -9999d, -9999d);
            MainActivity.gribView.setHeading(-9999d, -9999d, -9999d);
            MainActivity.gribView.setWaterSpeed(-9999d);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent is delivered when Android restarts a sticky service; that start does not
        // ask to be restarted again.
        if (intent == null)
            return START_NOT_STICKY;

        // The reader thread starts only when all three extras are present; any start with a
        // non-null intent returns START_STICKY.
        if (intent.hasExtra("Mode") && intent.hasExtra("Host") && intent.hasExtra("Port")) {
            new Thread(new NmeaReaderRunnable(this, intent)).start();
        }

        return START_STICKY;
    }
}
