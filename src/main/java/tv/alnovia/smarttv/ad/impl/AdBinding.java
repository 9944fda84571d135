/*
 * Pairs an ad key with an ad service, given either by a factory or by a name with option strings,
 * and compares bindings by key and case-insensitive service name. Bindings built from a factory
 * start with an empty option map until syncOptions takes another binding's map.
 */
package tv.alnovia.smarttv.ad.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Collections;
import java.util.Map;

import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.AdType;

/**
 * Ad service configuration. Defines type of ad to be shown (e.g. ON_START + VIDEO),
 * ad service engine name and engine-specific options. Options are optional part of
 * ad service configuration.
 */
public class AdBinding {
    private final AdKey mKey;
    private final AdServiceFactory mServiceFactory;
    private final String mName;
    /**
     * Starts empty, so factory-built bindings return an empty map until synced. The name-based
     * constructor overwrites it with whatever map it is given.
     */
    private Map<String, String> mOptions = Collections.emptyMap();

    public AdBinding(AdKey key, String name, Map<String, String> options) {
        mKey = key;
        // Name-based bindings have no factory, so getServiceFactory returns null for them.
        mServiceFactory = null;
        mName = name;
        mOptions = options;
    }

    public AdBinding(AdKey key, AdServiceFactory serviceFactory) {
        mKey = key;
        mServiceFactory = serviceFactory;
        mName = serviceFactory.getName();
    }

    @Override
    public boolean equals(Object o) {
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            AdBinding binding = (AdBinding) o;
            if (!mKey.equals(binding.mKey)){
                result = false;
            } else {
                // Names match ignoring case, e.g. "googleadmob" equals "GoogleAdMob"; the factory
                // and options play no part in equality.
                if (!mName.equalsIgnoreCase(binding.mName)) {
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
        return Objects.hashCode(mKey, mName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(AdBinding.class)
                .add("position", getPosition())
                .add("type", getType())
                .add("service", getName())
                .toString();
    }

    public void syncOptions(AdBinding other) {
        // Takes the other binding's map by reference; no copy is made, so both bindings then share
        // one map object.
        mOptions = other.mOptions;
    }

    public Map<String, String> getOptions() {
        return mOptions;
    }

    public AdKey getKey() {
        return mKey;
    }

    public AdPosition getPosition() {
        return mKey.getPosition();
    }

    public AdType getType() {
        return mKey.getType();
    }

    public AdServiceFactory getServiceFactory() {
        return mServiceFactory;
    }

    public String getName() {
        return mName;
    }
}
