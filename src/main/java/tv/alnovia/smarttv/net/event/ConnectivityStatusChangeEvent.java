package tv.alnovia.smarttv.net.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

/** An event to notify listeners that the connectivity status of this device has changed. */
public class ConnectivityStatusChangeEvent extends UniqueEvent {

    private final boolean mConnected;

    public ConnectivityStatusChangeEvent(boolean connected) {
        // The status after the change; true means the device is now connected.
        mConnected = connected;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
