/*
 * Event carrying package ids. Being a UniqueEvent, any two are equal, so a newer one replaces a
 * waiting one whatever its list holds.
 */
package tv.alnovia.smarttv.billing.event;

import java.util.List;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class PackagePurchaseEvent extends UniqueEvent {
    private final List<String> mPurchasedPackagesIdList;

    /**
     * Stores the caller's list itself, not a copy.
     */
    public PackagePurchaseEvent(List<String> purchasedPackagesIdList) {
        mPurchasedPackagesIdList = purchasedPackagesIdList;
    }

    public List<String> getPurchasedPackagesIdList() {
        return mPurchasedPackagesIdList;
    }
}
