/*
 * Timer task that advances the simulated data on each run and then sends all simulated NMEA
 * sentences through the service. It does this only while a UDP socket exists and the SIMU_ENABLED
 * setting is 1.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.TimerTask;

/**
 * Simulation task
 */
final class SimulationTask extends TimerTask {

    /**
     * Parent service
     */
    final NMEA183Service service;

    /**
     * Constructor
     *
     * @param service
     */
    SimulationTask(NMEA183Service service) {
        super();
        this.service = service;
    }

    /**
     * @see java.util.TimerTask#run()
     */
    @Override
    public final void run() {
        // Every exception is swallowed, so a failing run does not end the java.util.Timer's thread
        // and the next scheduled run tries again.
        try {
            if (NMEA183Service.udpSocket != null && GlobalSettingsActivity.getInt("SIMU_ENABLED") == 1) {
                // update simulation data
                service.updateSimulation();

                // simulate NMEA input
                service.sendAllSentences();
            }
        } catch (Exception e) {
            // void
        }
    }
}
