package ir.lanratra.lanratra.util;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * Converts a Gregorian date to the Solar Hijri (Iranian) date, through ICU's Persian calendar.
 */
public class CalendarTool {
    /**
     * Package-private so ChangeDate converts with the same Persian-calendar locale.
     */
    static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");
    private final Calendar iranian = Calendar.getInstance(PERSIAN);

    /**
     * month runs from 1 to 12.
     */
    public void setGregorianDate(int year, int month, int day) {
        // GregorianCalendar months are zero-based. The time of day is midnight in the default time
        // zone.
        iranian.setTime(new GregorianCalendar(year, month - 1, day).getTime());
    }

    /**
     * The Solar Hijri date as "yyyy/MM/dd", zero-padded.
     */
    public String getIranianDate() {
        // ICU months are zero-based too, hence +1. Locale.US keeps ASCII digits whatever the
        // default locale is.
        return String.format(Locale.US, "%04d/%02d/%02d", iranian.get(Calendar.YEAR),
                iranian.get(Calendar.MONTH) + 1, iranian.get(Calendar.DAY_OF_MONTH));
    }
}
