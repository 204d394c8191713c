/*
 * Opens the chart subscription screen from the maps popup of an installed MainActivity. It checks
 * that each listed subscription shows the not-active state, and that clearing the cache deletes a
 * tile file.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsSubscriptionActivityTest {
    @Test
    public void chartSubscriptionsAreNotActiveAndTheTileCacheIsCleared() throws Exception {
        MainActivity activity = MainScreen.installed();
        // Robolectric has no EGL: the test plays the GL thread's part, which creates the controller.
        MainActivity.gribView.renderer.onSurfaceCreated(null, null);
        // Runs what the surface creation posted to the main looper before the popup is used.
        shadowOf(Looper.getMainLooper()).idle();

        // The manage-maps button starts MapsSubscriptionActivity for a result with request code 6;
        // the test builds that activity itself from the recorded intent.
        new MapsPopup(activity, 0).popupView.findViewById(R.id.manage_maps).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        MapsSubscriptionActivity screen = Robolectric.buildActivity(MapsSubscriptionActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) screen.findViewById(R.id.subscriptions_list);
        ListAdapter adapter = list.getAdapter();
        // Twelve subscription rows are expected, each built through the adapter so its status text
        // can be read without laying out the list.
        assertEquals(12, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView status = (TextView) adapter.getView(i, null, list).findViewById(R.id.subscription_status);
            assertEquals(screen.getString(R.string.subscription_state_ko), status.getText().toString());
        }

        // An empty tile file under files/tmp gives the clear-cache action something to delete.
        File tile = new File(activity.getFilesDir(), "tmp/noaa-3-1-2.img");
        tile.getParentFile().mkdirs();
        assertTrue(tile.createNewFile());
        screen.findViewById(R.id.clear_cache).performClick();
        // Clearing asks for confirmation first; the positive button starts it, and idling the
        // looper lets it finish before the file is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tile.exists());
    }
}
