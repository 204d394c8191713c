/*
 * After install and one run of the looper, the start-up subscription check must leave the label at
 * the not-subscribed string, in red, with no billing listener kept.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusTest {
    @Test
    public void startUpInventoryCheckLeavesTheStatusAtNotSubscribed() {
        MainActivity activity = MainScreen.installed();
        // Runs what start-up posted to the main looper, including the result of the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.subscription_state_ko), activity.subscriptionText.getText().toString());
        assertEquals(Color.RED, activity.subscriptionText.getCurrentTextColor());
        assertNull(activity.billingListener);
    }
}
