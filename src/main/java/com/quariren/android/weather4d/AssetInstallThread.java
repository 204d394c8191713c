/*
 * Copies bundled data into the app's files directory on a background thread, then unpacks a
 * downloaded zip and hands control back to the UI thread. When zones.json is missing, it copies
 * the Maps folder and world.txt, then a GRIBs folder and zones.json chosen by the device language,
 * plus GlobalSettings.ser in the English branch. The unzip runs every time, whether or not the
 * copy happened, and reports progress through the activity's downloadDialog.
 * InstallFinishedRunnable is then posted to the UI thread even if the unzip throws.
 */
package com.quariren.android.weather4d;

import java.io.File;
import java.util.Locale;

final class AssetInstallThread extends Thread {
	
	final MainActivity activity;
    private final String zipFile;
    
    AssetInstallThread(MainActivity activity, String zipFile) {
		
		this.activity = activity;
		this.zipFile = zipFile;
	}

    @Override
    public final void run() {

        File file = new File(
                activity.getFilesDir()
                        .getAbsolutePath() + "/zones.json");

        // zones.json serves as the marker of a finished copy, so the copy runs only when that file
        // is absent.
        if (!file.exists()) {

            MainActivity.copyAssetDir(activity.getAssets(), "Maps", activity.getFilesDir().getAbsolutePath() + "/Maps");

            MainActivity.copyAssetFile(activity.getAssets(), "world.txt", activity.getFilesDir().getAbsolutePath() + "/world.txt");

            // Any language other than French takes the English assets.
            if (Locale.getDefault().getLanguage().contentEquals("fr")) {

                MainActivity.copyAssetDir(activity.getAssets(), "fr/GRIBs", activity.getFilesDir().getAbsolutePath() + "/GRIBs");

                MainActivity.copyAssetFile(activity.getAssets(), "fr/zones.json",
                        activity.getFilesDir().getAbsolutePath() + "/zones.json");
            } else {

                MainActivity.copyAssetDir(activity.getAssets(), "en/GRIBs", activity.getFilesDir().getAbsolutePath() + "/GRIBs");

                MainActivity.copyAssetFile(activity.getAssets(), "en/zones.json",
                        activity.getFilesDir().getAbsolutePath() + "/zones.json");

                MainActivity.copyAssetFile(activity.getAssets(), "en/GlobalSettings.ser",
                        activity.getFilesDir().getAbsolutePath() + "/GlobalSettings.ser");
            }
        }

        File source = new File(zipFile);
        File destination = new File(activity.getFilesDir()
                .getAbsolutePath());
        try {
            // A failed unzip is only printed, so the finishing step below still runs.
            AppUtils.unzip(source, destination, activity.downloadDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new InstallFinishedRunnable(this));
    }
}
