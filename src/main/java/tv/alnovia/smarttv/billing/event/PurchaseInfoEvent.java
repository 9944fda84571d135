/*
 * Event carrying PurchaseItem details; it equals every other instance, so a waiting one is
 * replaced by the next one, list and all.
 */
package tv.alnovia.smarttv.billing.event;

import java.util.List;

import tv.alnovia.smarttv.billing.PurchaseItem;
import tv.alnovia.smarttv.framework.UniqueEvent;

public class PurchaseInfoEvent extends UniqueEvent {
    private final List<PurchaseItem> mPurchaseInfo;

    /**
     * Keeps the caller's list without copying it.
     */
    public PurchaseInfoEvent(List<PurchaseItem> purchaseInfo) {
        mPurchaseInfo = purchaseInfo;
    }

    public List<PurchaseItem> getPurchaseInfo() {
        return mPurchaseInfo;
    }
}
