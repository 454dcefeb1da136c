/*
 * Drives the home, SIM settings, registration, profile and device list screens under Robolectric,
 * checking started intents, Preference values and DatabaseHelper rows. Each test first builds its
 * state with AppTestCase helpers such as setUpUser, addIndustrialDevice, addDevice and receiveSms,
 * then starts a screen and clicks its views. Preference keys like SIM_SETTING and REGISTER_STATUS
 * decide which screen a click leads to, so several tests set or clear them before clicking. The
 * opened helper turns a click into the class name of the screen it started.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ir.lanratra.lanratra.activity.DetailDeviceActivity;
import ir.lanratra.lanratra.activity.DeviceGroupActivity;
import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.MainActivity;
import ir.lanratra.lanratra.activity.MapsActivity;
import ir.lanratra.lanratra.activity.PinLocationActivity;
import ir.lanratra.lanratra.activity.ProfileActivity;
import ir.lanratra.lanratra.activity.RegisterActivity;
import ir.lanratra.lanratra.activity.ScenarioActivity;
import ir.lanratra.lanratra.activity.SettingsActivity;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.service.SMSService;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs 1 to 4: home, SIM settings, registration and profile, the device list.
 */
public class HomeAndDevicesTest extends AppTestCase {

    /**
     * Clicks the view and returns the class of the activity home started. Because startedBy gives
     * null when nothing was started, a click that opens no screen fails here with a
     * NullPointerException rather than a clean assertion.
     */
    private static String opened(View card, HomeActivity home) {
        click(card);
        return startedBy(home).getComponent().getClassName();
    }

    @Test
    public void homeSeedsOnceStartsTheServiceAndOpensEachPart() {
        HomeActivity home = start(HomeActivity.class);
        // Starting home launches SMSService, and the service is read from the shadow application's
        // queue of started services.
        assertEquals(SMSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The first start of home stores "1" under SHOW_PROMPT_LANRATRA.
        assertEquals("1", Preference.getStringValue("SHOW_PROMPT_LANRATRA"));

        // While SIM_SETTING is unset the device card leads to SettingsActivity. Once it is "1" the
        // same card opens MainActivity instead.
        assertEquals(SettingsActivity.class.getName(), opened(home.findViewById(R.id.cvDevice), home));
        Preference.saveStringValue("SIM_SETTING", "1");
        assertEquals(MainActivity.class.getName(), opened(home.findViewById(R.id.cvDevice), home));
        assertEquals(DeviceGroupActivity.class.getName(), opened(home.findViewById(R.id.cvDeviceGroup), home));
        assertEquals(ScenarioActivity.class.getName(), opened(home.findViewById(R.id.cvDeviceScenario), home));
        assertEquals(PinLocationActivity.class.getName(), opened(home.findViewById(R.id.cvLocationDeviceHome), home));
        assertEquals(ProfileActivity.class.getName(), opened(home.findViewById(R.id.imgProfile), home));

        // Home starts a second time before the database checks, so the counts of one group and
        // three kinds also prove the seed rows are not added again.
        start(HomeActivity.class);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertEquals(1, db.getAllGroups().size());
        assertEquals("پیش فرض", db.getAllGroups().get(0).getDeviceGroupName());
        // Kind ids "1" to "3" are fixed by the seed. addIndustrialDevice relies on id "1", and the
        // car in a later test relies on "2".
        assertEquals(3, db.getAllKinds().size());
        assertEquals("صنعتی", db.fetchDeviceKind("1").getDeviceKindName());
        assertEquals("خانگی", db.fetchDeviceKind("2").getDeviceKindName());
        assertEquals("خودرو", db.fetchDeviceKind("3").getDeviceKindName());
    }

    @Test
    public void homeListsDevicesAndShowsTheLastReport() {
        setUpUser();
        Device device = addIndustrialDevice();
        // The report arrives before home is created, so home must read the last report back from
        // storage. BA 80 becomes the battery text, VI "0" gives the power text checked below, and
        // ID 42 is shown unchanged.
        receiveSms(device.getNumber(), "{\"BA\":\"80\",\"VI\":\"0\",\"ID\":\"42\"}");

        HomeActivity home = start(HomeActivity.class);
        RecyclerView devices = home.findViewById(R.id.recyclerUsefulDevice);
        assertEquals(1, devices.getAdapter().getItemCount());
        // The device name appears twice: in the list row and in the last-report panel.
        assertEquals("Pump house", ((TextView) devices.getChildAt(0).findViewById(R.id.txtUsefulDeviceName)).getText().toString());
        assertEquals("Pump house", ((TextView) home.findViewById(R.id.txtDeviceFinalName)).getText().toString());
        assertEquals("80 درصد", ((TextView) home.findViewById(R.id.txtDeviceFinalBattery)).getText().toString());
        assertEquals("برق قطع شد", ((TextView) home.findViewById(R.id.txtDeviceFinalPower)).getText().toString());
        assertEquals("42", ((TextView) home.findViewById(R.id.txtDeviceFinalId)).getText().toString());
    }

    @Test
    public void simSettingsAreStoredAndOpenTheDeviceList() {
        SettingsActivity settings = start(SettingsActivity.class);
        View button = settings.findViewById(R.id.btnAddDevice);
        // Before any SIM is chosen the button is visible, but clicking it only shows a dialog and
        // starts nothing.
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        assertNotNull(latestDialog());
        assertNull(startedBy(settings));

        // Each operator radio stores that operator's number under SIM1_OPERATOR as soon as it is
        // clicked. Picking rbMci1 afterwards replaces the earlier value.
        click(settings.findViewById(R.id.rbTaliya1));
        assertEquals("+989320900004", Preference.getStringValue("SIM1_OPERATOR"));
        click(settings.findViewById(R.id.rbMci1));
        click(settings.findViewById(R.id.rbRightel2));
        // Choosing the second SIM stores "1" as DEFAULT_SIM.
        click(settings.findViewById(R.id.rbSim2));
        assertEquals("+9891100500", Preference.getStringValue("SIM1_OPERATOR"));
        assertEquals("+989200000920", Preference.getStringValue("SIM2_OPERATOR"));
        assertEquals("1", Preference.getStringValue("DEFAULT_SIM"));
        // With the choices made, the same button opens MainActivity and finishes the settings
        // screen.
        click(button);
        assertEquals(MainActivity.class.getName(), startedBy(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // A fresh settings screen checks the radios from the stored values and hides the button.
        SettingsActivity again = start(SettingsActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.rbMci1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbSim2)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.btnAddDevice).getVisibility());
    }

    @Test
    public void anUnregisteredUserRegistersAndSeesTheProfile() {
        MainActivity main = start(MainActivity.class);
        // With no registered user, MainActivity finishes itself at once and hands over to
        // RegisterActivity.
        assertTrue(main.isFinishing());
        Intent register = startedBy(main);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        RegisterActivity activity = start(RegisterActivity.class, register);
        ((EditText) activity.findViewById(R.id.edtUserName)).setText("Sara");
        // With only the name filled, a toast asks for the full data and REGISTER_STATUS stays
        // empty.
        click(activity.findViewById(R.id.btnRegisterUser));
        assertEquals("اطلاعات را کامل وارد کنید", toast());
        assertEquals("", Preference.getStringValue("REGISTER_STATUS"));

        ((EditText) activity.findViewById(R.id.edtUserMobile)).setText("09351112233");
        click(activity.findViewById(R.id.btnRegisterUser));
        // Once the mobile is filled too, the status becomes "1" and MainActivity opens. A newly
        // started MainActivity then stays open instead of redirecting.
        assertEquals("1", Preference.getStringValue("REGISTER_STATUS"));
        assertEquals(MainActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        MainActivity list = start(MainActivity.class);
        assertFalse(list.isFinishing());
        // once the contacts request is answered, the SMS, phone and location rights are asked for
        list.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_READ_CONTACTS,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // This reads the permission request made most recently, which follows the answer to the
        // contacts request.
        List<String> asked = Arrays.asList(shadowOf(list).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.SEND_SMS));

        ProfileActivity profile = start(ProfileActivity.class);
        // The profile shows the name and mobile stored during registration.
        assertEquals("Sara", ((TextView) profile.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("09351112233", ((TextView) profile.findViewById(R.id.txtUserMobile)).getText().toString());
    }

    @Test
    public void addingADeviceCreatesItsRows() {
        setUpUser();
        Device device = addIndustrialDevice();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // The stored number is in the +98 form, and the device is put in group "1" with kind "1".
        assertEquals("+989121234567", device.getNumber());
        assertEquals("1", device.getDeviceGroupId());
        assertEquals("1", device.getKindDeviceId());
        // looked up by id, or by number or name, the device keeps its name and number apart
        for (Device found : new Device[]{db.getDevice(device.getId()), db.getDevice(device.getNumber(), "")}) {
            // Both lookups, by id and by number with an empty name, must return the same name and
            // number.
            assertEquals("Pump house", found.getName());
            assertEquals("+989121234567", found.getNumber());
        }
        // Adding a device creates ten alarm-number slots. The last of them starts in state "0".
        assertEquals(10, db.getFilterSmsAlarm("+989121234567").size());
        assertEquals("0", db.getFilterSmsAlarm("+989121234567").get(9).getState());
        // Each device gets one general row plus five input and five output rows. Their number
        // types follow the fixed industrial layout, with inputs from "08" to "01" and outputs from
        // "02" to "00".
        assertEquals(1, db.getFilterGeneral("+989121234567").size());
        List<Input> inputs = db.getFilterInput("+989121234567");
        List<Output> outputs = db.getFilterOutput("+989121234567");
        assertEquals(5, inputs.size());
        assertEquals(5, outputs.size());
        assertEquals("08", inputs.get(0).getNumberType());
        assertEquals("01", inputs.get(4).getNumberType());
        assertEquals("02", outputs.get(0).getNumberType());
        assertEquals("00", outputs.get(4).getNumberType());
    }

    @Test
    public void theDeviceNumberIsNormalisedAndDuplicatesAndBadNumbersRefused() {
        setUpUser();
        addIndustrialDevice();
        // "09121234567" normalises to the existing "+989121234567", so it is refused with a toast
        // and the first device keeps its name.
        addDevice("Other name", "09121234567", 1);
        assertEquals("device already insert", toast());
        assertEquals("Pump house", DatabaseHelper.getInstance(app).getDeviceFromNumber("+989121234567").getName());
        // A number without the leading zero and one with spaces are both accepted. The nine-digit
        // "091212345" is refused, which leaves three devices.
        assertNotNull(addDevice("Garden", "9121234568", 1));
        assertNotNull(addDevice("Gate", "0912 123 4569", 1));
        assertNull(addDevice("Short", "091212345", 1));
        assertEquals("اطلاعات را درست وارد کنید", toast());
        assertEquals(3, DatabaseHelper.getInstance(app).getAllDevice().size());
    }

    @Test
    public void aDeviceOpensByKindDeletesAndNeedsSimSettings() {
        setUpUser();
        Device pump = addIndustrialDevice();
        // The car uses kind 2, which leads to a different screen than kind 1 below.
        Device car = addDevice("Car", "09127654321", 2);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // getAllDevice lists the newest first.
        click(list.getChildAt(0).findViewById(R.id.itemDeviceLayout));
        // Row 0 is the car because getAllDevice lists the newest first. Kind 2 opens MapsActivity
        // with the device number as the "number" extra, and the kind 1 pump in row 1 opens
        // DetailDeviceActivity.
        Intent maps = startedBy(main);
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals(car.getNumber(), maps.getStringExtra("number"));
        click(list.getChildAt(1).findViewById(R.id.itemDeviceLayout));
        assertEquals(DetailDeviceActivity.class.getName(), startedBy(main).getComponent().getClassName());

        // Clearing SIM_SETTING and the started-activity queue shows that the click now opens
        // nothing. Comparing against the dialog captured earlier proves that a new dialog was
        // shown.
        Preference.saveStringValue("SIM_SETTING", "");
        shadowOf(main).clearNextStartedActivities();
        Dialog before = latestDialog();
        click(list.getChildAt(1).findViewById(R.id.itemDeviceLayout));
        assertNull(startedBy(main));
        assertTrue(latestDialog() != before && latestDialog().isShowing());

        // Deleting the pump removes its device, input, alarm and general rows, and the list drops
        // to one entry.
        click(list.getChildAt(1).findViewById(R.id.imgDeleteDevice));
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertNull(db.getDeviceFromNumber(pump.getNumber()));
        assertEquals(0, db.getFilterInput(pump.getNumber()).size());
        assertEquals(0, db.getFilterSmsAlarm(pump.getNumber()).size());
        assertEquals(0, db.getFilterGeneral(pump.getNumber()).size());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
