/*
 * Feeds text messages into the app through receiveSms and checks what follows: DatabaseHelper
 * rows, Preference values, the views of screens that are already open, and any screen started for
 * the user. The messages tested are JSON status reports, confirmations of adding or removing an
 * alarm slot, keyword alerts and output reports followed by digits, and free text. The opened
 * helper drains the application's started-activity queue and keeps only the last entry. Tests
 * therefore call it once beforehand to discard earlier launches, then again to see what the
 * message under test opened. ShowSmsActivity is then started with the captured intent to check its
 * texts, background colour and sound.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ir.lanratra.lanratra.activity.AlarmNumberActivity;
import ir.lanratra.lanratra.activity.DetailDeviceActivity;
import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.LoginActivity;
import ir.lanratra.lanratra.activity.ShowSmsActivity;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.AlarmNumber;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.LocationModel;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.model.Sms;
import ir.lanratra.lanratra.service.SMSService;
import ir.lanratra.lanratra.util.API;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 15 to 17: replies from a board reaching SMSReceiver, ShowSmsActivity, the keep-running
 * notice. The device is the industrial one: inputs 08, 03, 02, 03, 01; outputs 02, then four 00.
 */
public class IncomingSmsTest extends AppTestCase {
    /**
     * ALERT and OUTPUT start the keyword messages, while OTHER and INPUT1 are the stored type
     * names compared as they stand: OTHER for plain text and confirmations, and INPUT1 for alerts
     * about the first input.
     */
    private static final String ALERT = "\u0627\u062e\u0637\u0627\u0631";
    private static final String OUTPUT = "\u062e\u0631\u0648\u062c\u064a";
    private static final String OTHER = "\u0633\u0627\u06cc\u0631";
    private static final String INPUT1 = "\u0648\u0631\u0648\u062f\u06cc1";

    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }


    /**
     * Returns the resource id that the ImageView's drawable was loaded from, read through its
     * Robolectric shadow, so images can be compared by resource.
     */
    private static int picture(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The screen SMSReceiver opened since the last call, or null. */
    private Intent opened() {
        // Starts as null so that an empty queue returns null. The loop empties the queue, keeping
        // the newest intent.
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void aMessageFromANumberThatIsNoDeviceIsIgnored() {
        setUpUser();
        addIndustrialDevice();
        // This first drain discards launches made during setup, so a null later means the message
        // opened nothing.
        opened();
        // The sender matches no device, so nothing is stored, nothing opens and
        // DEVICE_FINAL_STATUS stays empty.
        receiveSms("+989351112233", "hello");
        assertTrue(db().getAllSms().isEmpty());
        assertNull(opened());
        assertEquals("", Preference.getStringValue("DEVICE_FINAL_STATUS"));
    }

    @Test
    public void aStatusReplyUpdatesTheDeviceAndTheOpenScreens() {
        setUpUser();
        Device device = addIndustrialDevice();
        String number = device.getNumber();
        DetailDeviceActivity detail = openDevice(DetailDeviceActivity.class, device);
        AlarmNumberActivity alarms = openDevice(AlarmNumberActivity.class, device);
        click(detail.findViewById(R.id.cvGetLastState));
        click(detail.findViewById(R.id.cvGetUpdate));
        // The two clicks made before any reply record only one outgoing message. A further update
        // click after the report adds the second entry.
        assertEquals(1, sent.size());

        // IN holds the five input states and OU the five outputs. P0 fills alarm slot 0, BA is the
        // battery, VI the power, ID the device id, and LA with LO give the location.
        receiveSms(number, "{\"IN\":[1,0,1,0,1],\"OU\":[0,1,0,0,1],\"P0\":\"121234567\",\"BA\":\"80\","
                + "\"VI\":\"1\",\"ID\":\"42\",\"LA\":\"35.7\",\"LO\":\"51.4\"}");

        List<Input> inputs = db().getFilterInput(number);
        String[] expected = {"1", "0", "1", "0", "1"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], inputs.get(i).getCurrentStateInput());
        }
        List<Output> outputs = db().getFilterOutput(number);
        // OU was [0,1,0,0,1], but only the first output reads "0" and outputs 1 to 4 all read "1".
        assertEquals("0", outputs.get(0).getCurrentStateOutput());
        for (int i = 1; i < 5; i++) {
            assertEquals("1", outputs.get(i).getCurrentStateOutput());
        }
        AlarmNumber slot = db().getFilterSmsAlarm(number).get(0);
        // P0's "121234567" is stored in slot 0 as "09121234567" and marked confirmed with "1".
        assertEquals("09121234567", slot.getNumber());
        assertEquals("1", slot.getState());
        General general = db().getFilterGeneral(number).get(0);
        assertEquals("80", general.getStateBattery());
        assertEquals("1", general.getStatePower());
        assertEquals("42", general.getStateIdDevice());
        LocationModel location = db().getLocationDevice(number);
        assertEquals(35.7, location.getLatitude(), 1e-9);
        assertEquals(51.4, location.getLongitude(), 1e-9);
        // DEVICE_FINAL_NUMBER and DEVICE_FINAL_STATUS now record this device, for the home
        // screen's last report.
        assertEquals(number, Preference.getStringValue("DEVICE_FINAL_NUMBER"));
        assertEquals("1", Preference.getStringValue("DEVICE_FINAL_STATUS"));

        // The already open detail and alarm screens refresh without being restarted: the first
        // input shows its on text, the pump shows pump_on, and alarm row 0 shows the number as
        // confirmed.
        View fire = row(detail.findViewById(R.id.recyclerViewInputActive), 0);
        assertEquals("آتش روشن", ((TextView) fire.findViewById(R.id.txtCurrentState)).getText().toString());
        View pump = row(detail.findViewById(R.id.recyclerViewOutputActive), 0);
        assertEquals(R.drawable.pump_on, picture(pump.findViewById(R.id.imgDisplayOutput)));
        View first = ((LinearLayout) alarms.findViewById(R.id.lnAlarmNumbers)).getChildAt(0);
        assertEquals("09121234567", ((EditText) first.findViewById(R.id.edtAlarmNumber)).getText().toString());
        assertEquals("تایید شده", ((TextView) first.findViewById(R.id.txtAlarmState)).getText().toString());

        click(detail.findViewById(R.id.cvGetUpdate));
        assertEquals("1|" + number + "|#APALLINFO", sent.get(1));
    }

    @Test
    public void addAndDeleteRepliesConfirmAndClearTheSlot() {
        setUpUser();
        Device device = addIndustrialDevice();
        AlarmNumberActivity alarms = openDevice(AlarmNumberActivity.class, device);
        LinearLayout rows = alarms.findViewById(R.id.lnAlarmNumbers);
        ((EditText) rows.getChildAt(2).findViewById(R.id.edtAlarmNumber)).setText("09121234567");
        // Setting a number in row index 2 marks it as awaiting confirmation until the board
        // replies.
        click(rows.getChildAt(2).findViewById(R.id.btnSetAlarmNumber));
        assertEquals("در انتظار تایید", ((TextView) rows.getChildAt(2).findViewById(R.id.txtAlarmState)).getText().toString());

        // The confirmation names member three in Persian digits, which maps to slot index 2. That
        // slot becomes "1" while index 3 stays "0", and the open row shows the confirmed text.
        receiveSms(device.getNumber(), "عضو «۳» شماره «۰۹۱۲۱۲۳۴۵۶۷» اضافه شد");
        List<AlarmNumber> slots = db().getFilterSmsAlarm(device.getNumber());
        assertEquals("1", slots.get(2).getState());
        assertEquals("0", slots.get(3).getState());
        assertEquals("تایید شده", ((TextView) rows.getChildAt(2).findViewById(R.id.txtAlarmState)).getText().toString());

        // The matching removal empties both the number and the state, and the row shows the empty
        // label.
        receiveSms(device.getNumber(), "عضو «۳» شماره «۰۹۱۲۱۲۳۴۵۶۷» حذف شد");
        slots = db().getFilterSmsAlarm(device.getNumber());
        assertEquals("", slots.get(2).getNumber());
        assertEquals("0", slots.get(2).getState());
        assertEquals("خالی", ((TextView) rows.getChildAt(2).findViewById(R.id.txtAlarmState)).getText().toString());
        List<Sms> stored = db().getFilterSms(device.getNumber());
        // Both confirmations are kept as messages of type OTHER.
        assertEquals(2, stored.size());
        assertEquals(OTHER, stored.get(0).getTypeSms());
    }

    @Test
    public void alertsUpdateTheNamedRowAndTheAlertKindsRingOnShowSms() {
        setUpUser();
        Device device = addIndustrialDevice();
        String number = device.getNumber();
        DetailDeviceActivity detail = openDevice(DetailDeviceActivity.class, device);
        opened();

        // This alert code leaves the first input's active flag at 0 and opens no screen.
        receiveSms(number, ALERT + " \u0669\u0660");
        assertEquals(0, db().getFilterInput(number).get(0).getActiveStateInput());
        assertNull(opened());

        // This code keeps the first input's current state at "0" but sets its active flag to 1,
        // and still opens nothing.
        receiveSms(number, ALERT + " \u0661");
        Input fire = db().getFilterInput(number).get(0);
        assertEquals("0", fire.getCurrentStateInput());
        assertEquals(1, fire.getActiveStateInput());
        assertNull(opened());

        // These two codes change the general row instead of an input: the first sets power to "0",
        // the second sets the alarm error to "0", and the open detail screen swaps to the off
        // image.
        receiveSms(number, ALERT + " \u0666\u0666");
        assertEquals("0", db().getFilterGeneral(number).get(0).getStatePower());

        receiveSms(number, ALERT + " \u0667\u0667");
        assertEquals("0", db().getFilterGeneral(number).get(0).getStateAlarmError());
        assertEquals(R.drawable.ic_burglar_alarm_off, picture(detail.findViewById(R.id.imgAlarmError)));

        String text = ALERT + " \u0661\u0661";
        // This code turns the first input's current state to "1" and refreshes the open detail
        // row.
        receiveSms(number, text);
        assertEquals("1", db().getFilterInput(number).get(0).getCurrentStateInput());
        List<Sms> stored = db().getFilterSms(number);
        // All five alerts are stored, each with its own type name.
        assertEquals(5, stored.size());
        String[] types = {INPUT1, "اخطار7", OTHER, INPUT1, INPUT1};
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], stored.get(i).getTypeSms());
        }
        assertEquals("آتش روشن", ((TextView) row(detail.findViewById(R.id.recyclerViewInputActive), 0)
                .findViewById(R.id.txtCurrentState)).getText().toString());

        // Opened returns the newest launch since the drain after the second alert, and that launch
        // is a ShowSmsActivity with state "alert".
        Intent alert = opened();
        assertEquals(ShowSmsActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("alert", alert.getStringExtra("state"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from now on is collected. The alarm sound's resource URI is
        // registered with a 3000 ms duration so the shadow player can prepare and start it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_error),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShowSmsActivity show = start(ShowSmsActivity.class, alert);
        assertEquals("دستگاه Pump house", ((TextView) show.findViewById(R.id.txtName)).getText().toString());
        assertEquals(number, ((TextView) show.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals(text, ((TextView) show.findViewById(R.id.txtReceiveMessage)).getText().toString());
        // Alerts use the red background, and exactly one player starts with the alarm_error sound.
        assertEquals(app.getColor(R.color.colorRed), ((ColorDrawable) show.findViewById(R.id.layoutMain).getBackground()).getColor());
        assertEquals(1, players.size());
        assertEquals(R.raw.alarm_error, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        View mute = show.findViewById(R.id.btnToolarMute);
        assertEquals(View.VISIBLE, mute.getVisibility());
        // Mute is visible for alerts, and clicking it ends the player. The second click and the
        // close then finish the screen.
        click(mute);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        click(mute);
        click(show.findViewById(R.id.imgToolbarClose));
        assertTrue(show.isFinishing());

        // Each of these two codes opens ShowSmsActivity again. Only the last intent is kept for
        // the check below.
        for (String active : new String[]{"\u0662\u0662", "\u0663\u0663"}) {
            receiveSms(number, ALERT + " " + active);
            alert = opened();
            assertEquals(ShowSmsActivity.class.getName(), alert.getComponent().getClassName());
        }
        // closed without mute, the alert stops ringing
        ActivityController<ShowSmsActivity> closed = Robolectric.buildActivity(ShowSmsActivity.class, alert).setup();
        click(closed.get().findViewById(R.id.imgToolbarClose));
        closed.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        // That last code also set the second input's active flag to 1.
        assertEquals(1, db().getFilterInput(number).get(1).getActiveStateInput());
    }

    @Test
    public void anOutputReportUpdatesTheNamedOutput() {
        setUpUser();
        Device device = addIndustrialDevice();
        String number = device.getNumber();
        DetailDeviceActivity detail = openDevice(DetailDeviceActivity.class, device);
        click(detail.findViewById(R.id.cvGetLastState));
        opened();

        // An output report sets the first output to "0" and its open row shows pump_on. Outputs 1
        // to 4 stay at "1".
        receiveSms(number, OUTPUT + " \u0661\u0661");
        List<Output> outputs = db().getFilterOutput(number);
        assertEquals("0", outputs.get(0).getCurrentStateOutput());
        assertEquals(R.drawable.pump_on, picture(row(detail.findViewById(R.id.recyclerViewOutputActive), 0)
                .findViewById(R.id.imgDisplayOutput)));
        for (int i = 1; i < 5; i++) {
            assertEquals("1", outputs.get(i).getCurrentStateOutput());
        }
        // A different output code sets the first output back to "1".
        receiveSms(number, OUTPUT + " \u0661");
        assertEquals("1", db().getFilterOutput(number).get(0).getCurrentStateOutput());

        List<Sms> stored = db().getFilterSms(number);
        assertEquals(2, stored.size());
        assertEquals("پمپ", stored.get(0).getTypeSms());
        // After the output reports, the device's lock time reads "00/00/0000 00:00:00", and no
        // screen was opened.
        assertEquals("00/00/0000 00:00:00", db().getDeviceFromNumber(number).getLockTime());
        assertNull(opened());
    }

    @Test
    public void anyOtherTextIsStoredAndShown() {
        setUpUser();
        Device device = addIndustrialDevice();
        opened();
        // Text matching no known form is stored as type OTHER and opens ShowSmsActivity with state
        // "show".
        receiveSms(device.getNumber(), "باتری ضعیف است");
        List<Sms> stored = db().getFilterSms(device.getNumber());
        assertEquals(1, stored.size());
        assertEquals(OTHER, stored.get(0).getTypeSms());

        Intent shown = opened();
        assertEquals("show", shown.getStringExtra("state"));
        ShowSmsActivity show = start(ShowSmsActivity.class, shown);
        assertEquals("دستگاه Pump house", ((TextView) show.findViewById(R.id.txtName)).getText().toString());
        assertEquals(device.getNumber(), ((TextView) show.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("باتری ضعیف است", ((TextView) show.findViewById(R.id.txtReceiveMessage)).getText().toString());
        // A shown message has no mute button, and close finishes the screen.
        assertEquals(View.GONE, show.findViewById(R.id.btnToolarMute).getVisibility());
        click(show.findViewById(R.id.imgToolbarClose));
        assertTrue(show.isFinishing());
    }

    @Test
    public void closingHomeOrTheServicePostsTheKeepRunningNotice() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Destroying home posts the notice, and cancelAll clears it so the service's own notice is
        // counted fresh.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        assertKeepRunningNotice(manager);
        manager.cancelAll();
        Robolectric.buildService(SMSService.class).create().destroy();
        assertKeepRunningNotice(manager);
    }

    private static void assertKeepRunningNotice(NotificationManager manager) {
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // There must be exactly one notice, on API.CHANNEL_ID, and that channel must exist.
        assertEquals(1, posted.size());
        assertEquals(API.CHANNEL_ID, posted.get(0).getChannelId());
        assertNotNull(manager.getNotificationChannel(API.CHANNEL_ID));
        // The last of the pending intent's saved intents is the one tapping the notice opens, and
        // it must target LoginActivity.
        Intent[] tap = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(LoginActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
    }
}
