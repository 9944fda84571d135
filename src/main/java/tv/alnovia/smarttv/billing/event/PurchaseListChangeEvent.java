/*
 * Event with a purchased flag; equality ignores the flag, so a waiting true is overwritten by a
 * later false.
 */
package tv.alnovia.smarttv.billing.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class PurchaseListChangeEvent extends UniqueEvent {
    private final boolean mPurchased;

    public PurchaseListChangeEvent(boolean purchased) {
        mPurchased = purchased;
    }

    public boolean isPurchased() {
        return mPurchased;
    }
}
