/*
 * Reads the Wi-Fi MAC address from the system Wi-Fi service, returning null when no connection
 * info is available.
 */
package tv.alnovia.smarttv.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import tv.alnovia.smarttv.App;

public final class NetUtils {
    private NetUtils() {
    }

    public static String getMacAddress() {
        WifiManager mgr = (WifiManager) App.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgr.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
