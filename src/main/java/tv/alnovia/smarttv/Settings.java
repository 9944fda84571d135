/*
 * Holds user preferences in memory as a singleton. These are the UI language, favourite channel
 * ids, country and category filters, and an optional UDP proxy host and port. The constructor
 * registers the instance and immediately loads from the "settings" `SharedPreferences` file
 * through the application context, so `App.instance` must already be set. List values are stored
 * as comma-joined strings. Changes are kept only in memory until `save()` is called.
 */
package tv.alnovia.smarttv;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class Settings {
	/**
	 * Set by the constructor; null until `App.onCreate` constructs `Settings`.
	 */
	private static Settings sInstance;
	public static Settings getInstance() {
		return sInstance;
	}

	private static final String FILE_NAME = "settings";
	private static final String KEY_LANGUAGE = "Language";
	private static final String KEY_FAVORITES = "Favorites";
	private static final String KEY_FILTER_COUNTRIES = "FilterCountries";
	private static final String KEY_FILTER_CATEGORIES = "FilterCategories";
	private static final String KEY_UDP_PROXY_HOST = "UdpProxyHost";
	private static final String KEY_UDP_PROXY_PORT = "UdpProxyPort";

	/**
	 * Starts as the system language, or "en" if it is not supported; a stored value then replaces
	 * it in `load()`.
	 */
	private String mLanguage = LocalizationManager.findCurrentLanguage();
	private final List<Integer> mFavoriteChannelIds = new ArrayList<Integer> ();
	private final List<String>	mFilterCountries = new ArrayList<String>();
	private final List<String>	mFilterCategories = new ArrayList<String>();

	private String mUdpProxyHost;
	private int    mUdpProxyPort;

	public Settings () {
		sInstance = this;
		load ();
	}

	public String getLanguage() {
		return mLanguage;
	}

	/**
	 * Falls back to 0, the default language's index, when the language is not in the list.
	 */
	public int getLanguageIndex() {
		final String[] availableLanguages = LocalizationManager.AVAILABLE_LANGUAGES;

		for (int i = 0; i < availableLanguages.length; i++) {
			if (mLanguage.equals(availableLanguages[i])) {
				return i;
			}
		}

		return 0;
	}

	public void setLanguage(String language) {
		// Filters are cleared only when the language actually changes, because filter values are
		// tied to the language.
		if (!mLanguage.equals(language)) {
			mLanguage = language;
			Locale.setDefault(new Locale(mLanguage));
			mFilterCountries.clear();
			mFilterCategories.clear();
		}
	}

	public Collection<Integer> getFavoriteChannelIds() {
		// Returns the live list, so callers add and remove favourites directly; `save()` persists
		// them.
		return mFavoriteChannelIds;
	}

	public void setFilterCountries(Collection<String> countries) {
		mFilterCountries.clear();
		mFilterCountries.addAll(countries);
	}

	public void setFilterCategories(Collection<String> genres) {
		mFilterCategories.clear();
		mFilterCategories.addAll(genres);
	}

	public List<String> getFilterCountries() {
		return mFilterCountries;
	}

	public List<String> getFilterCategories() {
		return mFilterCategories;
	}

	public boolean isUdpProxyEnabled() {
		// A null host means the proxy is off. `disableUdpProxy()` sets the host to null and the
		// port to 0.
		return mUdpProxyHost != null;
	}

	public String getUdpProxyHost() {
		return mUdpProxyHost;
	}

	public int getUdpProxyPort() {
		return mUdpProxyPort;
	}

	public void disableUdpProxy() {
		setUdpProxyAuthority(null, 0);
	}

	public void setUdpProxyAuthority(String host, int port) {
		mUdpProxyHost = host;
		mUdpProxyPort = port;
	}

	public void save () {
		SharedPreferences settings = App.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(KEY_LANGUAGE, mLanguage);
		editor.putString(KEY_FAVORITES, Joiner.on(',').join(mFavoriteChannelIds));
		// Writing a null host through `putString` removes the key, so `load()` falls back to null
		// and the proxy stays disabled.
		editor.putString(KEY_UDP_PROXY_HOST, mUdpProxyHost);
		editor.putInt(KEY_UDP_PROXY_PORT, mUdpProxyPort);
		// List entries must not contain commas, because `load()` splits on them.
		editor.putString(KEY_FILTER_COUNTRIES, Joiner.on(',').join(mFilterCountries));
		editor.putString(KEY_FILTER_CATEGORIES, Joiner.on(',').join(mFilterCategories));

		// `commit()` writes synchronously and blocks the calling thread until the file is written.
		editor.commit();
	}

	private void load() {
		final SharedPreferences preferences = App.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The language is restored before the filters are read, because `setLanguage` clears the
		// filters when the language changes.
		setLanguage(preferences.getString(KEY_LANGUAGE, mLanguage));

		for (String id : Splitter.on(',').omitEmptyStrings().split(preferences.getString(KEY_FAVORITES, ""))) {
			// Any non-numeric id throws `NumberFormatException` from the constructor. Empty
			// pieces, such as from an empty string, are skipped.
			mFavoriteChannelIds.add(Integer.parseInt(id));
		}

		for(String country: Splitter.on(',').omitEmptyStrings().split(preferences.getString(KEY_FILTER_COUNTRIES, ""))) {
			mFilterCountries.add(country);
		}

		for(String category: Splitter.on(',').omitEmptyStrings().split(preferences.getString (KEY_FILTER_CATEGORIES, ""))) {
			mFilterCategories.add(category);
		}

		mUdpProxyHost = preferences.getString(KEY_UDP_PROXY_HOST, null);
		mUdpProxyPort = preferences.getInt(KEY_UDP_PROXY_PORT, 0);
	}

}
