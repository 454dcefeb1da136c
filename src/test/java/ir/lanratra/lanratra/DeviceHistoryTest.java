/*
 * Drives a device's message history screen. Messages are inserted into the database or received as
 * SMS, the history is opened from the device detail screen, and the tests use the filter dialog's
 * type boxes and Solar Hijri range picker. They then read the laid-out rows, the info sheet and
 * the rows the export button writes to sms_excel_table. filter opens the dialog, ticks boxes,
 * pages the picker back to each wanted month with labelled finding texts, applies the filter and
 * returns shown, which forces a layout through rows. Each test sets device before calling stored
 * or openHistory, and filterDialog keeps the last filter dialog for checks after filter returns.
 * The final test calls CalendarTool and ChangeDate directly.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ir.lanratra.lanratra.activity.DetailDeviceActivity;
import ir.lanratra.lanratra.activity.DeviceHistoryActivity;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.Sms;
import ir.lanratra.lanratra.util.CalendarTool;
import ir.lanratra.lanratra.util.ChangeDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Job 10: a device's message history, its Persian date range and type filters, the info sheet and
 * the export; and the Solar Hijri conversions under it.
 */
public class DeviceHistoryTest extends AppTestCase {
    /**
     * Type label passed to stored; the filter test shows which boxes match messages carrying it.
     */
    private static final String OTHER = "\u0633\u0627\u06cc\u0631";
    /**
     * Child positions inside ln_types that filter clicks, not stored type values; ALL is the box
     * at index 10.
     */
    private static final int PUMP = 0, INPUT2 = 4, INPUT5 = 7, ALERT = 9, ALL = 10;

    private Device device;
    /**
     * Static so the static filter helper can keep it; the first test reads the range label from it
     * after filter returns.
     */
    private static Dialog filterDialog;

    /**
     * Inserts straight into the database under the current device's number, so device must be set
     * first.
     */
    private void stored(String text, String type, Date date) {
        DatabaseHelper.getInstance(app).insertNewSms(new Sms(device.getNumber(), text, date, "", type, ""));
    }

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based one; for example at(2024, 3, 20)
     * is 20 March 2024 at 10:30.
     */
    private static Date at(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day, 10, 30).getTime();
    }

    /** Opens the history the way the device screen does. */
    private DeviceHistoryActivity openHistory() {
        DetailDeviceActivity detail = openDevice(DetailDeviceActivity.class, device);
        // The loop can only end if each startedBy call takes the next pending intent, so it clears
        // what the detail screen started on opening, and the intent read after the card tap is the
        // history one.
        while (startedBy(detail) != null) {
            // the permission request
        }
        click(detail.findViewById(R.id.cvِDisplayHistory));
        Intent intent = startedBy(detail);
        assertEquals(DeviceHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return start(DeviceHistoryActivity.class, intent);
    }

    private static List<View> rows(DeviceHistoryActivity history) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Measuring and laying out at a fixed 1000 by 8000 pixels makes the RecyclerView bind its
        // children; without it getChildCount would be zero, and only rows fitting that height are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> shown(DeviceHistoryActivity history) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(history)) {
            texts.add(((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
        }
        return texts;
    }

    /**
     * Ticks the boxes of ln_types, taps the Persian days {year, month, day} in the range picker
     * (going back month by month to each), confirms them and applies the filter.
     */
    private static List<String> filter(DeviceHistoryActivity history, int[] boxes, int[]... days) {
        click(history.findViewById(R.id.imgFilter));
        Dialog dialog = filterDialog = latestDialog();
        LinearLayout types = dialog.findViewById(R.id.ln_types);
        for (int box : boxes) {
            click(types.getChildAt(box));
        }
        // With no days given the range picker is never opened.
        if (days.length > 0) {
            click(dialog.findViewById(R.id.lineDateFilter));
            View picker = latestDialog().getWindow().getDecorView();
            for (int[] day : days) {
                // Builds the picker's month heading, for example {1403, 1, 1} gives "1403/01";
                // Locale.US keeps the digits ASCII.
                String month = String.format(Locale.US, "%04d/%02d", day[0], day[1]);
                // Only pages backwards, so each wanted month must be at or before the month the
                // picker opens on; the assertion stops the loop after 100 taps if the heading
                // never appears.
                for (int back = 0; labelled(picker, month) == null; back++) {
                    assertTrue(back < 100);
                    click(labelled(picker, "ماه قبل"));
                }
                // The day is found by its plain number; labelled returns the first match in the
                // view tree.
                click(labelled(picker, String.valueOf(day[2])));
            }
            click(labelled(picker, "تایید"));
        }
        click(dialog.findViewById(R.id.imgCheckFilter));
        return shown(history);
    }

    /** The text view or button under root that reads exactly text, or null. */
    private static View labelled(View root, String text) {
        // Depth-first search that checks the view itself before its children.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = labelled(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Today as a Persian {year, month, day}. */
    private static int[] today() {
        Calendar now = Calendar.getInstance();
        CalendarTool tool = new CalendarTool();
        // Calendar months are 0-based, while setGregorianDate takes 1-based months, as the
        // conversion test below shows.
        tool.setGregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // The date comes back as "year/month/day", for example "1403/01/01" becomes {1403, 1, 1}.
        String[] parts = tool.getIranianDate().split("/");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    private List<String> exported() {
        List<String> texts = new ArrayList<>();
        // Reads the export table in id order; try-with-resources closes the cursor.
        try (Cursor cursor = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select content from sms_excel_table order by id", null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void historyOpensOnTodayFiltersByAPersianRangeShowsTheDeviceAndExports() {
        setUpUser();
        device = addIndustrialDevice();
        DeviceHistoryActivity empty = openHistory();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lnEmpty).getVisibility());
        assertEquals("پیامی برای امروز وجود ندارد", text(empty.findViewById(R.id.tvEmpty)));

        stored("before nowruz", OTHER, at(2024, 3, 19));
        stored("nowruz 1", OTHER, at(2024, 3, 20));
        stored("nowruz 2", "\u0648\u0631\u0648\u062f\u06cc2", at(2024, 3, 20));
        // This received message fills the info sheet's battery and id fields, which read 80 and 42
        // at the end.
        receiveSms(device.getNumber(), "{\"BA\":\"80\",\"VI\":\"1\",\"ID\":\"42\"}");
        receiveSms(device.getNumber(), "today");

        DeviceHistoryActivity history = openHistory();
        assertEquals(View.GONE, history.findViewById(R.id.lnEmpty).getVisibility());
        // On opening, only today's message shows; the stored messages from 2024 are hidden.
        assertEquals(Arrays.asList("today"), shown(history));
        assertEquals(Arrays.asList("today"), filter(history, new int[0], today(), today()));

        // One day picked makes a one-day range: 1403/01/01 is 20 March 2024, so both messages of
        // that day show, newest first, and the 19 March message (1402/12/29) does not.
        assertEquals(Arrays.asList("nowruz 2", "nowruz 1"), filter(history, new int[0], new int[]{1403, 1, 1}));
        assertEquals("1403/01/01 تا 1403/01/01", text(filterDialog.findViewById(R.id.tvDate)));
        assertEquals("1403/01/01", text(rows(history).get(0).findViewById(R.id.tvDate)));

        click(history.findViewById(R.id.imgOutput));
        // The export writes exactly the messages the current filter shows, in the same order.
        assertEquals(Arrays.asList("nowruz 2", "nowruz 1"), exported());

        click(history.findViewById(R.id.cvOpenInfo));
        View sheet = latestDialog().findViewById(R.id.lnBottomSheet);
        assertEquals("Pump house", text(sheet.findViewById(R.id.txvName)));
        assertEquals(device.getNumber(), text(sheet.findViewById(R.id.txtDeviceNumber)));
        assertEquals("برق وصل شد", text(sheet.findViewById(R.id.txtPower)));
        assertEquals("80", text(sheet.findViewById(R.id.txtBatteryDevice)));
        assertEquals("42", text(sheet.findViewById(R.id.txtIdDevice)));
        assertEquals("گروه پیش فرض", text(sheet.findViewById(R.id.tvGroupName)));
        assertEquals("دستگاه صنعتی", text(sheet.findViewById(R.id.tvTypeName)));
    }

    @Test
    public void eachFilterBranchShowsOnlyItsMessages() {
        setUpUser();
        device = addIndustrialDevice();
        stored("d1", "\u0648\u0631\u0648\u062f\u06cc2", at(2024, 3, 19));
        stored("e1", "\u0648\u0631\u0648\u062f\u06cc2", at(2024, 3, 20));
        stored("e2", OTHER, at(2024, 3, 20));
        stored("e3", "\u0648\u0631\u0648\u062f\u06cc3", at(2024, 3, 20));
        stored("f1", "اخطار7", at(2024, 3, 21));
        stored("t1", "\u0648\u0631\u0648\u062f\u06cc2", new Date());
        DeviceHistoryActivity history = openHistory();
        assertEquals(Arrays.asList("t1"), shown(history));

        // With the ALL box and 1403/01/01 to 1403/01/02, every type from 20 and 21 March shows and
        // d1 from 19 March is dropped.
        assertEquals(Arrays.asList("f1", "e3", "e2", "e1"), filter(history, new int[]{ALL}, new int[]{1403, 1, 1}, new int[]{1403, 1, 2}));
        // No range is picked here, and the INPUT2 matches come from every date, today included.
        assertEquals(Arrays.asList("t1", "e1", "d1"), filter(history, new int[]{INPUT2}));
        assertEquals(Arrays.asList("e3"), filter(history, new int[]{PUMP}, new int[]{1403, 1, 1}));
        assertEquals(Arrays.asList("e3", "e2", "e1"), filter(history, new int[0], new int[]{1403, 1, 1}));
        assertEquals(Arrays.asList("f1"), filter(history, new int[]{ALERT}));
        // No box and no range lists all six stored messages.
        assertEquals(6, filter(history, new int[0]).size());

        assertTrue(filter(history, new int[]{INPUT5}).isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.lnEmpty).getVisibility());
        // The empty text for a filter that matches nothing differs from the one shown for today on
        // opening.
        assertEquals("پیامی وجود ندارد", text(history.findViewById(R.id.tvEmpty)));
        click(history.findViewById(R.id.imgOutput));
        assertTrue(exported().isEmpty());
    }

    @Test
    public void aRangeOnTheLastDayOfAThirtyOneDayMonthFindsThatDay() {
        setUpUser();
        device = addIndustrialDevice();
        stored("last of ordibehesht", OTHER, at(2024, 5, 20));
        DeviceHistoryActivity history = openHistory();
        // 1403/02/31 is 20 May 2024; the picker must offer day 31 and the range must include that
        // day.
        assertEquals(Arrays.asList("last of ordibehesht"), filter(history, new int[0], new int[]{1403, 2, 31}));
    }

    @Test
    public void solarHijriConversionsAroundNowruzAndALeapYear() {
        // Gregorian and Persian pairs on both sides of two Nowruz days; 1403/12/30 shows that 1403
        // has a 30th day in its last month.
        String[][] days = {
                {"2024/03/19", "1402/12/29"}, {"2024/03/20", "1403/01/01"},
                {"2025/03/20", "1403/12/30"}, {"2025/03/21", "1404/01/01"}, {"2024/05/20", "1403/02/31"}};
        CalendarTool tool = new CalendarTool();
        for (String[] day : days) {
            String[] gregorian = day[0].split("/");
            tool.setGregorianDate(Integer.parseInt(gregorian[0]), Integer.parseInt(gregorian[1]), Integer.parseInt(gregorian[2]));
            assertEquals(day[1], tool.getIranianDate());
            // Converting back gives the zero-padded Gregorian string, so the two conversions
            // round-trip.
            assertEquals(day[0], ChangeDate.changeFarsiToMiladi(day[1]));
        }
    }
}
