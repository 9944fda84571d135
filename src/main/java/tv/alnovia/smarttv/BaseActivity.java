/*
 * Base for the app's activities. It ties each screen's lifecycle to analytics, the localized
 * language, the app event bus and a per-activity `AdContext`. The ad services are created,
 * resumed, paused and destroyed in step with the activity. An `ON_HOME` post-roll is offered each
 * time the activity pauses. Subclasses send screen and event hits through the shared tracker.
 */
package tv.alnovia.smarttv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tv.alnovia.smarttv.ad.AdContext;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.framework.AppEventBus;

public class BaseActivity extends Activity {
	protected static final String CATEGORY_ACTION = "Action";
	protected static final String ACTION_BACK_PRESSED = "Back pressed";
	protected static final String ACTION_HOME = "Home";

	protected Tracker	mTracker;
	/**
	 * Each activity has its own `AdContext`, which holds one ad service instance per factory.
	 */
	protected final AdContext mAdContext = new AdContext();
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		App application = (App) getApplication();
		mTracker = application.getDefaultTracker();
		// The locale is updated here, before subclasses inflate their layouts after calling
		// `super.onCreate`, so those layouts pick up the chosen language.
		LocalizationManager.updateActivityLocale (this);

		AppEventBus.register (this, false);
		mAdContext.onCreate(this);
	}

	@Override
	protected void onResume () {
		super.onResume ();

		// Facebook app activation is logged only in premium builds; `onPause` mirrors this with
		// deactivation.
		if ( App.isPremium() ) {
			AppEventsLogger.activateApp(this);
		}

		AppEventBus.startListening (this);
		mAdContext.onResume(this);
	}

	@Override
	protected void onPause () {
		super.onPause ();

		if ( App.isPremium() ) {
			AppEventsLogger.deactivateApp(this);
		}


		AppEventBus.stopListening (this);

		// The `ON_HOME` post-roll is requested before the ad services are paused. It does nothing
		// unless that position is bound and ads are enabled.
		mAdContext.showPostRoll(AdPosition.ON_HOME, this);
		mAdContext.onPause(this);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy ();

		AppEventBus.unregister (this);
		mAdContext.onDestroy(this);
	}

	protected void sendScreenName(String screenName) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	protected void sendEvent(String category, String action) {
		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action).build());
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		sendEvent(CATEGORY_ACTION, ACTION_BACK_PRESSED);
	}

	/**
	 * Must run after the layout is set, since it looks up the view. Layouts without
	 * `testTitleLayout` are left unchanged.
	 */
	protected void checkTestApp() {
		View testAppLayout = findViewById(R.id.testTitleLayout);
		if (testAppLayout != null) {
			if (App.isTestApp())
				testAppLayout.setVisibility(View.VISIBLE);
			else
				testAppLayout.setVisibility(View.GONE);
		}
	}
}
