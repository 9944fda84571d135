/*
 * Gives one activity its own set of ad service instances, one per factory, keyed by factory name.
 * It forwards the activity lifecycle calls to each of them. To show an ad, it asks `AdManager` for
 * the binding currently used at a position, picks this context's service by the binding's name,
 * and passes it to `AdManager`. `AdManager` checks availability and supplies the key and options.
 */
package tv.alnovia.smarttv.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Map;

import tv.alnovia.smarttv.ad.impl.AdBinding;
import tv.alnovia.smarttv.ad.impl.AdService;
import tv.alnovia.smarttv.util.SimpleLogger;

public class AdContext {
    private static final SimpleLogger sLogger = new SimpleLogger(AdContext.class.getSimpleName());

    private final AdManager mAdManager = AdManager.getInstance();
    /**
     * Each `AdContext` gets fresh services from every factory, so services are not shared between
     * activities.
     */
    private final Map<String, AdService> mServices = mAdManager.createAllServices();

    public boolean isEnabled() {
        return mAdManager.isEnabled();
    }

    public boolean isReady() {
        return mAdManager.isReady();
    }

    /**
     * Forwards to every service in the map, in the `HashMap`'s iteration order.
     */
    public void onCreate(final Context context) {
        for (AdService service : mServices.values()) {
            service.onCreate(context);
        }
    }

    public void onResume(final Context context) {
        for (AdService service : mServices.values()) {
            service.onResume(context);
        }
    }

    public void onPause(final Context context) {
        for (AdService service : mServices.values()) {
            service.onPause(context);
        }
    }

    public void onDestroy(final Context context) {
        for (AdService service : mServices.values()) {
            service.onDestroy(context);
        }
    }

    public void showMidRoll(final AdPosition position, final LayoutInflater inflater, final ViewGroup parent) {
        // A position is bound only after `AdManager.apply` has received a server binding for it.
        // Until then the call only logs.
        final AdBinding adBinding = mAdManager.getUsedBinding(position);
        if (adBinding != null) {
            sLogger.i("Show " + adBinding);
            mAdManager.showMidRoll(mServices.get(adBinding.getName()), position, inflater, parent);
        }
        else {
            sLogger.i("Ad " + position + " wasn't showed 'cuz hadn't been binded");
        }
    }

    public void showMidRoll(final AdPosition position, final Context context) {
        final AdBinding adBinding = mAdManager.getUsedBinding(position);
        if (adBinding != null) {
            sLogger.i("Show " + adBinding);
            mAdManager.showMidRoll(mServices.get(adBinding.getName()), position, context);
        }
        else {
            sLogger.i("Ad " + position + " wasn't showed 'cuz hadn't been binded");
        }
    }

    public void showPreRoll(final Context context) {
        showPreRoll(context, false);
    }

    /**
     * Pre-roll always uses `ON_START`. Passing `bForce` as true lets it show even if a pre-roll
     * was already shown in this process.
     */
    public void showPreRoll(final Context context, final boolean bForce) {
        final AdPosition position = AdPosition.ON_START;
        final AdBinding adBinding = mAdManager.getUsedBinding(position);
        if (adBinding != null) {
            sLogger.i("Show " + adBinding);

            mAdManager.showPreRoll(mServices.get(adBinding.getName()), context, bForce);
        }
        else {
            sLogger.i("Ad " + position + " wasn't showed 'cuz hadn't been binded");
        }
    }

    public void showPostRoll(final AdPosition position, final Context context) {
        final AdBinding adBinding = mAdManager.getUsedBinding(position);
        if (adBinding != null) {
            sLogger.i("Show " + adBinding);

            mAdManager.showPostRoll(position, mServices.get(adBinding.getName()), context);
        }
        else {
            sLogger.i("Ad " + position + " wasn't showed 'cuz hadn't been binded");
        }
    }
}
