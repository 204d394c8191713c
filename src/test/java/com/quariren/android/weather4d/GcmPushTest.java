/*
 * Drives a NEW_RUN push for GFS through the app's receiver and intent service under three settings
 * maps. With the silent window away from now, a sound is expected; with the window around now,
 * there is no sound; with GFS notifications off, nothing is posted. Each case goes through
 * pushNewRun: write the settings file, restart the Application, broadcast the push, then run the
 * service the receiver started. The test then reads back the posted notifications.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private static final String RINGTONE = "content://settings/system/notification_sound";

    /**
     * With the settings in GlobalSettings.ser, the process starts (the app's Application, MainActivity
     * never started) and a NEW_RUN push for GFS comes through the manifest's receiver; returns what was posted.
     */
    private List<Notification> pushNewRun(Application app, HashMap<String, String> settings) throws Exception {
        // The settings file is written before onCreate, so the restarted Application starts from
        // this map.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "GlobalSettings.ser")))) {
            out.writeObject(settings);
        }
        app.onCreate();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "gcm").putExtra("action", "NEW_RUN")
                .putExtra("model", "GFS").putExtra("run", "12");
        app.sendBroadcast(message);
        // Idling lets the manifest receiver handle the broadcast and start the service before the
        // next line looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is handed to a built GcmIntentService and handled on this thread, so
        // the notification exists on return.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Clearing the manager keeps each call's list to its own push.
        manager.cancelAll();
        return posted;
    }

    @Test
    public void newRunIsNotifiedWithSoundOnlyOutsideSilentHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The silent window below is two hours either side of now; midnight itself is never silent.
        while (minuteOfDay() == 0 || minuteOfDay() == 1439) {
            Thread.sleep(1000);
        }
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("GFS-notification", "1");
        settings.put("GFS-ringtone", RINGTONE);
        settings.put("NotificationSilent", "1");
        // Each bound is built from a clone because setWindow's add mutates the Calendar. At 10:15,
        // the first window runs from 12:15 to 08:15 the next day, so now is outside it and the
        // sound is kept.
        Calendar now = Calendar.getInstance();
        setWindow(settings, "Start", (Calendar) now.clone(), 2);
        setWindow(settings, "End", (Calendar) now.clone(), 22);

        List<Notification> outside = pushNewRun(app, settings);
        assertEquals(1, outside.size());
        assertEquals("GFS Run 12", outside.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Uri.parse(RINGTONE), outside.get(0).sound);

        // At 10:15 this window runs from 08:15 to 12:15, which contains now, so the notification
        // is still posted but without sound.
        setWindow(settings, "Start", (Calendar) now.clone(), -2);
        setWindow(settings, "End", (Calendar) now.clone(), 2);
        List<Notification> silent = pushNewRun(app, settings);
        assertEquals(1, silent.size());
        assertNull(silent.get(0).sound);

        // The same silent window is kept, but with GFS notifications set to "0" the push posts
        // nothing.
        settings.put("GFS-notification", "0");
        assertTrue(pushNewRun(app, settings).isEmpty());
    }

    private static int minuteOfDay() {
        Calendar c = Calendar.getInstance();
        // Gives 0 to 1439, from 00:00 to 23:59.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * Stores the shifted hour and minute under NotificationSilentStartTime… or
     * NotificationSilentEndTime… keys, as strings.
     */
    private static void setWindow(HashMap<String, String> settings, String bound, Calendar time, int hours) {
        time.add(Calendar.HOUR_OF_DAY, hours);
        settings.put("NotificationSilent" + bound + "TimeHour", String.valueOf(time.get(Calendar.HOUR_OF_DAY)));
        settings.put("NotificationSilent" + bound + "TimeMinute", String.valueOf(time.get(Calendar.MINUTE)));
    }
}
