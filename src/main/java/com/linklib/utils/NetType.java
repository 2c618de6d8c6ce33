/*
 * Single-constant enum whose getMac reads the Wi-Fi address from WifiManager's current connection
 * info and lowercases it.
 */
package com.linklib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public enum NetType {
    WIFI;

    /**
     * The interface's MAC address as aa:bb:cc:dd:ee:ff, or "" when it cannot be read.
     */
    public String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A missing service, connection info or address gives "", and so does any exception
            // caught below, so callers test only for empty.
            return mac == null ? "" : mac.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
