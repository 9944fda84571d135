/*
 * Event carrying a PendingIntent; as a UniqueEvent, only the newest instance waits for a
 * subscriber that is not listening.
 */
package tv.alnovia.smarttv.billing.event;

import android.app.PendingIntent;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class PurchaseReadyEvent extends UniqueEvent {
    private final PendingIntent mPendingIntent;

    public PurchaseReadyEvent(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }
}
