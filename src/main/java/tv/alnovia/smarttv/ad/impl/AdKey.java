/*
 * Identifies an ad slot as a position plus a type. Value equality lets fresh AdKey.of instances
 * look up entries in tables keyed by AdKey, such as the engines' unit-id maps.
 */
package tv.alnovia.smarttv.ad.impl;

import com.google.common.base.Objects;

import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.AdType;

public class AdKey {
    /**
     * Factory method.
     */
    public static AdKey of(AdPosition position, AdType type) {
        return new AdKey(position, type);
    }

    private final AdPosition mPosition;
    private final AdType mType;

    /**
     * Private so instances come only from of(). Each call creates a new object, so keys must be
     * compared with equals rather than ==.
     */
    private AdKey(AdPosition position, AdType type) {
        mPosition = position;
        mType = type;
    }

    @Override
    public boolean equals(Object o) {
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            AdKey key = (AdKey) o;
            // Enum fields are compared by reference, which is exact for enum constants; two null
            // positions or types also match.
            if (mPosition != key.mPosition) {
                result = false;
            } else {
                if (mType != key.mType) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPosition, mType);
    }

    public AdPosition getPosition() {
        return mPosition;
    }

    public AdType getType() {
        return mType;
    }
}
