/*
 * Checks plural forms of durations in English and Russian, using DeviceRunner rather than
 * AppTestBase. word() sets the app-wide language first, because getForCurrentLocale picks the
 * processor from it.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.DeviceRunner;

import tv.alnovia.smarttv.util.DurationNumbersTextProcessor;
import tv.alnovia.smarttv.util.DurationNumbersTextProcessor.DurationType;

@RunWith(DeviceRunner.class)
public class DurationTest {
    private static String word(String language, int n, DurationType type) {
        Settings.getInstance().setLanguage(language);
        return DurationNumbersTextProcessor.getForCurrentLocale().messageSelectedN(n, type);
    }

    @Test
    public void englishTakesTheSingularForOneOnly() {
        assertEquals("1 month", word("en", 1, DurationType.MONTH));
        assertEquals("21 days", word("en", 21, DurationType.DAY));
    }

    @Test
    public void russianFollowsTheLastDigitExceptInTheTeens() {
        // Russian picks the form from the last digit: 1 takes one form, 3 and 22 a second, and 7 a
        // third. 12 takes the third form despite its last digit 2, because numbers in the teens
        // always do.
        assertEquals("1 месяц", word("ru", 1, DurationType.MONTH));
        assertEquals("3 месяца", word("ru", 3, DurationType.MONTH));
        assertEquals("7 дней", word("ru", 7, DurationType.DAY));
        assertEquals("12 месяцев", word("ru", 12, DurationType.MONTH));
        assertEquals("22 дня", word("ru", 22, DurationType.DAY));
    }
}
