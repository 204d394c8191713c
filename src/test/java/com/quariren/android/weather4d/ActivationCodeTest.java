/*
 * Checks that an activation code typed into the About dialog is refused. The test goes through the
 * menu, the logo click and the code dialog, and waits for the verifying thread. It then compares
 * the global settings with a copy taken beforehand and checks that access and the subscription
 * text stay negative.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Needs the local servers of stubs/servers (stubs/run.sh). */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {
    @Test
    public void anActivationCodeIsRefusedAndLeavesNoSubscription() throws Exception {
        MainActivity activity = MainScreen.installed();
        shadowOf(Looper.getMainLooper()).idle();
        // A copy is needed because settings is a shared static map; comparing against the same map
        // would always pass.
        HashMap<String, String> before = new HashMap<String, String>(GlobalSettingsActivity.settings);

        shadowOf(activity).clickMenuItem(R.id.ic_action_about);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_logo).performClick();
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(codeDialog).getView()).setText("W4D-2024-0001");
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Joins each running CodeVerifyThread for up to 30 s, so its result is posted before the
        // looper is idled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CodeVerifyThread) thread.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before, GlobalSettingsActivity.settings);
        assertFalse(activity.dataLoader.hasAccess());
        assertEquals(activity.getString(R.string.subscription_state_ko), activity.subscriptionText.getText().toString());
    }
}
