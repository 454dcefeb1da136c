package ir.lanratra.lanratra.util;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;

import java.util.Locale;

public class ChangeDate {
    /**
     * A Solar Hijri "yyyy/MM/dd" to the Gregorian "yyyy/MM/dd", zero-padded so that it compares
     * as text with the stored dates.
     */
    public static String changeFarsiToMiladi(String farsiDate) {
        // Expects three numeric parts. Fewer parts or a non-number throws.
        String[] parts = farsiDate.split("/");
        Calendar iranian = Calendar.getInstance(CalendarTool.PERSIAN);
        // Clears the fields filled from the current time, so the result is midnight of that day.
        iranian.clear();
        // Calendar months are zero-based.
        iranian.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTime(iranian.getTime());
        // Locale.US keeps ASCII digits whatever the default locale, so comparing as text still
        // holds.
        return String.format(Locale.US, "%04d/%02d/%02d", gregorian.get(Calendar.YEAR),
                gregorian.get(Calendar.MONTH) + 1, gregorian.get(Calendar.DAY_OF_MONTH));
    }
}
