/*
 * Picks the UI language and applies it to an activity. It matches the system language against the
 * supported list, with English as the fallback. It then rewrites the activity's base resources
 * configuration when the `Settings` language differs from the current locale. `Settings` uses
 * `findCurrentLanguage` as its initial default.
 */
package tv.alnovia.smarttv;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import tv.alnovia.smarttv.util.SimpleLogger;

public class LocalizationManager {
	private static final SimpleLogger sLogger = new SimpleLogger (LocalizationManager.class.getSimpleName ());

	public static String findCurrentLanguage() {
		String systemLang = Locale.getDefault().getLanguage();

		// Exact match on the language code only. For example, system "ru" returns "ru", while "de"
		// falls through to "en".
		for (String language : AVAILABLE_LANGUAGES) {
			if (language.equals(systemLang)) {
				return systemLang;
			}
		}

		return DEFAULT_LANGUAGE;
	}

	public static final String[] AVAILABLE_LANGUAGES = { "en", "ru" };
	/**
	 * Refers to `AVAILABLE_LANGUAGES`, so it must stay declared after that array for static
	 * initialization to see it filled.
	 */
	public static final String DEFAULT_LANGUAGE = AVAILABLE_LANGUAGES[0];

	public static boolean updateActivityLocale(Activity activity) {
		final String language = Settings.getInstance().getLanguage();
		sLogger.i ("Expected activity language is " + language);

		final Locale locale = new Locale(language);
		// Also changes the process default locale, which affects any later code that formats text
		// with `Locale.getDefault()`.
		Locale.setDefault(locale);

		final Resources resources = activity.getBaseContext().getResources();
		final Configuration config = resources.getConfiguration();

		// Returns true only when the configuration was rewritten. A null locale counts as
		// different.
		if (config.locale == null || !language.equalsIgnoreCase(config.locale.getLanguage())) {
			sLogger.i ("Update activity locale from " + config.locale + " to " + locale);
			config.locale = locale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());

			return true;
		}
		else {
			sLogger.i ("Current activity locale is " + config.locale);
			return false;
		}
	}
}
