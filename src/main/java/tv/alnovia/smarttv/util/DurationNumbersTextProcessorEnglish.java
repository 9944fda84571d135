/*
 * Formats a count with the English singular for exactly 1 and the plural otherwise: 1 gives "1
 * day", 0 gives "0 days" and 21 gives "21 days". Only DAY and MONTH have words.
 */
package tv.alnovia.smarttv.util;

import java.util.HashMap;

public class DurationNumbersTextProcessorEnglish extends DurationNumbersTextProcessor {

    private static HashMap<DurationType , String[]> durations = new HashMap<>();

    static {
        durations.put(DurationType.DAY , new String[] { "day" , "days"});
        durations.put(DurationType.MONTH , new String[] { "month" , "months"});
    }

    @Override
    public String messageSelectedN(int selectedN, DurationType duration) {
        return Integer.toString(selectedN) + " " + durations.get(duration)[selectedN == 1 ? 0 : 1];
    }
}
