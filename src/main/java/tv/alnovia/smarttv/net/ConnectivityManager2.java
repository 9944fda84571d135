package tv.alnovia.smarttv.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.net.event.ConnectivityStatusChangeEvent;

/**
 * Keeps the device's connectivity as last read and tells when it changes.
 */
public class ConnectivityManager2 {
    private static ConnectivityManager2 sInstance;

    private boolean mConnected;

    public ConnectivityManager2() {
        sInstance = this;
    }

    public static ConnectivityManager2 getInstance() {
        return sInstance;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Reads the system's connectivity and posts ConnectivityStatusChangeEvent when it differs from
     * the last reading.
     */
    public void checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (connected != mConnected) {
            mConnected = connected;
            AppEventBus.post(new ConnectivityStatusChangeEvent(connected));
        }
    }
}
