package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push messaging client GoogleCloudMessaging (Google Cloud Messaging in
 * play-services-gcm, not served by Maven Central): getInstance(Context) gives the client,
 * register(senderId) registers the device and getMessageType(Intent) reads the type of a received
 * message. A plain stand-in for the push service: no server is called; registration gives an id
 * made on the device, the same one for the life of the process.
 */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private static String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Registers for messages from a sender and returns the registration id. */
    public synchronized String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        return registrationId;
    }

    /**
     * The type of a received message: the intent's "message_type" extra ("send_error",
     * "deleted_messages"), or "gcm" for a plain message, which carries none.
     */
    public static String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
