/*
 * Base class for ad engines. Subclasses override only the show methods they support, and the rest
 * throw UnsupportedOperationException. The lifecycle hooks do nothing unless overridden.
 */
package tv.alnovia.smarttv.ad.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Ad engine stub that is capable to display some ad.
 */
public abstract class AdService {
    public abstract String getName();

    public void showMidRoll(AdKey key, Map<String, String> options, Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Both shown engines override this variant: they build a banner view from the inflater's
     * context and add it to parent.
     */
    public void showMidRoll(AdKey key, Map<String, String> options, LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException();
    }

    public void showPreRoll(AdKey key, Map<String, String> options, Context context) {
        throw new UnsupportedOperationException();
    }

    public void showPostRoll(AdKey key, Map<String, String> options, Context context) {
        throw new UnsupportedOperationException();
    }

    public void onCreate(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }
}
