/*
 * Event carrying a premium flag. Equality ignores the flag, so only the last flag posted reaches a
 * subscriber that was not listening.
 */
package tv.alnovia.smarttv.billing.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class PurchasePremiumListChangeEvent extends UniqueEvent {
    private final boolean mPremiumPurchased;

    public PurchasePremiumListChangeEvent(boolean premiumPurchased) {
        mPremiumPurchased = premiumPurchased;
    }

    public boolean isPremiumPurchased() {
        return mPremiumPurchased;
    }
}
