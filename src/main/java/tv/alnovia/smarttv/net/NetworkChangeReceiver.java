/*
 * A broadcast receiver that makes the shared ConnectivityManager2 reread the network state on each
 * connectivity broadcast; that manager posts an event only when the connected state flips.
 */
package tv.alnovia.smarttv.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Rereads the connectivity on each connectivity broadcast.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public static IntentFilter newIntentFilter(Context context) {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager2.getInstance().checkConnection();
    }
}
