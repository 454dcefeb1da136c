/*
 * Checks three small pieces on their own: DateDiff's minute difference between two timestamp
 * strings, the Room converter between Date and epoch milliseconds, and LoginBottomSheetDialog
 * inflating its layout when it is shown over a started HomeActivity.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.LoginBottomSheetDialog;
import ir.lanratra.lanratra.helper.DateDiff;
import ir.lanratra.lanratra.util.DateRoomConverter;

import java.util.Date;

/**
 * Job 18's helpers and the bottom sheet that nothing opens.
 */
public class HelpersTest extends AppTestCase {

    @Test
    public void dateDiffGivesTheMinutesPastTheHourAndNullForBadInput() {
        DateDiff dateDiff = new DateDiff();
        // The span from 10:00:00 to 11:05:30 is 65.5 minutes, yet the expected value is "5", so
        // only the minutes-within-the-hour part is returned and the seconds are dropped.
        assertEquals("5", dateDiff.calculateDiff("01/02/2024 10:00:00", "01/02/2024 11:05:30"));
        // With the times swapped the answer is "55", neither "5" nor a negative value, so the
        // argument order changes the result.
        assertEquals("55", dateDiff.calculateDiff("01/02/2024 11:05:00", "01/02/2024 10:00:00"));
        // A string that does not parse gives null instead of an exception.
        assertNull(dateDiff.calculateDiff("yesterday", "01/02/2024 10:00:00"));
    }

    @Test
    public void roomDatesRoundTripAndKeepNull() {
        Date date = new Date(1700000000000L);
        assertEquals(date, DateRoomConverter.toDate(DateRoomConverter.toLong(date)));
        assertNull(DateRoomConverter.toDate(null));
        assertNull(DateRoomConverter.toLong(null));
    }

    @Test
    public void theLoginSheetShowsItsLayout() {
        HomeActivity home = start(HomeActivity.class);
        LoginBottomSheetDialog sheet = new LoginBottomSheetDialog();
        // idle() runs the pending fragment transaction, so getDialog() is not read before the
        // sheet exists.
        sheet.show(home.getSupportFragmentManager(), "login");
        idle();
        assertNotNull(sheet.getDialog().findViewById(R.id.txtUsefulDeviceName));
    }
}
