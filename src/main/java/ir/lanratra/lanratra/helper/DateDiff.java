/*
 * Parses two timestamps written in one fixed pattern, takes the millisecond gap between them and
 * splits it into days, hours, minutes and seconds. All four parts are logged, but only the minutes
 * part is returned, as a grouped decimal string. It returns null when either string fails to
 * parse.
 */
package ir.lanratra.lanratra.helper;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDiff {
    public String calculateDiff(String start, String finish) {
        try {
            // Both strings must match this pattern, for example 05/03/2021 10:15:30. A mismatch
            // makes parse throw, and the catch below turns that into null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            Date startDate = dateFormat.parse(start);
            Date endDate = dateFormat.parse(finish);
            DecimalFormat decimalFormat = new DecimalFormat("###,###");

            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Each unit is computed from the whole difference and then reduced modulo the next
            // larger unit. Example: 90061000 ms gives 1 day. It gives 25 hours, and 25 mod 24 is
            // 1. It gives 1501 minutes, and 1501 mod 60 is 1. It gives 90061 seconds, and 90061
            // mod 60 is 1.
            int elapsedDays = (int) (different / daysInMilli);
            int elapsedHours = (int) (different / hoursInMilli);
            elapsedHours = mod(elapsedHours, 24);
            int elapsedMinutes = (int) (different / minutesInMilli);
            elapsedMinutes = mod(elapsedMinutes, 60);
            int elapsedSeconds = (int) (different / secondsInMilli);
            elapsedSeconds = mod(elapsedSeconds, 60);

            String minutes = decimalFormat.format(elapsedMinutes);
            Log.i("###########_########", "difference: "
                    + decimalFormat.format(elapsedDays) + " day -- " +
                    decimalFormat.format(elapsedHours)
                    + " hour -- " + decimalFormat.format(elapsedMinutes)
                    + " min -- " + decimalFormat.format(elapsedSeconds)
                    + " sec");
            // Returns only the minute component, which lies in 0..59, not the total elapsed
            // minutes.
            return minutes;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For a positive divisor the result always lies in 0..divisor-1, unlike Java's %. So a finish
     * time before the start time still gives non-negative parts. For example, mod(-5, 60) is 55.
     */
    private int mod(int dividend, int divisor) {
        int value = dividend % divisor;
        return value < 0 ? value + divisor : value;
    }
}
