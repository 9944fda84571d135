/*
 * Carries an ad failure from an ad service to the app event bus: the service, the ad key, a
 * message and, optionally, the exception behind it.
 */
package tv.alnovia.smarttv.ad.event;

import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.ad.impl.AdService;
import tv.alnovia.smarttv.framework.Event;

public class AdErrorEvent extends Event {
    private final AdService mService;
    private final AdKey mKey;
    private final String mMessage;
    private final Exception mCause;

    public AdErrorEvent(AdService service, AdKey key, Exception cause) {
        // Takes the message from the exception. A null cause throws NullPointerException here
        // before any field is set.
        this(service, key, cause.getMessage(), cause);
    }

    public AdErrorEvent(AdService service, AdKey key, String message) {
        // No exception is attached, so getCause returns null for events built this way.
        this(service, key, message, null);
    }

    public AdErrorEvent(AdService service, AdKey key, String message, Exception cause) {
        mService = service;
        mKey = key;
        mMessage = message;
        mCause = cause;
    }

    /**
     * Equality and hash use only the service, so two errors from the same service compare equal
     * even when their keys or messages differ.
     */
    @Override
    public boolean equals(Object o) {
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            AdErrorEvent that = (AdErrorEvent) o;
            result = mService.equals(that.mService);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mService.hashCode();
    }

    public AdService getService() {
        return mService;
    }

    public AdKey getKey() {
        return mKey;
    }

    public String getMessage() {
        return mMessage;
    }

    public Exception getCause() {
        return mCause;
    }
}
