package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the support library's NotificationCompat (the support-v4 jar on Maven Central is
 * too old to hold it). The Builder hands everything on to android.app.Notification.Builder:
 * setSmallIcon, setContentTitle, setContentText, setTicker, setStyle (the big-text style),
 * setSound, setDefaultLights and setDefaultVibrate (the default lights and vibration),
 * setContentIntent, and build. From Android 8 it posts on a channel of its own.
 */
public class NotificationCompat {

    /** The big-text style: the notification expands to show its whole text. */
    public static class BigTextStyle {
        public BigTextStyle() {
        }
    }

    public static class Builder {
        private static final String CHANNEL = "Notifications";
        private final Notification.Builder builder;
        private BigTextStyle style;
        private CharSequence text;
        private int defaults;

        public Builder(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // from Android 8 a notification shows only on a channel
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(String text) {
            this.text = text;
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(String ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            this.style = style;
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setDefaultLights() {
            defaults |= Notification.DEFAULT_LIGHTS;
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setDefaultVibrate() {
            defaults |= Notification.DEFAULT_VIBRATE;
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(text));
            }
            return builder.build();
        }
    }
}
