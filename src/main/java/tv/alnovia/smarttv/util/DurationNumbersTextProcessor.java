/*
 * Chooses how a number of days or months is worded from the app's language setting: Russian for
 * "ru" and English for anything else, including an unset language. Each call to
 * getForCurrentLocale builds a new instance.
 */
package tv.alnovia.smarttv.util;

import tv.alnovia.smarttv.Settings;

/**
 * Words a number of days or months in the app's language.
 */
public abstract class DurationNumbersTextProcessor {
    public enum DurationType {
        DAY,
        MONTH
    }

    public abstract String messageSelectedN(int selectedN, DurationType duration);

    public static DurationNumbersTextProcessor getForCurrentLocale() {
        if ("ru".equals(Settings.getInstance().getLanguage())) {
            return new DurationNumbersTextProcessorRussian();
        }
        return new DurationNumbersTextProcessorEnglish();
    }
}
