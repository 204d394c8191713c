/*
 * Handles an incoming GCM intent and posts a notification when a message of type gcm carries the
 * action NEW_RUN for a model whose notifications are enabled. Per-model values come from the
 * static GlobalSettingsActivity.settings map, while the LED, vibration and silent-window values
 * come from GlobalSettingsActivity.getInt. The silent window is worked out by comparing times of
 * day parsed with one HH:mm format. Inside the window sound and vibration are dropped but the LED
 * still blinks. The intent is handed to GcmBroadcastReceiver.completeWakefulIntent at the end of
 * every path.
 */
package com.quariren.android.weather4d;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Handles incoming GCM messages and posts a notification when a new model run
 * is available.
 */

public class GcmIntentService extends IntentService {
    private NotificationManager notificationManager;
    /**
     * Every time here is parsed with this pattern, so all the Dates fall on the same day and
     * comparisons reduce to time of day.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Returns the epoch on a parse failure, which compares as midnight of that same day.
     */
    private Date parseTime(String dateString) {
        try {
            return timeFormat.parse(dateString);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        String messageType = GoogleCloudMessaging.getMessageType(intent);

        // Messages with empty extras, send errors and deleted-message notices all fall through to
        // completeWakefulIntent without posting anything.
        if (!extras.isEmpty()) {
            if ("send_error".equals(messageType)) {
                // send errors are ignored
            } else if ("deleted_messages".equals(messageType)) {
                // deleted messages are ignored
            } else if ("gcm".equals(messageType)) {
                if(intent.getExtras()!= null){

                    String action = intent.getExtras().getString("action");
                    if ("NEW_RUN".equals(action)) {
                        String model = extras.getString("model");
                        String run = extras.getString("run");

                        // Check if notifications are enabled for this model

                        HashMap<String, String> settings = GlobalSettingsActivity.settings;
                        if (settings != null) {

                            // Keys are formed from the model name; a model named X is enabled when
                            // "X-notification" maps to "1".
                            String ifEnabled = settings.get(model + "-notification");
                            Boolean blipLed = GlobalSettingsActivity.getInt("NotificationLED") == 1;
                            Boolean vibrate = GlobalSettingsActivity.getInt("NotificationVibrator") == 1;
                            Boolean silent = GlobalSettingsActivity.getInt("NotificationSilent") == 1;
                            int startTimeH = GlobalSettingsActivity.getInt("NotificationSilentStartTimeHour");
                            int startTimeM = GlobalSettingsActivity.getInt("NotificationSilentStartTimeMinute");
                            int endTimeH = GlobalSettingsActivity.getInt("NotificationSilentEndTimeHour");
                            int endTimeM = GlobalSettingsActivity.getInt("NotificationSilentEndTimeMinute");
                            // Builds strings like "22:30" from stored hour and minute numbers, so
                            // they go through the same parser as the current time.
                            String startTime = startTimeH + ":" + startTimeM;
                            String endTime = endTimeH + ":" + endTimeM;
                            Date start = parseTime(startTime);
                            Date end = parseTime(endTime);
                            Calendar now = Calendar.getInstance();

                            int hour = now.get(Calendar.HOUR_OF_DAY);
                            int minute = now.get(Calendar.MINUTE);

                            Date currentTime = parseTime(hour + ":" + minute);
                            Date mid = parseTime("00:00");
                            Boolean isSilentNow = false;

                            // When end is after start, the window lies within one day, e.g.
                            // 13:00-15:00. Otherwise it wraps midnight, e.g. 22:00-07:00: 23:15 is
                            // after start and counts as silent, 03:00 is between midnight and end
                            // and counts as silent, and 12:00 matches neither. All comparisons are
                            // strict, so the exact start minute is not counted.
                            if (end.after(start)) {
                                if (start.before(currentTime) && end.after(currentTime)) {
                                    isSilentNow = true;
                                }
                            } else {
                                if (start.before(currentTime)) {
                                    isSilentNow = true;
                                }
                                if (mid.before(currentTime) && end.after(currentTime)) {
                                    isSilentNow = true;
                                }
                            }

                            // The window only takes effect when the silent setting is on.
                            isSilentNow = silent && isSilentNow;

                            // Notifications are posted only when the model's flag is exactly "1";
                            // a missing key posts nothing.
                            if (ifEnabled != null && ifEnabled.contentEquals("1")) {

                                notificationManager = (NotificationManager) this
                                        .getSystemService(Context.NOTIFICATION_SERVICE);

                                Intent notificationStartActivity = new Intent(getApplicationContext(),
                                        MainActivity.class);

                                notificationStartActivity.setAction(Intent.ACTION_MAIN);
                                notificationStartActivity.addCategory(Intent.CATEGORY_LAUNCHER);

                                PendingIntent contentIntent = PendingIntent.getActivity(
                                        getApplicationContext(), 0, notificationStartActivity,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                                // build the notification for this run
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_w4d).setContentTitle(model + " Run " + run)
                                        .setTicker(model + " Run " + run).setStyle(new NotificationCompat.BigTextStyle()).setContentText(
                                                getResources().getString(R.string.available)).setSound(null);

                                // check if a sound is set and adjust accordingly
                                String ringtone = settings.get(model + "-ringtone");

                                // No sound when the model has no ringtone, the ringtone string is
                                // empty, or the silent window is active; otherwise the stored
                                // string is parsed as a sound URI.
                                if (ringtone != null && !isSilentNow) {
                                    if (!ringtone.isEmpty()) {
                                        mBuilder.setSound(Uri.parse(ringtone));
                                    } else {
                                        mBuilder.setSound((Uri) null);
                                    }
                                } else {
                                    mBuilder.setSound((Uri) null);
                                }

                                // The LED is not affected by the silent window.
                                if (blipLed) {
                                    mBuilder.setDefaultLights();
                                }

                                if (vibrate && !isSilentNow) {
                                    mBuilder.setDefaultVibrate();
                                }

                                mBuilder.setContentIntent(contentIntent);
                                // The ID is the current time in seconds, so each run gets its own
                                // notification; a second one within the same second replaces the
                                // first.
                                notificationManager.notify((int) (System.currentTimeMillis() / 1000L),
                                        mBuilder.build());
                            }
                        }
                    }
                }
            }
        }

        // Also runs for ignored message types, so every intent is completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
