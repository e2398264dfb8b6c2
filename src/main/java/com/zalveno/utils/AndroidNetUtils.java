/*
 * Gets a device MAC address from a native call, falling back to Wi-Fi connection info when that
 * returns null or empty.
 */
package com.zalveno.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class AndroidNetUtils {
    static {
        // Loaded once at class initialization, before getMacFromJNI can be called.
        System.loadLibrary("androidnet");
    }

    public native String getMacFromJNI();

    public static String getMacAddress(Context context) {
        AndroidNetUtils androidNetUtils = new AndroidNetUtils();
        String mac = androidNetUtils.getMacFromJNI();
        if (mac == null || mac.length() == 0) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wifiManager.getConnectionInfo().getMacAddress();
            if (wifiMac != null) {
                // Only this fallback strips separators, so "aa:bb:cc:dd:ee:ff" becomes
                // "aabbccddeeff".
                mac = wifiMac.replace(".", "").replace(":", "");
            }
        }

        // May still be null or empty if both sources fail.
        return mac;
    }

}
