/*
 * Shows and saves app settings: UI language, channel filters by country and by category, a UDP
 * proxy, a privacy policy link and ad slots. initUI binds the views and copies the country and
 * category lists from PlayBundle. The "checked of total" subtitles are recounted against the saved
 * filters on create, when a filter dialog closes, and when a playlist of the INTERNET type
 * changes. Picking a different language saves it, refreshes PlayBundle and restarts this activity,
 * setting a static flag so that leaving later by Home or Back opens MainActivity with CLEAR_TOP.
 * The proxy settings are written on every pause.
 */
package tv.alnovia.smarttv.gui.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.BaseActivity;
import tv.alnovia.smarttv.LocalizationManager;
import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.event.AdReadyEvent;
import tv.alnovia.smarttv.gui.main.MainActivity;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.PlaylistType;
import tv.alnovia.smarttv.tv.event.PlaylistChangeEvent;

public class SettingsActivity extends BaseActivity {

    private Spinner mLanguagesSpinner;

    private static final String ACTION_LANGUAGE_SELECTED = "Language selected";
    /**
     * Static so the flag set before a restart is still seen by the new instance of this activity.
     */
    private static boolean mRestartIsNecessary = false;

    private static final String LINK_PRIVACY_POLICY = "http://policy.example/privacy_policy.html";
    private TextView linkToPrivacyPolicy;

    private final Settings mSettings = Settings.getInstance();
    private PlayBundle mPlayBundle = PlayBundle.getInstance();

    /**
     * Replaced as whole lists by onPlaylistChange rather than changed in place; passed to the
     * filter dialogs and counted by calcCheckedFrom.
     */
    private volatile ArrayList<String> categoriesList;
    private volatile ArrayList<String> countriesList;
    private TextView mCheckedFromCountries;
    private TextView mCheckedFromGenre;

    private Playlist mCurrentPlaylist;

    private CheckBox mUdpProxyEnabled;
    private EditText mUdpProxyHost;
    private EditText mUdpProxyPort;

    private View mUdpProxyLayout;

    private ViewGroup mBanner;

    /**
     * Recounts both subtitles after either filter dialog closes.
     */
    private PopupWindow.OnDismissListener onCloseDialogListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            calcSubTitlesForCountriesAndGenres();
        }
    };

    @Subscribe
    public void onPlaylistChange(PlaylistChangeEvent event) {
        final Playlist playlist = event.getPlaylist();
        if (mCurrentPlaylist.getType() == playlist.getType()) {
            categoriesList = new ArrayList<String>(mPlayBundle.getCategories());
            countriesList = new ArrayList<String>(mPlayBundle.getCountries());
            calcSubTitlesForCountriesAndGenres();
        }
    }

    @Subscribe
    public void onAdReady(AdReadyEvent event) {
        mAdContext.showMidRoll(AdPosition.PAGE_STATIC, getLayoutInflater(), mBanner);
        mAdContext.showMidRoll(AdPosition.SEARCH_BOX, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        calcSubTitlesForCountriesAndGenres();

        // Shows the ad slots straight away when the ad context is already ready, without waiting
        // for the event.
        if (mAdContext.isReady())
            onAdReady(null);

        checkTestApp();
    }

    @SuppressWarnings("deprecation")
    private void initUI() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_settings);
        setTitle(R.string.action_settings_title);

        mLanguagesSpinner = (Spinner) findViewById(R.id.languages_spinner);

        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.settings_languageList, android.R.layout.simple_spinner_dropdown_item);

        mLanguagesSpinner.setAdapter(adapter);
        // The selection is set before the listener is attached. The callback for this initial
        // position matches getLanguageIndex and is ignored by the check in
        // mOnItemLanguageSelected.
        mLanguagesSpinner.setSelection(mSettings.getLanguageIndex());
        mLanguagesSpinner.setOnItemSelectedListener(mOnItemLanguageSelected);

        linkToPrivacyPolicy = (TextView) findViewById(R.id.settings_link_to_privacy_policy);
        makeLinkPrivacyPolicy();

        mCurrentPlaylist = mPlayBundle.getPlaylist(PlaylistType.INTERNET);

        mUdpProxyEnabled = (CheckBox) findViewById(R.id.use_udp_proxy);
        mUdpProxyHost = (EditText) findViewById(R.id.ip_address_udp_proxy);
        mUdpProxyPort = (EditText) findViewById(R.id.port);
        mUdpProxyLayout = findViewById(R.id.table_udp_proxy);
        mBanner = (ViewGroup) findViewById(R.id.bannerImage);

        // The fields are filled only when the proxy is enabled; otherwise the layout keeps the
        // visibility set in its layout file.
        if (mSettings.isUdpProxyEnabled()) {
            mUdpProxyEnabled.setChecked(true);
            mUdpProxyLayout.setVisibility(View.VISIBLE);

            mUdpProxyHost.setText(mSettings.getUdpProxyHost());
            mUdpProxyPort.setText(String.valueOf(mSettings.getUdpProxyPort()));
        }

        countriesList = new ArrayList<String>(mPlayBundle.getCountries());
        categoriesList = new ArrayList<String>(mPlayBundle.getCategories());
        mCheckedFromCountries = (TextView) findViewById(R.id.checked_from_country);
        mCheckedFromGenre = (TextView) findViewById(R.id.checked_from_genre);
    }

    /**
     * Underlines the whole string and makes it clickable to open the policy page in a browser. The
     * LinkMovementMethod is needed for the ClickableSpan to get taps.
     */
    private void makeLinkPrivacyPolicy() {
        linkToPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        final String link = getString(R.string.settings_link_to_privacy_policy);
        final SpannableString resultSpannable = new SpannableString(getString(R.string.settings_link_to_privacy_policy));
        resultSpannable.setSpan(new UnderlineSpan(), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_PRIVACY_POLICY));
                startActivity(browserIntent);
            }
        };

        resultSpannable.setSpan(clickableSpan, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkToPrivacyPolicy.setText(resultSpannable);
    }

    /**
     * Counts the saved filter entries that occur in dataList and shows them against the list size.
     * For example, saved [A, B, X] against [A, B, C, D] gives 2 and 4. A duplicate saved entry is
     * counted each time it occurs. Any titleId other than the country one uses the saved
     * categories.
     */
    private void calcCheckedFrom(int titleId, List<String> dataList,  TextView view) {
        final List<String> prefList;

        if (titleId == R.string.settings_channelList_byCountry)
            prefList = mSettings.getFilterCountries();
        else
            prefList = mSettings.getFilterCategories();

        int count = 0;
        for (int i = 0; i < prefList.size(); i++) {
            if (dataList.contains(prefList.get(i)))
                count++;
        }

        view.setText(getString(R.string.settings_channelList_count, count, dataList.size()));
    }

    private void calcSubTitlesForCountriesAndGenres() {
        calcCheckedFrom(R.string.settings_channelList_byCountry, countriesList, mCheckedFromCountries);
        calcCheckedFrom(R.string.settings_channelList_byCategory, categoriesList, mCheckedFromGenre);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // startMainActivity runs before the flag is cleared because its precondition needs
                // the flag set.
                if (mRestartIsNecessary) {
                    startMainActivity();
                    mRestartIsNecessary = false;
                }
                sendEvent("Action", "Home");
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onByCountryClick(View v) {
        final SettingsDialog byCountryDialog = SettingsDialog.newInstance(R.string.settings_channelList_byCountry, countriesList);
        byCountryDialog.setDismissListener(onCloseDialogListener);
        byCountryDialog.show(getFragmentManager(), "byCountryDialog");
    }

    public void onByGenreClick(View v) {
        final SettingsDialog byGenreDialog = SettingsDialog.newInstance(R.string.settings_channelList_byCategory, categoriesList);
        byGenreDialog.setDismissListener(onCloseDialogListener);
        byGenreDialog.show(getFragmentManager(), "byGenreDialog");
    }

    public void onUseUdpClick(View v) {
        // INVISIBLE hides the proxy fields but keeps their space in the layout.
        if (!mUdpProxyEnabled.isChecked())
            mUdpProxyLayout.setVisibility(View.INVISIBLE);
        else
            mUdpProxyLayout.setVisibility(View.VISIBLE);
    }

    private final AdapterView.OnItemSelectedListener mOnItemLanguageSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos indexes AVAILABLE_LANGUAGES by position. Choosing the current language does
            // nothing.
            if (pos != mSettings.getLanguageIndex()) {
                sendEvent("Action", ACTION_LANGUAGE_SELECTED + " " + LocalizationManager.AVAILABLE_LANGUAGES[pos]);
                mSettings.setLanguage(LocalizationManager.AVAILABLE_LANGUAGES[pos]);
                mSettings.save();
                mPlayBundle.refresh();
                restartSettingsActivity();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sets the static flag before starting a fresh copy of this activity without animation and
     * finishing this one.
     */
    private void restartSettingsActivity() {
        mRestartIsNecessary = true;

        Intent i = new Intent(SettingsActivity.this, SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first; MainActivity is then started only if a language
        // change set the flag.
        super.onBackPressed();
        if (mRestartIsNecessary) {
            startMainActivity();
            mRestartIsNecessary = false;
        }
    }

    private void startMainActivity() {
        // Throws IllegalStateException when the flag is not set; both callers check it first.
        Preconditions.checkState(mRestartIsNecessary);

        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenName(SettingsActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The proxy stays disabled unless the box is checked, both fields are non-empty and the
        // port is a valid int.
        mSettings.disableUdpProxy();
        if (mUdpProxyEnabled.isChecked()) {
            final String host = mUdpProxyHost.getText().toString();
            final String strPort = mUdpProxyPort.getText().toString();

            if (host.length() > 0 && strPort.length() > 0)
                try {
                    mSettings.setUdpProxyAuthority(host, Integer.parseInt(strPort));
                } catch (NumberFormatException e) {
                    // The proxy stays disabled; the other settings are still saved below.
                }
        }

        // Saves on every pause, even when the box is unchecked or the port was rejected.
        mSettings.save();
    }
}
