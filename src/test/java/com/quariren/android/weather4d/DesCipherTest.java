/*
 * Round-trips a value through DesCipher keyed by an account string, and checks that encrypt
 * returns null for the key "short".
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {
    @Test
    public void expiryRoundTripsOnlyWithTheAccountKey() {
        DesCipher cipher = new DesCipher();
        String stored = cipher.encrypt("someone@example.com", "1790000000000");
        assertEquals("1790000000000", cipher.decrypt("someone@example.com", stored));
        assertNull(cipher.encrypt("short", "1790000000000"));
    }
}
