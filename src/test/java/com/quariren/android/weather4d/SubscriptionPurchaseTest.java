/*
 * Starts a download of a zone whose only model is AROME while no subscription is held, and accepts
 * the subscription prompt that appears. It then checks that the purchase ending without payment
 * leaves nothing behind: no billing listener, exactly one new dialog and no GRIB file for the
 * model.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPurchaseTest {
    @Test
    public void premiumModelWithoutSubscriptionAsksToSubscribeAndThePurchaseEndsUnpaid() {
        MainActivity activity = MainScreen.installed();
        shadowOf(Looper.getMainLooper()).idle();
        Zone zone = new Zone();
        zone.name = "Test";
        zone.baseName = "4000";
        Zone.Model arome = zone.new Model();
        arome.name = "AROME";
        zone.models.add(arome);

        // The dialog count before the download, so that exactly one new dialog can be checked at
        // the end.
        int shown = ShadowAlertDialog.getShownDialogs().size();
        activity.dataLoader.startDownload(zone, MainActivity.gribView, false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.subscription_warning), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, including the purchase's result.
        shadowOf(Looper.getMainLooper()).idle();

        // The store completed no purchase: no subscription is kept and the download is not restarted.
        assertNull(activity.billingListener);
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        // The file that a download would write is named from the zone's baseName joined with the
        // model name.
        assertFalse(new File(activity.getFilesDir(), "GRIBs/4000-AROME.grb").exists());
    }
}
