/*
 * Base class for the app's Robolectric tests: it resets shared state before each test and provides
 * helpers that act the way a user would. Outgoing SMS are captured by the RecordingSmsManager
 * shadow into the static sent and reports lists, which freshApp empties, so a test can compare
 * exact texts. freshApp also clears the database singletons and the screens' static listeners, and
 * it installs two active SIMs with subscription ids 1 and 2. The click, row and assertShows
 * helpers let a tap happen only on a control that can be seen. receiveSms builds real SMS-DELIVER
 * PDUs and broadcasts them, so incoming texts pass through the app's own receiver and parser.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.MainActivity;
import ir.lanratra.lanratra.data.AlarmDatabaseHelper;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.service.SMSService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * What the tests share: a fresh app per test (Robolectric keeps the app's statics between tests),
 * two SIMs whose SmsManagers record every text sent, and the user's own steps (adding a device
 * through the device list, an SMS arriving from a board).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.RecordingSmsManager.class)
public abstract class AppTestCase {
    /** Every text sent, as "subscription id|destination|text". */
    protected static final List<String> sent = new ArrayList<>();
    /** The sent and delivery reports handed over with those texts. */
    protected static final List<android.app.PendingIntent> reports = new ArrayList<>();
    /**
     * The test application; each test reads it again in freshApp.
     */
    protected Application app;
    /**
     * Created by the first receiveSms call in a test, then reused so the same receiver handles
     * later messages.
     */
    private ServiceController<SMSService> smsService;

    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        @RealObject
        private SmsManager smsManager;

        @Implementation
        protected void sendTextMessage(String destination, String scAddress, String text,
                                       android.app.PendingIntent sentIntent, android.app.PendingIntent deliveryIntent) {
            // The prefix is the subscription of the SmsManager that sent the text, which shows
            // which SIM the app picked.
            sent.add(smsManager.getSubscriptionId() + "|" + destination + "|" + text);
            reports.add(sentIntent);
            reports.add(deliveryIntent);
        }
    }

    /**
     * Clears, by reflection, each field of the two database helpers whose type is the helper class
     * itself. The next getInstance call then builds a new helper over this test's database instead
     * of returning one from an earlier test.
     */
    @Before
    public void freshApp() throws Exception {
        for (Class<?> helper : new Class<?>[]{DatabaseHelper.class, AlarmDatabaseHelper.class}) {
            for (Field field : helper.getDeclaredFields()) {
                if (field.getType() == helper) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // These static listener fields also outlive a test, so each one is set back to null.
        ir.lanratra.lanratra.activity.DetailDeviceActivity.deviceResponseListener = null;
        ir.lanratra.lanratra.activity.AlarmNumberActivity.deviceResponseListener = null;
        ir.lanratra.lanratra.activity.MainActivity.deviceResponseListener = null;
        ir.lanratra.lanratra.activity.MapsActivity.deviceResponseListener = null;
        ir.lanratra.lanratra.activity.DetailDeviceGroupActivity.deviceResponseListener = null;
        ir.lanratra.lanratra.activity.InputActivity.deviceResponseListener = null;
        sent.clear();
        reports.clear();
        app = RuntimeEnvironment.getApplication();
        // Two active SIMs with ids 1 and 2; these ids become the "1|" and "2|" prefixes in sent.
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());
    }

    /**
     * Runs all pending work on the main looper, such as posted messages and broadcast deliveries,
     * before the test goes on.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap, only on a control that shows: it has a size, and its middle lies on its screen or in
     * a list or view that scrolls.
     */
    protected static void click(View view) {
        assertShows(view);
        view.performClick();
        idle();
    }

    protected static void assertShows(View view) {
        assertTrue(view + " is hidden or has no size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // rect begins as the view's own area and is moved into each parent's coordinates in turn.
        // A parent's scroll offset is subtracted because scrolled content sits shifted inside it.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            rect.offset(child.getLeft() - parent.getScrollX(), child.getTop() - parent.getScrollY());
            // Inside a container that scrolls, the user could scroll the view into sight, so rect
            // becomes the container's whole area before it is checked against the next level.
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof RecyclerView || parent instanceof AbsListView) {
                rect.set(0, 0, parent.getWidth(), parent.getHeight());
            }
            Rect bounds = new Rect(0, 0, parent.getWidth(), parent.getHeight());
            // The centre must lie inside the parent and rect is cut to the parent's area. Example:
            // a 100-pixel-high view at top 900 in an 800-high layout has its centre at 950 and
            // fails.
            assertTrue(view + " lies off its screen", bounds.contains(rect.centerX(), rect.centerY()) && rect.intersect(bounds));
        }
    }

    /** A list's row as a user reaches it: the list, keeping its place and size, scrolled to the row. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling alone does not lay out the new rows. Measuring at the list's current exact
        // size and laying it out in place binds the row, so the holder lookup does not return
        // null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setup() moves the activity through create, start, resume and visible, as a launch does.
     */
    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Not static, because it needs app to build the intent.
     */
    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** The intent with which the screen opened another one, or null. */
    protected static Intent startedBy(Activity activity) {
        // Takes the next intent from the shadow's queue of started activities, so a second call
        // returns the one after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a device screen with the extras the app passes. */
    protected <T extends Activity> T openDevice(Class<T> activity, Device device) {
        Intent intent = new Intent(app, activity);
        // The device screens expect these three extras; assertOpens checks the same id and number
        // keys on the screens they open.
        intent.putExtra("id", device.getId());
        intent.putExtra("name", device.getName());
        intent.putExtra("number", device.getNumber());
        return start(activity, intent);
    }

    /** A user who has registered, chosen the SIM operators, and seen the home screen once. */
    protected void setUpUser() {
        // The preference keys these tests rely on; DEFAULT_SIM "0" makes the app send through the
        // SIM with subscription id 1.
        Preference.saveStringValue("REGISTER_STATUS", "1");
        Preference.saveStringValue("SIM_SETTING", "1");
        Preference.saveStringValue("SIM1_OPERATOR", "+989350001400");
        Preference.saveStringValue("DEFAULT_SIM", "0");
        // The home screen is started once, as the user would see it after registering.
        start(HomeActivity.class);
    }

    /**
     * Adds a device through the device list's dialog; kind 0 is industrial, 1 home, 2 car.
     * Returns the stored device, or null when the app refused it.
     */
    protected Device addDevice(String name, String number, int kind) {
        MainActivity main = start(MainActivity.class);
        // The add button opens a dialog, which latestDialog then returns.
        click(main.findViewById(R.id.imgToolbarAdd));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edtDeviceName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edtDeviceNumber)).setText(number);
        ((Spinner) dialog.findViewById(R.id.spinnerKind)).setSelection(kind);
        click(dialog.findViewById(R.id.btnRegister));
        // Looks the device up under the number in +98 form: "09121234567" and "9121234567" both
        // become "+989121234567", while a number that already starts with + is kept. The result is
        // null when nothing is stored under that number.
        String digits = number.replaceAll("\\s+", "");
        String normalised = digits.startsWith("0") ? "+98" + digits.substring(1)
                : digits.startsWith("9") ? "+98" + digits : digits;
        return DatabaseHelper.getInstance(app).getDeviceFromNumber(normalised);
    }

    protected Device addIndustrialDevice() {
        Device device = addDevice("Pump house", "09121234567", 0);
        assertNotNull(device);
        return device;
    }

    /** An SMS from a board reaches the app the way Android delivers it, to SMSService's receiver. */
    protected void receiveSms(String sender, String text) {
        if (smsService == null) {
            smsService = Robolectric.buildService(SMSService.class).create();
        }
        List<Object> pdus = new ArrayList<>();
        // Splits the text into pieces of at most 70 characters, the UCS-2 limit of a single SMS,
        // with one PDU per piece; 150 characters give pieces of 70, 70 and 10.
        for (int start = 0; start < text.length(); start += 70) {
            pdus.add(pdu(sender, text.substring(start, Math.min(text.length(), start + 70))));
        }
        // The action and the "pdus" and "format" extras are the ones the platform's SMS_RECEIVED
        // broadcast carries.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus.toArray());
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling is needed before the receiver has
        // run.
        idle();
    }

    /** A GSM SMS-DELIVER PDU in UCS-2 with the current time as its timestamp. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        // SMSC length 0, so no service centre address follows. First octet 0x04 marks an
        // SMS-DELIVER with no further messages waiting.
        out.write(0x00);
        out.write(0x04);
        // Address length counts digits, not octets; 0x91 marks an international number and 0x81 an
        // unknown type, both with the ISDN numbering plan.
        out.write(digits.length());
        out.write(sender.startsWith("+") ? 0x91 : 0x81);
        semiOctets(out, digits);
        // Protocol identifier 0; data coding scheme 0x08 selects UCS-2, which matches the UTF-16BE
        // body below.
        out.write(0x00);
        out.write(0x08);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Timestamp: year, month, day, hour, minute and second in UTC, each as two swapped
        // semi-octets, plus a zero time-zone offset.
        for (int value : new int[]{now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), 0}) {
            semiOctets(out, String.format("%02d", value));
        }
        // The user-data length is in octets for UCS-2, so a 70-character piece of the basic plane
        // gives 140.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void semiOctets(ByteArrayOutputStream out, String digits) {
        // An odd digit count gets an F filler, and each pair is written low digit first: "12345"
        // becomes 21 43 F5.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write((Character.digit(padded.charAt(i + 1), 16) << 4) | Character.digit(padded.charAt(i), 16));
        }
    }
}
