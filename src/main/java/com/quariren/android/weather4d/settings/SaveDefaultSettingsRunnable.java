/*
 * Runnable that writes the static GlobalSettingsActivity.defaults object to DefaultSettings.ser in
 * the app's files directory with Java serialization. Each run replaces the previous file.
 */
package com.quariren.android.weather4d.settings;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SaveDefaultSettingsRunnable
        implements Runnable {
    final GlobalSettingsActivity activity;

    SaveDefaultSettingsRunnable (GlobalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            FileOutputStream fos = new FileOutputStream(activity.getFilesDir().getAbsolutePath()
                    + "/DefaultSettings.ser");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The object written must be serializable, or writeObject throws and the catch below
            // handles it.
            oos.writeObject(GlobalSettingsActivity.defaults);
            oos.close();
        } catch (Exception ex) {
            // Failures are printed and swallowed, so the caller learns nothing of a failed save.
            ex.printStackTrace();
        }
    }
}
