/*
 * Sets up two mounted external volumes in a temporary folder, points the cache setting at the
 * second one, then marks that volume removed and sends the media-removed broadcast for it. After
 * the main looper runs, the cache location must be back at volume 0, and an alert must show the
 * media-removed message.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageReceiverTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void removingTheSecondVolumeMovesTheCacheToTheFirst() throws Exception {
        File primary = storage.newFolder("emulated0");
        File card = storage.newFolder("sdcard1");
        // The storage root is the temporary folder, so getVolumes finds the primary and the card
        // folders as two volumes, with the card at index 1.
        ShadowEnvironment.setStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        assertEquals(2, StorageUtils.getVolumes().size());
        assertEquals(card, StorageUtils.getVolumes().get(1).path);

        MainActivity activity = MainScreen.installed();
        // Set after install, so the stored value "1" points the cache at the card volume.
        GlobalSettingsActivity.putValue("CacheLocation", "1");

        // The shadow state changes before the broadcast, so the card is already unmounted when the
        // broadcast is handled.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_REMOVED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(card)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, GlobalSettingsActivity.getInt("CacheLocation"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.media_removed),
                shadowOf(dialog).getMessage().toString());
    }
}
