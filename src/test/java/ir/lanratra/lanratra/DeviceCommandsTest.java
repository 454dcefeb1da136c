/*
 * Drives the device screens as a user would and checks the exact text each button gives the
 * recording SmsManager, in the form "subscription|number|command". Each test first registers a
 * user and adds a device through the device list, so the screens read the rows the app created for
 * that device. press clears the device's lock before each tap, which lets one test send many
 * commands in a row; the lock test taps twice instead, to see the block take effect. Board replies
 * arrive through receiveSms, and their effect is checked both in the database and on screens that
 * are still open.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import ir.map.sdk_map.maps.MapView;

import ir.lanratra.lanratra.activity.AlarmNumberActivity;
import ir.lanratra.lanratra.activity.CarTrackerSettingActivity;
import ir.lanratra.lanratra.activity.DetailDeviceActivity;
import ir.lanratra.lanratra.activity.DetailSettingActivity;
import ir.lanratra.lanratra.activity.DeviceDetailsActivity;
import ir.lanratra.lanratra.activity.DeviceHistoryActivity;
import ir.lanratra.lanratra.activity.DeviceMoreDetailsActivity;
import ir.lanratra.lanratra.activity.InputActivity;
import ir.lanratra.lanratra.activity.MapsActivity;
import ir.lanratra.lanratra.activity.OutputActivity;
import ir.lanratra.lanratra.activity.SplashActivity;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.AlarmNumber;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.Output;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/** Jobs 5-9, 11 and 18: each device screen sends its command text to the device's number. */
public class DeviceCommandsTest extends AppTestCase {
    /**
     * Toast texts, compared exactly: LOCKED and WAIT after a second press while locked, NO_SIM
     * when SIM settings are not done, NOT_SENT when no SIM is active, and NO_NUMBER for an empty
     * field.
     */
    private static final String LOCKED = "دستگاه قفل است";
    private static final String WAIT = "تا دریافت پاسخ منتظر بمانید";
    private static final String NO_SIM = "تنظیمات سیستم انجام نشده است";
    private static final String NOT_SENT = "پیام ارسال نشد";
    private static final String NO_NUMBER = "لطفا ابتدا شماره را وارد نمایید";

    /**
     * The device the current test works on; cmd, press, lockedSecondsAgo and assertOpens all read
     * it, and a test may point it at a second device.
     */
    private Device device;

    /**
     * A new instance in each test, because freshApp clears the singleton.
     */
    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    /** The device's lock set to the given number of seconds ago ("00/00/0000 ..." after a reply). */
    private void lockedSecondsAgo(int seconds) {
        // Uses the same format as the unlock value in press. For example, 25 gives the current
        // time minus 25,000 ms, written in the default time zone.
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000L));
        db().updateDeviceUnLockTime(device.getNumber(), time);
    }

    /** Presses a button of an unlocked device, as after a board reply; returns what was sent ("" if nothing). */
    private String press(View button) {
        // Writes the unlocked value so an earlier press in the same test cannot block this one.
        db().updateDeviceUnLockTime(device.getNumber(), "00/00/0000 00:00:00");
        int before = sent.size();
        click(button);
        // Only texts sent by this tap are returned, one per line; the result is "" when the tap
        // sent nothing.
        return String.join("\n", sent.subList(before, sent.size()));
    }

    /** What the first SIM sends to the device. */
    private String cmd(String text) {
        // Subscription 1 is the first SIM, which the app uses for DEFAULT_SIM "0" and for any
        // value other than "0" or "1".
        return "1|" + device.getNumber() + "|" + text;
    }


    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertPicture(int drawable, View image) {
        // Compares the resource id the drawable was loaded from, so a different image with the
        // same size still fails the check.
        assertEquals(drawable, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    /** The view opens the given screen for this device, passing id, name and number. */
    private void assertOpens(Class<?> next, Activity screen, int viewId) {
        // Clicks through assertShows, so the control must be visible.
        click(screen.findViewById(viewId));
        Intent intent = startedBy(screen);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(device.getNumber(), intent.getStringExtra("number"));
        // The -1 default makes a missing id extra fail instead of matching by chance.
        assertEquals(device.getId(), intent.getIntExtra("id", -1));
    }

    @Test
    public void detailDeviceShowsActiveInputsAndOutputsAndSendsEachCommand() {
        setUpUser();
        device = addIndustrialDevice();
        DetailDeviceActivity screen = openDevice(DetailDeviceActivity.class, device);
        RecyclerView inputs = screen.findViewById(R.id.recyclerViewInputActive);
        RecyclerView outputs = screen.findViewById(R.id.recyclerViewOutputActive);
        // A new industrial device gets five input rows, all of which are shown.
        assertEquals(5, inputs.getAdapter().getItemCount());
        // outputs 2-5 are "غیرفعال" and not shown; output 1 is the pump ("02"), state "1"
        assertEquals(1, outputs.getAdapter().getItemCount());
        // Lays the list out so the row has a view holder before its texts are read.
        View pump = row(outputs, 0);
        assertEquals("1", text(pump, R.id.txtNumberOutput));
        assertEquals("پمپ روشن", text(pump, R.id.txtOnOutput));
        assertPicture(R.drawable.pump_off, pump.findViewById(R.id.imgDisplayOutput));
        assertPicture(R.drawable.ic_burglar_alarm_on, screen.findViewById(R.id.imgAlarmError));

        // The alarm turns off in the General row, then a status reply refreshes the open screen.
        General general = db().getFilterGeneral(device.getNumber()).get(0);
        // Sets the General row's stored values to "0" and its text fields to empty, so the alarm
        // picture below can only come from this change.
        db().updateGeneral(general.getId(), "0", "0", "0", "0", "0", "0", "0", "", "", "");
        receiveSms(device.getNumber(), "{\"IN\":[1,0,1,0,1],\"OU\":[0,0,0,0,0]}");
        List<Input> stored = db().getFilterInput(device.getNumber());
        // Input 0 reported as 1 shows its state-1 text and picture; input 1 reported as 0 shows
        // its state-0 text.
        assertEquals(stored.get(0).getBodyState1Input(), text(row(inputs, 0), R.id.txtCurrentState));
        assertPicture(R.drawable.fire_on, row(inputs, 0).findViewById(R.id.imgDisplayInput));
        assertEquals(stored.get(1).getBodyState0Input(), text(row(inputs, 1), R.id.txtCurrentState));
        assertPicture(R.drawable.pir_off, row(inputs, 1).findViewById(R.id.imgDisplayInput));
        assertPicture(R.drawable.pump_on, row(outputs, 0).findViewById(R.id.imgDisplayOutput));
        assertPicture(R.drawable.ic_burglar_alarm_off, screen.findViewById(R.id.imgAlarmError));

        // Each press clears the lock first, so these seven commands can go out one after another.
        assertEquals(cmd("#PUMPON"), press(row(outputs, 0).findViewById(R.id.linOnOutput)));
        assertEquals(cmd("#PUMPOFF"), press(row(outputs, 0).findViewById(R.id.linOffOutput)));
        assertEquals(cmd("#LOC"), press(screen.findViewById(R.id.cvLocationDevice)));
        assertEquals(cmd("#APALLINFO"), press(screen.findViewById(R.id.cvGetUpdate)));
        assertEquals(cmd("#INFO"), press(screen.findViewById(R.id.cvGetLastState)));
        // the alarm cards call clickErrorAlarm from the layout's android:onClick
        assertEquals(cmd("#ALARMON"), press(screen.findViewById(R.id.cvErrorOn)));
        assertEquals(cmd("#ALARMOFF"), press(screen.findViewById(R.id.cvErrorOff)));
        assertOpens(DetailSettingActivity.class, screen, R.id.imgSettingDetailDevice);
        assertOpens(DeviceHistoryActivity.class, screen, R.id.cvِDisplayHistory);

        // A home device's five lamp outputs: the fifth row's buttons address channel 5.
        device = addDevice("Villa", "09351234567", 1);
        outputs = openDevice(DetailDeviceActivity.class, device).findViewById(R.id.recyclerViewOutputActive);
        assertEquals(5, outputs.getAdapter().getItemCount());
        // Row index 4 is output 5, and its number appears inside the command text.
        assertEquals("5", text(row(outputs, 4), R.id.txtNumberOutput));
        assertEquals(cmd("#PUMP5ON"), press(row(outputs, 4).findViewById(R.id.linOnOutput)));
        assertEquals(cmd("#PUMP5OFF"), press(row(outputs, 4).findViewById(R.id.linOffOutput)));
    }

    @Test
    public void everySendingScreenKeepsTheLockTheSimSettingAndTheChosenSim() throws Exception {
        setUpUser();
        device = addIndustrialDevice();
        // DEFAULT_SIM "1" picks the second SIM, which is why the first check looks for the "2|"
        // prefix.
        Preference.saveStringValue("DEFAULT_SIM", "1");
        // Each row gives a screen, a button that sends, and the toast expected when that button is
        // pressed again while locked.
        Object[][] screens = {
                {DetailDeviceActivity.class, R.id.cvGetLastState, LOCKED},
                {DetailSettingActivity.class, R.id.btnAddRemoteDevice, WAIT},
                {InputActivity.class, R.id.btnAddInput, WAIT},
                {OutputActivity.class, R.id.btnAddOutput, WAIT},
                {MapsActivity.class, R.id.idGetLastState, LOCKED},
                {CarTrackerSettingActivity.class, R.id.btnAddRemoteDevice, WAIT},
                {DeviceDetailsActivity.class, R.id.btnLastState, LOCKED},
                {DeviceMoreDetailsActivity.class, R.id.btnAddRemoteDevice, WAIT},
        };
        for (Object[] each : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = openDevice((Class<Activity>) each[0], device);
            View button = screen.findViewById((Integer) each[1]);
            String name = screen.getClass().getSimpleName();
            // DEFAULT_SIM "1": the second SIM sends
            assertTrue(name, press(button).startsWith("2|" + device.getNumber() + "|#"));
            // a second press within 30 s sends nothing
            int before = sent.size();
            // click, not press, so the lock set by the previous press still holds.
            click(button);
            assertEquals(name, before, sent.size());
            assertEquals(name, each[2], toast());
            // SIM settings not made: nothing is sent
            Preference.saveStringValue("SIM_SETTING", "0");
            assertEquals(name, "", press(button));
            assertEquals(name, NO_SIM, toast());
            Preference.saveStringValue("SIM_SETTING", "1");
            // with one SIM left, DEFAULT_SIM "1" sends through it; with none, nothing is sent or locked
            ShadowSubscriptionManager sims = shadowOf(app.getSystemService(SubscriptionManager.class));
            // One SIM left: the app falls back to it even though DEFAULT_SIM asks for the second.
            sims.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
            assertTrue(name, press(button).startsWith(cmd("#")));
            // No active SIM at all.
            sims.setActiveSubscriptionInfos();
            assertEquals(name, "", press(button));
            assertEquals(name, NOT_SENT, toast());
            // A failed send leaves the unlocked value press wrote, so the device is not locked.
            assertEquals(name, "00/00/0000 00:00:00", db().getDevice(device.getId()).getLockTime());
            // Both SIMs are restored so the next screen in the table starts from the same setup.
            sims.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                    SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());
            // the reports are immutable, and each receiver leaves once a report has come
            for (PendingIntent report : new LinkedHashSet<>(reports)) {
                assertTrue(name, shadowOf(report).isImmutable());
                // Sending a report reaches the screen's receivers; idle delivers it before the
                // receiver check.
                report.send();
                idle();
            }
            // Emptied so that the next screen's check sees only its own reports.
            reports.clear();
            assertFalse(name, shadowOf(app).hasReceiverForIntent(new Intent("SMS_SENT")));
            assertFalse(name, shadowOf(app).hasReceiverForIntent(new Intent("SMS_DELIVERED")));
        }

        // The lock lasts 30 seconds; a DEFAULT_SIM other than "0"/"1" picks the first SIM.
        Preference.saveStringValue("DEFAULT_SIM", "");
        View info = openDevice(DetailDeviceActivity.class, device).findViewById(R.id.cvGetLastState);
        // 25 seconds is inside the lock, so the tap only shows the toast.
        lockedSecondsAgo(25);
        click(info);
        assertEquals(LOCKED, toast());
        // A lock set 30 seconds ago has run out, so the same tap sends.
        lockedSecondsAgo(30);
        int before = sent.size();
        click(info);
        // With DEFAULT_SIM "", the text leaves through subscription 1, which is what cmd builds.
        assertEquals(cmd("#INFO"), sent.get(before));
    }

    @Test
    public void deviceSettingsSendLearnAndIdInRangeAndOpenTheirScreens() {
        setUpUser();
        device = addIndustrialDevice();
        DetailSettingActivity screen = openDevice(DetailSettingActivity.class, device);
        EditText field = screen.findViewById(R.id.edNewNumberState);
        View hid = screen.findViewById(R.id.btnNewNumberState);
        // The button id is reused across setting screens; here it sends the learn command.
        assertEquals(cmd("#LEARN"), press(screen.findViewById(R.id.btnAddRemoteDevice)));
        // 0 and 65535 are accepted, 70000 is refused, and 99999999999 is refused too, though it
        // does not fit in an int; none of the refused values sends anything.
        field.setText("65535");
        assertEquals(cmd("#HID:65535"), press(hid));
        field.setText("0");
        assertEquals(cmd("#HID:0"), press(hid));
        field.setText("70000");
        assertEquals("", press(hid));
        field.setText("99999999999");
        assertEquals("", press(hid));
        field.setText("");
        assertEquals("", press(hid));
        // Only the empty field is checked for the toast; the values out of range are checked only
        // for sending nothing.
        assertEquals(NO_NUMBER, toast());
        // Each settings button opens its screen with the same id and number extras.
        assertOpens(InputActivity.class, screen, R.id.btnSettingInput);
        assertOpens(OutputActivity.class, screen, R.id.btnSettingOutput);
        assertOpens(AlarmNumberActivity.class, screen, R.id.btnAddAlarmNumber);
    }

    @Test
    public void inputsAreEditedToggledAndSentAsConfig() {
        setUpUser();
        device = addIndustrialDevice();
        InputActivity screen = openDevice(InputActivity.class, device);
        RecyclerView list = screen.findViewById(R.id.recyclerViewInput);
        // One row per input of the device.
        assertEquals(5, list.getAdapter().getItemCount());
        // Input 2, row index 1, is active, so its toggle asks the board to turn it off.
        assertEquals(cmd("#ALARM2OFF"), press(row(list, 1).findViewById(R.id.btn_input_inactive)));

        // The edit dialog: input 1 becomes "در نرمال o" (type "11") with typed state texts.
        click(row(list, 0).findViewById(R.id.itemInputLayout));
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerInput)).setSelection(2);
        // The selection listener is posted; idling lets it run before the texts are typed, so the
        // typed texts are not overwritten by what it sets.
        idle();
        ((EditText) dialog.findViewById(R.id.edtBodyType0)).setText("بسته");
        ((EditText) dialog.findViewById(R.id.edtBodyType1)).setText("باز");
        // The dialog has its own btnAddInput; searching the dialog finds the save button, not the
        // screen's send button.
        click(dialog.findViewById(R.id.btnAddInput));
        Input first = db().getFilterInput(device.getNumber()).get(0);
        assertEquals("11", first.getNumberType());
        assertEquals("بسته", first.getBodyState0Input());
        assertEquals("باز", first.getBodyState1Input());
        assertEquals("در نرمال o", text(row(list, 0), R.id.bodyTypeInput));

        // The config lists the five inputs' two-digit types in order, and the first is now "11".
        assertEquals(cmd("#CI\"11,03,02,03,01\""), press(screen.findViewById(R.id.btnAddInput)));

        // Once the board reports input 1 made inactive, its toggle asks for ON.
        receiveSms(device.getNumber(), "\u0627\u062e\u0637\u0627\u0631 \u0669\u0660");
        list = openDevice(InputActivity.class, device).findViewById(R.id.recyclerViewInput);
        assertEquals(cmd("#ALARM1ON"), press(row(list, 0).findViewById(R.id.btn_input_inactive)));
    }

    @Test
    public void outputsAreEditedAndSentAsConfigAndShownOnTheDetailScreen() {
        setUpUser();
        device = addIndustrialDevice();
        OutputActivity screen = openDevice(OutputActivity.class, device);
        RecyclerView list = screen.findViewById(R.id.recyclerViewOutput);
        // One row per output of the device.
        assertEquals(5, list.getAdapter().getItemCount());

        // The edit dialog: output 2 becomes "در نرمال o" (type "11") with typed state texts.
        click(row(list, 1).findViewById(R.id.itemOutputLayout));
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerOutput)).setSelection(2);
        // Idled for the same reason as the input dialog: the spinner's posted callback must run
        // before the texts are typed.
        idle();
        ((EditText) dialog.findViewById(R.id.edtBodyType0)).setText("بسته");
        ((EditText) dialog.findViewById(R.id.edtBodyType1)).setText("باز");
        click(dialog.findViewById(R.id.btnAddOutput));
        Output second = db().getFilterOutput(device.getNumber()).get(1);
        assertEquals("11", second.getNumberType());
        assertEquals("بسته", second.getBodyState0Output());
        assertEquals("باز", second.getBodyState1Output());

        // Output 2's type is now the second field, while the others keep their stored types.
        assertEquals(cmd("#CO\"02,11,00,00,00\""), press(screen.findViewById(R.id.btnAddOutput)));

        // Now shown on the detail screen, where a doubled type sends the RELAY family.
        RecyclerView outputs = openDevice(DetailDeviceActivity.class, device).findViewById(R.id.recyclerViewOutputActive);
        // Output 2 now counts as in use, so the detail screen shows two rows.
        assertEquals(2, outputs.getAdapter().getItemCount());
        assertEquals(cmd("#RELAY2ON"), press(row(outputs, 1).findViewById(R.id.linOnOutput)));
        assertEquals(cmd("#RELAY2OFF"), press(row(outputs, 1).findViewById(R.id.linOffOutput)));
    }

    @Test
    public void alarmNumbersAreSetAndClearedBySmsAndConfirmedByTheBoard() {
        setUpUser();
        device = addIndustrialDevice();
        AlarmNumberActivity screen = openDevice(AlarmNumberActivity.class, device);
        LinearLayout slots = screen.findViewById(R.id.lnAlarmNumbers);
        // Ten alarm-number slots, each its own child view with a field and two buttons.
        assertEquals(10, slots.getChildCount());

        ((EditText) slots.getChildAt(2).findViewById(R.id.edtAlarmNumber)).setText("09121234567");
        // Setting a slot stores the number with state "0" before any reply comes.
        assertEquals(cmd("#ADD:09121234567"), press(slots.getChildAt(2).findViewById(R.id.btnSetAlarmNumber)));
        AlarmNumber third = db().getFilterSmsAlarm(device.getNumber()).get(2);
        assertEquals("09121234567", third.getNumber());
        assertEquals("0", third.getState());
        assertEquals("در انتظار تایید", text(slots.getChildAt(2), R.id.txtAlarmState));

        // An empty slot: a toast, nothing sent.
        assertEquals("", press(slots.getChildAt(3).findViewById(R.id.btnSetAlarmNumber)));
        assertEquals(NO_NUMBER, toast());

        // The reply names slot 3, which is child index 2, so only that row becomes state "1" and
        // the typed number stays in the field.
        receiveSms(device.getNumber(), "«3» اضافه شد «09121234567»");
        assertEquals("1", db().getFilterSmsAlarm(device.getNumber()).get(2).getState());
        assertEquals("تایید شده", text(slots.getChildAt(2), R.id.txtAlarmState));
        assertEquals("09121234567", ((EditText) slots.getChildAt(2).findViewById(R.id.edtAlarmNumber)).getText().toString());

        assertEquals(cmd("#DEL:09121234567"), press(slots.getChildAt(2).findViewById(R.id.btnDeleteAlarmNumber)));
        // The delete reply for slot 3 clears the stored number, and the row shows its empty text.
        receiveSms(device.getNumber(), "«3» حذف شد «09121234567»");
        assertEquals("", db().getFilterSmsAlarm(device.getNumber()).get(2).getNumber());
        assertEquals("خالی", text(slots.getChildAt(2), R.id.txtAlarmState));
    }

    @Test
    public void carTrackerMapAndSettingsSendTheirCommands() {
        setUpUser();
        // Kind 2 is the car tracker, which opens the map screen.
        device = addDevice("Car", "09121234567", 2);
        assertNotNull(device);
        MapsActivity map = openDevice(MapsActivity.class, device);
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // A new device gets exactly one marker, and the camera is centred on the same point at
        // zoom 17.
        assertEquals(1, mapboxMap.getSymbols().size());
        assertEquals(35.690975, mapboxMap.getSymbols().get(0).getLatLng().getLatitude(), 1e-9);
        assertEquals(51.433868, mapboxMap.getSymbols().get(0).getLatLng().getLongitude(), 1e-9);
        assertEquals(35.690975, mapboxMap.getCameraTarget().getLatitude(), 1e-9);
        assertEquals(51.433868, mapboxMap.getCameraTarget().getLongitude(), 1e-9);
        assertEquals(17, mapboxMap.getCameraZoom(), 1e-9);
        // The alarm picture starts in the on state, which is why the first toggle below sends OFF.
        assertPicture(R.drawable.ic_burglar_alarm_on, map.findViewById(R.id.imgAlarmError));

        // The car screen sends RELAY1 for the engine and RELAY2 for the lamp.
        assertEquals(cmd("#RELAY1ON"), press(map.findViewById(R.id.idEngineOnRadyab)));
        assertEquals(cmd("#RELAY1OFF"), press(map.findViewById(R.id.idEngineOffRadyab)));
        assertEquals(cmd("#RELAY2ON"), press(map.findViewById(R.id.idLampOnRadyab)));
        assertEquals(cmd("#RELAY2OFF"), press(map.findViewById(R.id.idLampOffRadyab)));
        assertEquals(cmd("#APALLINFO"), press(map.findViewById(R.id.idGetUpdate)));
        assertEquals(cmd("#INFO"), press(map.findViewById(R.id.idGetLastState)));
        assertEquals(cmd("#APPLOC"), press(map.findViewById(R.id.idCurrentLocation)));
        // the alarm toggle asks for the opposite of the General row's state
        assertEquals(cmd("#ALARMOFF"), press(map.findViewById(R.id.idImgAlarmError)));
        General general = db().getFilterGeneral(device.getNumber()).get(0);
        // With the General row zeroed, the same toggle now asks for ON.
        db().updateGeneral(general.getId(), "0", "0", "0", "0", "0", "0", "0", "", "", "");
        assertEquals(cmd("#ALARMON"), press(map.findViewById(R.id.idImgAlarmError)));
        assertOpens(DeviceHistoryActivity.class, map, R.id.idDisplayHistory);
        assertOpens(CarTrackerSettingActivity.class, map, R.id.idSetting);

        CarTrackerSettingActivity settings = openDevice(CarTrackerSettingActivity.class, device);
        EditText field = settings.findViewById(R.id.edNewNumberState);
        View hid = settings.findViewById(R.id.btnNewNumberState);
        assertEquals(cmd("#LEARN"), press(settings.findViewById(R.id.btnAddRemoteDevice)));
        // The car settings screen uses the same field ids and the same range check as the device
        // settings screen.
        field.setText("1234");
        assertEquals(cmd("#HID:1234"), press(hid));
        field.setText("70000");
        assertEquals("", press(hid));
        field.setText("");
        assertEquals("", press(hid));
        assertEquals(NO_NUMBER, toast());
        assertOpens(AlarmNumberActivity.class, settings, R.id.btnAddAlarmNumber);
    }

    @Test
    public void screensStartedOnlyByIntentSendTheirCommands() {
        setUpUser();
        device = addIndustrialDevice();
        DeviceDetailsActivity details = openDevice(DeviceDetailsActivity.class, device);
        // Screens that open only from an intent, not from a visible list, still send through the
        // same path.
        assertEquals(cmd("#APALLINFO"), press(details.findViewById(R.id.btnUpdate)));
        assertEquals(cmd("#INFO"), press(details.findViewById(R.id.btnLastState)));
        assertEquals(cmd("#RELAY1ON"), press(details.findViewById(R.id.btnRelayOn)));
        assertEquals(cmd("#RELAY1OFF"), press(details.findViewById(R.id.btnRelayOff)));
        assertOpens(AlarmNumberActivity.class, details, R.id.btnAddAlarm);
        assertOpens(InputActivity.class, details, R.id.btnInput);
        // Only the number extra is checked for the history screen this button opens.
        click(details.findViewById(R.id.btnHistory));
        assertEquals(device.getNumber(), startedBy(details).getStringExtra("number"));

        DeviceMoreDetailsActivity more = openDevice(DeviceMoreDetailsActivity.class, device);
        assertEquals(cmd("#LEARN"), press(more.findViewById(R.id.btnAddRemoteDevice)));
        assertEquals(cmd("#PUMPON"), press(more.findViewById(R.id.btnPumpOn)));
        assertEquals(cmd("#PUMPOFF"), press(more.findViewById(R.id.btnPumpOff)));
        assertEquals(cmd("#ALARMON"), press(more.findViewById(R.id.btnErrorAlarmOn)));
        assertEquals(cmd("#ALARMOFF"), press(more.findViewById(R.id.btnErrorAlarmOff)));
        assertEquals(cmd("#LOC"), press(more.findViewById(R.id.btnLocationDevice)));
        ((EditText) more.findViewById(R.id.edNewNumberState)).setText("42");
        assertEquals(cmd("#HID:42"), press(more.findViewById(R.id.btnNewNumberState)));
        ((EditText) more.findViewById(R.id.edNewNumberState)).setText("70000");
        // The 70000 limit also holds on this screen.
        assertEquals("", press(more.findViewById(R.id.btnNewNumberState)));

        SplashActivity splash = start(SplashActivity.class);
        click(splash.findViewById(R.id.button));
        // The splash button sends a fixed text to a fixed number through subscription 2; only the
        // last recorded text is checked.
        assertEquals("2|+989000000000|سلام", sent.get(sent.size() - 1));
    }
}
