/*
 * Stores four on/off flags in one private SharedPreferences file named after this class, each with
 * its own save and load pair and a default of false. Every method looks the file up again through
 * the app context. Reset removes all four keys, so the next loads return the defaults.
 */
package tv.alnovia.smarttv.util;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import tv.alnovia.smarttv.App;

public class PreferenceManager {

    /**
     * The fully qualified class name, so renaming or moving the class points to a new, empty file
     * and the stored flags read back as defaults.
     */
    private static final String APP_PREFERENCES = PreferenceManager.class.getName();

    private static final String INTERSTITIAL_INTERNET_TV = "interstitial_internet_tv";
    /**
     * Public so callers can compare against the value used when the key is absent.
     */
    public static final boolean INTERSTITIAL_INTERNET_TV_DEFAULT = false;

    private static final String INTERSTITIAL_PROVIDER_TV = "interstitial_provider_tv";
    public static final boolean INTERSTITIAL_PROVIDER_TV_DEFAULT = false;

    private static final String INTERSTITIAL_TV_PLUS = "interstitial_tv_plus";
    public static final boolean INTERSTITIAL_TV_PLUS_DEFAULT = false;

    private static final String INTERSTITIAL_FAVORITES = "interstitial_favorites";
    public static final boolean INTERSTITIAL_FAVORITES_DEFAULT = false;

    public static void saveInterstitialInternetTv(boolean value) {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        Editor ed = sPref.edit();
        ed.putBoolean(INTERSTITIAL_INTERNET_TV, value);
        // commit writes to disk synchronously on the calling thread, and its success result is
        // discarded; the same holds for the other save methods.
        ed.commit();
    }

    public static boolean loadInterstitialInternetTv() {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        // Returns the default until the first save, and again after a reset.
        return sPref.getBoolean(INTERSTITIAL_INTERNET_TV, INTERSTITIAL_INTERNET_TV_DEFAULT);
    }

    public static void saveInterstitialProviderTv(boolean value) {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        Editor ed = sPref.edit();
        ed.putBoolean(INTERSTITIAL_PROVIDER_TV, value);
        ed.commit();
    }

    public static boolean loadInterstitialProviderTv() {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return sPref.getBoolean(INTERSTITIAL_PROVIDER_TV, INTERSTITIAL_PROVIDER_TV_DEFAULT);
    }

    public static void saveInterstitialTvPlus(boolean value) {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        Editor ed = sPref.edit();
        ed.putBoolean(INTERSTITIAL_TV_PLUS, value);
        ed.commit();
    }

    public static boolean loadInterstitialTvPlus() {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return sPref.getBoolean(INTERSTITIAL_TV_PLUS, INTERSTITIAL_TV_PLUS_DEFAULT);
    }

    public static void saveInterstitialFavorites(boolean value) {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        Editor ed = sPref.edit();
        ed.putBoolean(INTERSTITIAL_FAVORITES, value);
        ed.commit();
    }

    public static boolean loadInterstitialFavorites() {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return sPref.getBoolean(INTERSTITIAL_FAVORITES, INTERSTITIAL_FAVORITES_DEFAULT);
    }

    /**
     * Removes the keys rather than writing false, so a later change to a default also applies to
     * cleared flags.
     */
    public static void resetInteristials() {
        SharedPreferences sPref = App.getAppContext().getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        Editor ed = sPref.edit();
        ed.remove(INTERSTITIAL_INTERNET_TV);
        ed.remove(INTERSTITIAL_PROVIDER_TV);
        ed.remove(INTERSTITIAL_TV_PLUS);
        ed.remove(INTERSTITIAL_FAVORITES);
        // A single commit applies all four removals together.
        ed.commit();
    }
}
