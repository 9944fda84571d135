/*
 * Formats a count with one of three Russian noun forms, chosen by its last digits, for the DAY and
 * MONTH units.
 */
package tv.alnovia.smarttv.util;

import java.util.HashMap;

public class DurationNumbersTextProcessorRussian extends DurationNumbersTextProcessor {

    private static HashMap<DurationType , String[]> durations = new HashMap<>();

    static {
        durations.put(DurationType.DAY , new String[] { "день" , "дня", "дней"});
        durations.put(DurationType.MONTH , new String[] { "месяц" , "месяца", "месяцев"});
    }

    @Override
    public String messageSelectedN(int selectedN, DurationType duration) {
        int stringInd;
        // The last digit picks the form first: 21 gives "день", 22 gives "дня", and 20 or 25 gives
        // "дней".
        if (selectedN % 10 == 1) {
            stringInd = 0; // singular
        } else if (selectedN % 10 >= 2 && selectedN % 10 <= 4) {
            stringInd = 1;
        } else {
            stringInd = 2;
        }
        // Last two digits 10–19 always take form 2, so 11, 12 and 111 all give "дней".
        if (selectedN % 100 / 10 == 1) stringInd = 2; // plural
        return Integer.toString(selectedN) + " " + durations.get(duration)[stringInd];
    }
}
