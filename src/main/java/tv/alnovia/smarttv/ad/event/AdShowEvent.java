/*
 * Announces on the event bus that an ad service has an ad ready for a key, optionally with the
 * view group that holds it.
 */
package tv.alnovia.smarttv.ad.event;

import android.view.ViewGroup;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.ad.impl.AdService;
import tv.alnovia.smarttv.framework.Event;

public class AdShowEvent extends Event {
    private final AdService mService;
    private final AdKey mKey;
    private final ViewGroup mParent;

    public AdShowEvent(AdService service, AdKey key) {
        // Valid only for keys whose position is not closable; otherwise the precondition in the
        // other constructor rejects the null parent.
        this(service, key, null);
    }

    public AdShowEvent(AdService service, AdKey key, ViewGroup parent) {
        // Closable positions (VIDEO_OVERLAY, PAGE_CORNER) must come with a parent, or
        // IllegalArgumentException is thrown.
        Preconditions.checkArgument(parent != null || !key.getPosition().isClosable());
        mService = service;
        mKey = key;
        mParent = parent;
    }

    @Override
    public String toString() {
        // Only the service name is printed; key and parent are left out.
        return MoreObjects.toStringHelper(getClass())
                .add("service", mService.getName())
                .toString();
    }

    /**
     * Identity rests on the service alone; key and parent are ignored.
     */
    @Override
    public boolean equals(Object o) {
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            AdShowEvent that = (AdShowEvent) o;
            result = mService.equals(that.mService);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mService.hashCode();
    }

    public AdKey getKey() {
        return mKey;
    }

    public ViewGroup getParent() {
        return mParent;
    }
}
