// Stand-in for the outside Persian date-range picker's PersianCalendar: a Solar Hijri date/time
// backed by the platform ICU Persian calendar.
package com.sardari.daterangepicker.utils;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Locale;

public class PersianCalendar {

    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    /** Now, by the clock the app's own code reads. */
    public PersianCalendar() {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public PersianCalendar(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    /** month is 1..12, the time is midnight. */
    public PersianCalendar(int year, int month, int day) {
        calendar.clear();
        calendar.set(year, month - 1, day);
    }

    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** 1..12 */
    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    /** yyyy/MM/dd with Latin digits. */
    public String getPersianShortDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", getPersianYear(), getPersianMonth(), getPersianDay());
    }

    /** yyyy/MM/dd HH:mm:ss with Latin digits. */
    public String getPersianShortDateTime() {
        return getPersianShortDate() + String.format(Locale.US, " %02d:%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }
}
