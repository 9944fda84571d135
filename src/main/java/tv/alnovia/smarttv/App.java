/*
 * Sets up the process-wide application: it starts the analytics, crash-reporting and push SDKs,
 * decides premium mode, and builds the app's singleton components in a fixed order. Each component
 * stores itself as its class's static instance when constructed, and the list only keeps them
 * reachable. `getResources()` overrides the locale with the language chosen in `Settings`, but
 * only once the component list exists. Static accessors expose the application context and
 * localized resources to code without a `Context` of its own.
 */
package tv.alnovia.smarttv;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.ImmutableList;
import com.onesignal.OneSignal;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.ad.AdOperations;
import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkChangeReceiver;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.PreAppRollOperations;
import tv.alnovia.smarttv.util.SimpleLogger;

public class App extends Application {
	public static final boolean TEST_PURCHASES = false;
	public static final boolean TEST_DURATION = false;

	private static boolean sPremium;
	private static boolean	testApp			= false;
	public static boolean isPremium () {
		return sPremium;
	}

	public static boolean isTestApp() {
		return testApp;
	}

	private static final SimpleLogger sLogger = new SimpleLogger (App.class.getSimpleName ());

	private List<Object> mInstances;
	private Tracker mTracker;
	@Override
	public void onCreate() {
		super.onCreate();
		YandexMetrica.initialize(getApplicationContext(), getResources().getString(R.string.yandex_partner_id));
		Fabric.with(this, new Crashlytics());
		OneSignal.startInit(this).init();
		// `instance` must be set before the component list is built, because the `Settings`
		// constructor reads preferences through `getAppContext()`. List order also matters:
		// `AdContext` and `AdOperations` read `AdManager.getInstance()` at construction, so
		// `AdManager` must already exist when they are created.
		instance = this;

		// Premium mode depends only on the package name. For example, a package name containing
		// "premium" sets it to true; every later `isPremium()` call returns this value.
		sPremium = getPackageName ().contains ("premium");
		sLogger.i ("Premium package: " + sPremium);

		// create singleton components
		mInstances = ImmutableList.<Object>of (
				new Settings (),
				new AppEventBus (),
				new NetworkService (),
				new ConnectivityManager2 (),
				new PlayBundle(),
				new AdManager(),
				new AdOperations(),
				new PreAppRollOperations(),
				new BillingManager()
		);

		// The connectivity components are created in the list above, so the receiver and
		// `ConnectivityManager2.getInstance()` can only be used after it is built.
		registerReceiver(new NetworkChangeReceiver(), NetworkChangeReceiver.newIntentFilter(this));
		ConnectivityManager2.getInstance().checkConnection();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Drops every cached bitmap so the system can reclaim that memory.
		NetworkService.getBitmapLruCache().evictAll();
	}

	@Override
	public Resources getResources() {
		// `mInstances` stays null until `onCreate` finishes building the list, including while the
		// `Settings` constructor runs. Until then the unmodified resources are returned, and the
		// not-yet-existing `Settings` singleton is never touched.
		if (mInstances == null) {
			return super.getResources();
		}
		else {
			final String language = Settings.getInstance().getLanguage();
			final Locale locale = new Locale(language);

			Resources resources = super.getResources();
			Configuration config = resources.getConfiguration();

			// Builds new `Resources` only when the language differs. For example, a setting of
			// "ru" against a configuration locale of "en" yields resources with locale "ru"; a
			// setting of "en" returns the existing object.
			if (config.locale == null || !language.equalsIgnoreCase(config.locale.getLanguage())) {
				config.locale = locale;
				resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
			}

			return resources;
		}
	}

	private static App instance;

    public static Context getAppContext() {
        return instance;
    }
	public static Resources getAppResources() {
		// Returns null before `onCreate` has set `instance`.
		return (instance == null) ? (null) : (instance.getResources());
	}

	@Override
	protected void attachBaseContext(final Context base) {
		super.attachBaseContext(base);
		// Multidex must be installed here, before `onCreate`, so classes from secondary dex files
		// can load during startup.
		MultiDex.install(this);
	}

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// The tracker is created lazily on first use. The method is synchronized so concurrent
		// callers share a single instance.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.analytics);
		}
		return mTracker;
	}
}
