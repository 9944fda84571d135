/*
 * Central coordinator for ads. At construction it collects every supported (position, factory)
 * binding from the service factories. `apply()` then selects which of them the server wants used
 * at each position. Showing an ad requires both the enabled flag, toggled by purchase events, and
 * a binding for the position. Readiness and enabling happen in either order: `AdReadyEvent` is
 * posted by whichever of `enable()` or the first `apply()` completes the pair. It also listens for
 * ad show and error events on the app event bus.
 */
package tv.alnovia.smarttv.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.Subscribe;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.event.AdDisableEvent;
import tv.alnovia.smarttv.ad.event.AdErrorEvent;
import tv.alnovia.smarttv.ad.event.AdReadyEvent;
import tv.alnovia.smarttv.ad.event.AdShowEvent;
import tv.alnovia.smarttv.ad.impl.AdBinding;
import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.ad.impl.AdService;
import tv.alnovia.smarttv.ad.impl.AdServiceFactory;
import tv.alnovia.smarttv.ad.service.AdServicesFactory;
import tv.alnovia.smarttv.ad.service.GoogleAdMob;
import tv.alnovia.smarttv.billing.event.PurchaseListChangeEvent;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.tv.PreAppRollOperations;
import tv.alnovia.smarttv.util.SimpleLogger;

public class AdManager {
    private static final SimpleLogger sLogger = new SimpleLogger(AdManager.class.getSimpleName());
    private static AdManager sInstance;

    /**
     * All known bindings by position, built once from the factories; several factories may support
     * the same position.
     */
    private final Multimap<AdPosition, AdBinding> mAllServices = ArrayListMultimap.create();
    /**
     * At most one used binding per position, chosen by the latest `apply()`.
     */
    private final Map<AdPosition, AdBinding> mUsedServices = new EnumMap<AdPosition, AdBinding>(AdPosition.class);
    private final Collection<AdServiceFactory> mAllFactories;

    private Context mContext;
    private boolean mEnabled;
    private boolean mReady;
    /**
     * Set after the first pre-roll and never reset, so by default pre-roll shows once per
     * `AdManager` lifetime.
     */
    private boolean mPreRollWasShown;

    public AdManager() {
        mAllFactories = AdServicesFactory.createServiceFactories();
        for (AdServiceFactory factory : mAllFactories) {
            for (AdKey key : factory.getSupportedKeys()) {
                // One binding per supported key, so a factory supporting two positions appears
                // under both.
                mAllServices.put(key.getPosition(), new AdBinding(key, factory));
            }
        }

        sInstance = this;
        AppEventBus.register(this, true);
    }

    public static AdManager getInstance() {
        return sInstance;
    }

    public void setContext(final Context context) {
        mContext = context;
    }

    public void enable() {
        // Calling `enable()` in a premium build throws `IllegalStateException`.
        Preconditions.checkState(!App.isPremium());

        sLogger.d("Ad is enabled");
        mEnabled = true;
        PreAppRollOperations.getInstance().updateFromServer(mContext);
        // If bindings arrived before ads were enabled, ready is announced here. Otherwise the
        // first `apply()` announces it.
        if (mReady) {
            AppEventBus.post(new AdReadyEvent());
        }

    }

    public void disable() {
        sLogger.d("Ad is disabled");
        // `AdDisableEvent` is posted only on the enabled-to-disabled transition, so repeated
        // purchase events do not repeat it.
        if (mEnabled) {
            mEnabled = false;
            AppEventBus.post(new AdDisableEvent());
        }
    }

    public void apply(final List<AdBinding> bindings) {
        sLogger.i("Received bindings " + bindings);

        // Every `apply` replaces all previous choices; a position missing from the new list
        // becomes unbound.
        mUsedServices.clear();

        for (AdBinding binding : bindings) {
            for (AdBinding serviceBinding : mAllServices.get(binding.getPosition())) {
                // Only bindings matching a known factory binding are used; unknown ones are
                // ignored. If the list names a position twice, the later match wins.
                if (binding.equals(serviceBinding)) {
                    serviceBinding.syncOptions(binding);
                    mUsedServices.put(serviceBinding.getPosition(), serviceBinding);
                    sLogger.i("Bind AdService " + serviceBinding.getName() + " to " + serviceBinding.getPosition());

                    break;
                }
            }
        }

        // `AdReadyEvent` fires only on the first `apply` while enabled; later applies just refresh
        // the bindings.
        if (!mReady && mEnabled) {
            AppEventBus.post(new AdReadyEvent());
        }

        mReady = true;
    }

    @Subscribe
    public void onAdShow(final AdShowEvent event) {
        // Relies on `createClosableView` having stored the close button as the parent's tag. The
        // button becomes visible only after the ad has actually shown.
        if (event.getKey().getPosition().isClosable()) {
            // The close button is stored as the tag of the ad parent
            ((View) event.getParent().getTag()).setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onAdError(final AdErrorEvent event) {
        final Throwable cause = event.getCause();
        if (cause != null) {
            sLogger.i("Cannot load ad " + cause);
        }
        else {
            sLogger.i("Cannot load ad " + event.getService().getName() + " " + event.getMessage());
        }
    }

    @Subscribe
    public void onPurchaseChangeEvent(PurchaseListChangeEvent event) {
        if (event.isPurchased()) {
            disable();
        }
        else {
            enable();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    private boolean isAvailable(final AdPosition position) {
        return isEnabled() && mUsedServices.containsKey(position);
    }

    public boolean isReady() {
        return mReady;
    }

    private ViewGroup createClosableView(final LayoutInflater inflater, final ViewGroup parent) {
        // With a non-null root, `inflate` attaches the layout to `parent` and returns it, so the
        // lookups below search inside `parent`.
        final View proxyView = inflater.inflate(R.layout.closable_ad, parent);

        View closeBtn = proxyView.findViewById(R.id.adClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Closing clears the whole outer parent, removing the ad and its close frame
                // together.
                parent.removeAllViews();
            }
        });

        final ViewGroup adParent = (ViewGroup) proxyView.findViewById(R.id.adParent);
        adParent.setTag(closeBtn);

        return adParent;
    }

    public Map<String, AdService> createAllServices() {
        final Map<String, AdService> result = new HashMap<String, AdService>();
        for (AdServiceFactory factory : mAllFactories) {
            result.put(factory.getName(), factory.createService());
        }

        return result;
    }

    public AdBinding getUsedBinding(final AdPosition position) {
        return mUsedServices.get(position);
    }

    public void showMidRoll(final AdService service, final AdPosition position, final Context context) {
        if (isAvailable(position)) {
            final AdBinding binding = mUsedServices.get(position);
            service.showMidRoll(binding.getKey(), binding.getOptions(), context);
        }
    }

    public void showMidRoll(final AdService service, final AdPosition position,
                            final LayoutInflater inflater, final ViewGroup parent) {
        // The parent is emptied even when no ad is available, so a stale ad never stays on screen.
        parent.removeAllViews();
        if (isAvailable(position)) {
            final AdBinding binding = mUsedServices.get(position);
            // Closable positions get the inner `adParent` from the closable layout; others render
            // straight into `parent`.
            final ViewGroup adParent = position.isClosable() ? createClosableView(inflater, parent) : parent;
            service.showMidRoll(binding.getKey(), binding.getOptions(), inflater, adParent);
        }
    }

    public void showPreRoll(final AdService service, final Context context, boolean bForce) {
        final AdPosition position = AdPosition.ON_START;
        // For example, a non-AdMob service passes the first test at once. An AdMob service passes
        // only when the pre-app roll's URL equals the `interstitial_key` string. Both then also
        // need pre-roll not yet shown (or `bForce`), ads enabled, and `ON_START` bound.
        if ((!(service instanceof GoogleAdMob) || (PreAppRollOperations.getInstance().getPreAppRoll() != null
                && PreAppRollOperations.getInstance().getPreAppRoll().getUrl() != null
                && PreAppRollOperations.getInstance()
                    .getPreAppRoll().getUrl().equals(context.getString(R.string.interstitial_key))))
                && (!mPreRollWasShown || bForce) && isAvailable(position)) {
            // Marked before the service call, so a failed or slow show still counts as shown.
            mPreRollWasShown = true;
            final AdBinding binding = mUsedServices.get(position);
            service.showPreRoll(binding.getKey(), binding.getOptions(), context);
        }
    }

    public void showPostRoll(final AdPosition position, final AdService service, final Context context) {
        if (isAvailable(position)) {
            final AdBinding binding = mUsedServices.get(position);
            service.showPostRoll(binding.getKey(), binding.getOptions(), context);
        }
    }
}
