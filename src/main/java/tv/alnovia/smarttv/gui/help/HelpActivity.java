/*
 * Shows a help screen whose title and HTML body come from the help model held by PlayBundle, with
 * clickable links, and puts ads into it. Ad placement lives in onAdReady, which runs directly from
 * onCreate when the ad context is already ready, or later as an event-bus subscriber when an
 * AdReadyEvent is posted.
 */
package tv.alnovia.smarttv.gui.help;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;

import tv.alnovia.smarttv.BaseActivity;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.event.AdReadyEvent;
import tv.alnovia.smarttv.tv.HelpModel;
import tv.alnovia.smarttv.tv.PlayBundle;

public class HelpActivity extends BaseActivity {
	private final HelpModel mHelp = PlayBundle.getInstance().getHelp();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(mHelp.getTitle());

		TextView helpView = (TextView) findViewById(R.id.helpText);
		helpView.setText(Html.fromHtml(mHelp.getPage()));
		// Without LinkMovementMethod the links parsed from the HTML would be displayed but would
		// not respond to taps.
		helpView.setMovementMethod(LinkMovementMethod.getInstance());

		// Ads that became ready before this screen was created are shown at once; null is passed
		// because onAdReady never reads its event.
		if (mAdContext.isReady()) {
			onAdReady(null);
		}

		checkTestApp();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home button is reported as an analytics event and then just closes
			// this screen.
			sendEvent("Action", "Home");
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Subscribe
	public void onAdReady(AdReadyEvent event) {
		// One ad goes into the layout's banner container and a second uses the activity itself.
		ViewGroup banner = (ViewGroup) findViewById(R.id.bannerInHelpActivity);
		mAdContext.showMidRoll(AdPosition.PAGE_STATIC, getLayoutInflater(), banner);

		mAdContext.showMidRoll(AdPosition.SEARCH_BOX, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		sendScreenName(HelpActivity.class.getSimpleName());
	}
}
