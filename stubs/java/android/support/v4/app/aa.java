package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the support library's notification compat class android.support.v4.app.aa (the
 * support-v4 jar on Maven Central is too old to hold it), under the names its caller spells. The
 * builder d hands everything on to android.app.Notification.Builder: a(int) small icon,
 * a(CharSequence) title, b(String) text, d(String) ticker, a(c) the big-text style, a(Uri) sound,
 * a() default lights, c() default vibration, a(PendingIntent) content intent and e() builds. From
 * Android 8 it posts on a channel of its own.
 */
public class aa {

    /** The big-text style: the notification expands to show its whole text. */
    public static class c {
        public c() {
        }
    }

    public static class d {
        private static final String CHANNEL = "Notifications";
        private final Notification.Builder builder;
        private c style;
        private CharSequence text;
        private int defaults;

        public d(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                // from Android 8 a notification shows only on a channel
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d b(String text) {
            this.text = text;
            builder.setContentText(text);
            return this;
        }

        public d d(String ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public d a(c style) {
            this.style = style;
            return this;
        }

        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public d a() {
            defaults |= Notification.DEFAULT_LIGHTS;
            builder.setDefaults(defaults);
            return this;
        }

        public d c() {
            defaults |= Notification.DEFAULT_VIBRATE;
            builder.setDefaults(defaults);
            return this;
        }

        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification e() {
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(text));
            }
            return builder.build();
        }
    }
}
