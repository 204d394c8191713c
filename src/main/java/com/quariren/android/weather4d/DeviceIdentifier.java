/*
 * Builds a device identifier from telephony or Wi-Fi data and keeps it in static fields.
 * initialize fills imei, wifiMac and deviceKey in that order and must run before those fields are
 * read. resolveDeviceId returns "DEBUG" while a debugger is attached; otherwise it uses the
 * telephony device id and falls back to the Wi-Fi MAC when that id is null.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceIdentifier {
    protected static String wifiMac;
    protected static String imei;
    protected static String deviceKey;

    /**
     * Digests the input's platform-default bytes with MD5 and appends each byte, masked to 0–255,
     * as lowercase hex from Integer.toHexString.
     */
    protected static String md5(String in) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(in.getBytes());
        byte[] messageDigest = digest.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }
        return hexString.toString();
    }

    public static void initialize(Context context) throws NoSuchAlgorithmException {
        imei = getImei(context);
        wifiMac = getWifiMac(context);
        // resolveDeviceId queries telephony and Wi-Fi again instead of reusing the fields set
        // above. With no MAC available, deviceKey can therefore hold a different random hash from
        // wifiMac.
        deviceKey = resolveDeviceId(context);
    }

    protected static String resolveDeviceId(Context c) throws NoSuchAlgorithmException {
        String result = null;
        if (Debug.isDebuggerConnected()) {
            return "DEBUG";
        }
        result = getImei(c);
        if (result == null) {
            result = getWifiMac(c);
        }
        return result;
    }

    /**
     * With no connection info or no MAC, the result is the hash of a random UUID, so it changes on
     * every call. A real MAC has its colons and dots removed.
     */
    private static String getWifiMac(Context c) throws NoSuchAlgorithmException {
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String result = null;
        if (wInfo != null && wInfo.getMacAddress() != null) {
            result = wInfo.getMacAddress().replace(":", "").replace(".", "");
        } else {
            result = md5(UUID.randomUUID().toString());
        }
        return result;
    }

    /**
     * Returns null when the telephony service is unavailable, which sends resolveDeviceId to the
     * Wi-Fi fallback.
     */
    private static String getImei(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String result = null;
        if (telephonyManager != null) {
            result = telephonyManager.getDeviceId();
        }
        return result;
    }
}
