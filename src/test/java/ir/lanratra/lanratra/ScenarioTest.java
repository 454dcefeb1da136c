/*
 * Tests scenarios end to end. A scenario is added through the dialog in ScenarioActivity, opened
 * from HomeActivity; it is stored as an Alarm in AlarmDatabaseHelper and booked with AlarmManager.
 * The test fires the booked PendingIntent and checks the notification, the command recorded in
 * sent and the next booking. Other tests cover refused incomplete input, switching a scenario off
 * and on, deletion, and the choice of the next trigger time, which is exercised directly through
 * AlarmReceiver.setReminderAlarm. Days are Monday-first indexes 0..6 throughout. Robolectric's
 * getNextScheduledAlarm removes the alarm it returns while peekNextScheduledAlarm does not, so the
 * order of these reads matters.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.ScenarioActivity;
import ir.lanratra.lanratra.data.AlarmDatabaseHelper;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Alarm;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.service.AlarmReceiver;
import ir.lanratra.lanratra.util.AlarmUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ScenarioTest extends AppTestCase {

    @Test
    public void aScenarioIsBookedAndAtItsTimeNotifiesAndSendsThePumpCommand() throws Exception {
        setUpUser();
        Device pump = addIndustrialDevice();
        // The last argument is the kind position in the dialog's spinner, 0 as in
        // PinLocationTest's dialog helper.
        Device well = addDevice("Well", "09127654321", 0);
        // One to two minutes ahead; the day box is the chosen time's own weekday (safe across midnight).
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        // Seconds and milliseconds are cleared because the picker holds only hour and minute, so
        // the booked trigger can equal at exactly.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ScenarioActivity scenarios = openScenarios();
        saveScenario(scenarios, "آبیاری", pump, true, at, dayIndex(at));

        // This read takes the alarm off the shadow's list; the null peek that follows shows only
        // one alarm was booked.
        ScheduledAlarm booked = alarms().getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), booked.getTriggerAtMs());
        assertNull(alarms().peekNextScheduledAlarm());
        // Sent as AlarmManager would at the trigger time; idle then lets what the receiver posted
        // run.
        booked.operation.send();
        idle();

        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("آبیاری", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An "on" scenario sends #PUMPON to the pump's number, recorded with the prefix "1|".
        assertEquals(Arrays.asList("1|" + pump.getNumber() + "|#PUMPON"), sent);
        // Fired here ahead of the wall clock, the next chosen time still ahead is that same time;
        // firing at or after it books a week later (see nextTimeIsTheFirstChosenDayStillAhead).
        assertEquals(at.getTimeInMillis(), alarms().getNextScheduledAlarm().getTriggerAtMs());

        // The same time and weekday, but switched off and for the second device.
        saveScenario(scenarios, "قطع", well, false, at, dayIndex(at));
        // Listed by the output's number on its device, as the dialog named it, not by its row id.
        View row = ((LinearLayout) scenarios.findViewById(R.id.lnScenarios)).getChildAt(1);
        String detail = ((TextView) row.findViewById(R.id.txtScenarioDetail)).getText().toString();
        assertTrue(detail.endsWith("\n" + well.getNumber() + " خروجی 1 خاموش"));
        // The pump's re-booked alarm was already taken off the shadow's list by the read above, so
        // this next alarm is the one just booked for the well.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        // An "off" scenario sends #PUMPOFF.
        assertEquals("1|" + well.getNumber() + "|#PUMPOFF", sent.get(1));

        // The outputs made lamps since: at their next time there is no command, and nothing is sent.
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        for (Device device : new Device[]{pump, well}) {
            // Only the first output of each device is changed, the one the dialog helper picks.
            Output output = db.getFilterOutput(device.getNumber()).get(0);
            db.updateOutput(output.getId(), output.getBodyType(), "05", "لامپ روشن", "لامپ خاموش", "1");
            db.updateDeviceUnLockTime(device.getNumber(), "00/00/0000 00:00:00");
        }
        // Each alarm still on the shadow's list is delivered with its saved intent.
        for (ScheduledAlarm next : alarms().getScheduledAlarms()) {
            // as Android does for a receiver in the manifest, a new one each time
            new AlarmReceiver().onReceive(app, shadowOf(next.operation).getSavedIntent());
        }
        idle();
        // Still the two earlier commands: the outputs that were made lamps produced nothing.
        assertEquals(2, sent.size());
    }

    @Test
    public void disablingOrDeletingCancelsAndIncompleteScenariosAreRefused() {
        setUpUser();
        Device pump = addIndustrialDevice();
        // Now, so the stored time of day is the current hour and minute.
        Calendar at = Calendar.getInstance();
        ScenarioActivity scenarios = openScenarios();

        // An empty label is refused even with a day chosen.
        saveScenario(scenarios, "", pump, true, at, 0);
        assertEquals("عنوان و روزهای سناریو را وارد کنید", toast());
        // No days chosen is refused with the same toast.
        saveScenario(scenarios, "آبیاری", pump, true, at);
        assertEquals("عنوان و روزهای سناریو را وارد کنید", toast());
        assertTrue(AlarmDatabaseHelper.getInstance(app).getAlarms().isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());

        // Days 0 and 3 give one booked alarm, for the nearer of the two.
        saveScenario(scenarios, "آبیاری", pump, true, at, 0, 3);
        assertEquals(1, alarms().getScheduledAlarms().size());
        View row = ((LinearLayout) scenarios.findViewById(R.id.lnScenarios)).getChildAt(0);
        // Switching off cancels the booking and stores the alarm as disabled.
        click(row.findViewById(R.id.swScenarioEnabled));
        assertNull(alarms().peekNextScheduledAlarm());
        Alarm stored = AlarmDatabaseHelper.getInstance(app).getAlarms().get(0);
        assertFalse(stored.isEnabled());
        // Switched on again weeks later, it is booked ahead, not at a time already past.
        stored.setTime(stored.getTime() - 60L * 24 * 60 * 60 * 1000);
        AlarmDatabaseHelper.getInstance(app).updateAlarm(stored);
        // Reopened so that the list is built from the updated row.
        scenarios = openScenarios();
        row = ((LinearLayout) scenarios.findViewById(R.id.lnScenarios)).getChildAt(0);
        click(row.findViewById(R.id.swScenarioEnabled));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());

        // Deleting cancels the booking, removes the stored row and empties the list.
        click(row.findViewById(R.id.btnDeleteScenario));
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(AlarmDatabaseHelper.getInstance(app).getAlarms().isEmpty());
        assertEquals(0, ((LinearLayout) scenarios.findViewById(R.id.lnScenarios)).getChildCount());
    }

    @Test
    public void nextTimeIsTheFirstChosenDayStillAhead() {
        Calendar sunday = Calendar.getInstance();
        // Starting a week ahead and moving to the next Sunday keeps every expected time in the
        // future, whatever today is.
        sunday.add(Calendar.DAY_OF_MONTH, 7);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        }
        sunday.set(Calendar.HOUR_OF_DAY, 8);
        sunday.set(Calendar.MINUTE, 0);
        sunday.set(Calendar.SECOND, 0);
        sunday.set(Calendar.MILLISECOND, 0);
        // Stored on Sunday at 08:00 with Monday (index 0) chosen, the alarm is booked for Monday
        // 08:00, one day later.
        assertEquals(daysAfter(sunday, 1), book(sunday, 0));
        // Saturday (index 5) is six days after Sunday.
        assertEquals(daysAfter(sunday, 6), book(sunday, 5));
        // With Sunday (index 6) among the days, the stored Sunday itself is booked, since it is
        // still ahead.
        assertEquals(daysAfter(sunday, 0), book(sunday, 6, 0));

        Calendar justPassed = Calendar.getInstance();
        justPassed.add(Calendar.SECOND, -1);
        // A time one second past on its own weekday is booked exactly seven days later.
        assertEquals(daysAfter(justPassed, 7), book(justPassed, dayIndex(justPassed)));
        // With no days chosen, nothing is booked.
        assertEquals(-1, book(justPassed));

        Alarm alarm = new Alarm();
        // A new Alarm has no days, so it is inactive; one day makes it active, since it starts
        // enabled; disabling it makes it inactive again.
        assertFalse(AlarmUtils.isAlarmActive(alarm));
        alarm.setDay(6, true);
        assertTrue(AlarmUtils.isAlarmActive(alarm));
        alarm.setIsEnabled(false);
        assertFalse(AlarmUtils.isAlarmActive(alarm));
    }

    private ScenarioActivity openScenarios() {
        HomeActivity home = start(HomeActivity.class);
        click(home.findViewById(R.id.cvDeviceScenario));
        return start(ScenarioActivity.class, startedBy(home));
    }

    /** Fills the add dialog (the device's first pump output) and saves; days are Monday-first indexes. */
    private static void saveScenario(ScenarioActivity scenarios, String label, Device device, boolean on,
                                     Calendar at, int... days) {
        click(scenarios.findViewById(R.id.imgToolbarAdd));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edtScenarioLabel)).setText(label);
        Spinner spinnerDevice = dialog.findViewById(R.id.spinnerScenarioDevice);
        // The device is chosen by the position of its name in the spinner's adapter.
        spinnerDevice.setSelection(((ArrayAdapter<String>) spinnerDevice.getAdapter()).getPosition(device.getName()));
        // Run before the output and time are set, so any work posted by the device selection is
        // done first.
        idle();
        View rbOn = dialog.findViewById(R.id.rbScenarioOn);
        // When off is wanted, the second child of the on button's parent is clicked.
        click(on ? rbOn : ((ViewGroup) rbOn.getParent()).getChildAt(1));
        TimePicker timePicker = dialog.findViewById(R.id.timePickerScenario);
        timePicker.setHour(at.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(at.get(Calendar.MINUTE));
        LinearLayout lnDays = dialog.findViewById(R.id.lnScenarioDays);
        for (int day : days) {
            // Each index is a position among the day boxes, clicked in the order given.
            click(lnDays.getChildAt(day));
        }
        click(dialog.findViewById(R.id.btnSaveScenario));
    }

    /** Books a scenario stored at the given time on the given days and returns the booked time, or -1. */
    private long book(Calendar time, int... days) {
        Alarm alarm = new Alarm();
        // Every call uses id 1; because each call reads the alarm off the shadow's list, one
        // call's booking is not seen by the next.
        alarm.setId(1);
        alarm.setTime(time.getTimeInMillis());
        for (int day : days) {
            alarm.setDay(day, true);
        }
        AlarmReceiver.setReminderAlarm(app, alarm);
        ScheduledAlarm booked = alarms().getNextScheduledAlarm();
        // -1 when setReminderAlarm booked nothing.
        return booked == null ? -1 : booked.getTriggerAtMs();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Monday-first index of the calendar's weekday. */
    private static int dayIndex(Calendar calendar) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 mod 7 maps Monday (2) to 0,
        // Saturday (7) to 5 and Sunday (1) to 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static long daysAfter(Calendar calendar, int days) {
        // Cloned so the caller's calendar is left unchanged; adding calendar days keeps the
        // wall-clock time across a daylight-saving change, which adding 24 hours of milliseconds
        // would not.
        Calendar later = (Calendar) calendar.clone();
        later.add(Calendar.DAY_OF_MONTH, days);
        return later.getTimeInMillis();
    }
}
