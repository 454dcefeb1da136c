/*
 * Shows the devices stored through DatabaseHelper in a list and lets the user add, open and delete
 * them, with one-time flags kept in Preference. onCreate requests permissions, sends unregistered
 * users to RegisterActivity and seeds the type table, and onResume loads the device list into the
 * RecyclerView. The add dialog turns a phone number into the +98 form and inserts the device
 * together with its alarm, general, input, output and optional location rows. Results from the
 * contact picker and PinLocationActivity come back through onActivityResult into the open dialog's
 * views. Tapping a device opens MapsActivity or DetailDeviceActivity once the SIM setup flag is
 * set. handleMessage and sendDirectSMS send an SMS through a chosen SIM, gated by a 30 second lock
 * per device.
 */
package ir.lanratra.lanratra.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.DeviceAdapter;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.listener.ItemClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.AlarmNumber;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.DeviceGroup;
import ir.lanratra.lanratra.model.DeviceKind;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.LocationModel;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.model.Type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ItemClickListener so DeviceAdapter can report taps to onClick and removals to
 * onDelete; getDeviceList hands this activity to each new adapter through setClickListener.
 */
public class MainActivity extends AppCompatActivity implements ItemClickListener {

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private TextView textToolbarTitle;
    private ImageView imgToolbarAdd;
    private ImageView imgToolbarSettings;
    private ImageView imgToolbarProfile;
    /**
     * Request code for the bulk permission request in checkPermission. Its results reach
     * onRequestPermissionsResult, which has no case for this code.
     */
    private int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 2;
    private DatabaseHelper databaseHelper;

    /**
     * Reloaded from the database each time showAddDeviceDialog runs. Its names fill the group
     * spinner in reverse order.
     */
    public List<DeviceGroup> deviceGroupsList = new ArrayList<>();
    /**
     * Reloaded each time showAddDeviceDialog runs. Its names fill the kind spinner in list order.
     */
    public List<DeviceKind> deviceKindsList = new ArrayList<>();

    /**
     * Replaced by getDeviceList on every reload. onClick indexes into it by adapter position, so
     * it must stay the same list the current adapter shows.
     */
    private List<Device> deviceList = new ArrayList<>();

    /**
     * Spinner positions recorded by the dialog's listeners. Registration reads the selected item's
     * text instead of these positions.
     */
    int positionSelectedType = 0;
    int positionSelectedKind = 0;
    /**
     * Holds the most recent contact-picker intent launched from the add dialog.
     */
    Intent intent;
    /**
     * Views in the dialog most recently built by showAddDeviceDialog. onActivityResult writes into
     * them when the contact picker or the location picker returns.
     */
    EditText edtDeviceNumber;
    EditText edtDeviceName;
    TextView tvLocationName;
    /**
     * Has the same value as PERMISSIONS_REQUEST_READ_CONTACTS. Permission request codes and
     * activity request codes are delivered to different callbacks, so this does not clash with
     * activity request code 1.
     */
    public static final int RequestPermissionCode = 1;

    /**
     * Text that handleMessage passes to sendDirectSMS as the SMS body.
     */
    private String message = "";

    /**
     * Last command time of the device in "dd/MM/yyyy HH:mm:ss", copied from the device row by
     * handleMessage.
     */
    private String lockTime;
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    /**
     * Place name returned by PinLocationActivity. It is reset to null whenever the add dialog
     * opens, so a location chosen for an earlier device is not reused.
     */
    String locationName;

    /**
     * Coordinates returned by PinLocationActivity. A location row is written only when both this
     * and locationName are non-null.
     */
    LatLng latLngDevice;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Holds the most recent PinLocationActivity intent launched from the add dialog.
     */
    Intent i;

    /**
     * Refreshed from Preference just before each send and passed to SmsManager as the
     * service-centre address.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";

    /**
     * Static, so other classes can reach it without a reference to this activity. onCreate assigns
     * an empty callback, so calls through it do nothing.
     */
    public static DeviceResponseListener deviceResponseListener;

    /**
     * Order matters here: permission requests and the registration check run first, views are
     * bound before any listener uses them, and databaseHelper must exist before checkTypeSave and
     * before onResume calls getDeviceList.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        requestContactPermission();
        // If registration is missing this calls finish(), but finish() does not return from
        // onCreate, so the rest of the setup below still runs.
        checkRegister();

        initView();
        initRecyclerView();

        databaseHelper = new DatabaseHelper(MainActivity.this);

        // Must run after databaseHelper is created, because it inserts rows through it.
        checkTypeSave();


        // Replaces any callback an earlier instance of this activity set on the static field.
        deviceResponseListener = new DeviceResponseListener() {
            @Override
            public void onDeviceResponseListener() {
            }
        };

    }

    private void initView() {
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        imgToolbarAdd = findViewById(R.id.imgToolbarAdd);
        imgToolbarSettings = findViewById(R.id.imgToolbarSettings);

        textToolbarTitle.setText("دستگاه ها");

        imgToolbarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAddDeviceDialog();
            }
        });

        imgToolbarSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Runs from initView, after requestContactPermission has already checked READ_CONTACTS in
        // onCreate.
        enableRuntimePermission();
    }


    /**
     * Asks for READ_CONTACTS directly unless the system says a rationale is due. In that case it
     * only shows a toast and makes no request.
     */
    public void enableRuntimePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(MainActivity.this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    /**
     * Only one request can be pending, so the bulk request in checkPermission, which has its own
     * code, is made again once the contacts request has been answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "Permission Granted, Now your application can access CONTACTS.", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(MainActivity.this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                // checkRegister may already have called finish() to open RegisterActivity; in that
                // case the bulk request is not made from a closing activity.
                if (!isFinishing()) checkPermission();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Code 1 comes from the location picker and code 7 from the contact picker, both started
        // from the add dialog. Any other code is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives 0, so the coordinates fall back to 0,0.
                    double deviceLatitudeNotif = i.getDoubleExtra("latitude", 0);
                    double deviceLongitudeNotif = i.getDoubleExtra("longitude", 0);
                    locationName = i.getStringExtra("deviceName");
                    // An empty name leaves the location text view unchanged, but the coordinates
                    // are still stored below.
                    if (!locationName.equals("")) {
                        tvLocationName.setText(locationName);
                    }
                    latLngDevice = new LatLng(deviceLatitudeNotif, deviceLongitudeNotif);
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    Uri contactData = i.getData();
                    // Reads the row of the contact the user picked, which gives its display name,
                    // id and whether it has a phone number.
                    @SuppressLint("Recycle") Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER holds "1" or "0", so the phone table is queried only
                        // for contacts with at least one number.
                        int num = Integer.valueOf(hasNumber);
                        if (num == 1) {
                            // Selects every phone row whose CONTACT_ID equals the picked contact's
                            // id.
                            Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            // Each row overwrites both fields, so when a contact has several
                            // numbers, the last row returned is the one left in the dialog.
                            while (numbers.moveToNext()) {
                                String number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                edtDeviceName.setText(name);
                                edtDeviceNumber.setText(number);
                            }
                            numbers.close();
                        }
                    }
                    c.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only sets up the vertical layout. The adapter is attached later by getDeviceList.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Any REGISTER_STATUS value other than "1" sends the user to RegisterActivity and closes this
     * screen. Only a registered user gets the bulk permission request.
     */
    private void checkRegister() {
        String isOk = Preference.getStringValue("REGISTER_STATUS");
        if (!isOk.equals("1")) {
            Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
            startActivity(intent);
            MainActivity.this.finish();
        } else {
            checkPermission();
        }
    }

    /**
     * Asks for SMS, phone state, location and storage permissions in one request on API 23 and
     * above. Older versions grant them at install time, so nothing is requested there.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Reads all devices again and attaches a new DeviceAdapter rather than updating the old one.
     * The click listener must be set on each new adapter, or taps and deletes would not reach this
     * activity.
     */
    private void getDeviceList() {
        deviceList = databaseHelper.getAllDevice();
        Log.i("############", "my deviceList size :" + deviceList.size());
        adapter = new DeviceAdapter(MainActivity.this, deviceList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(this);
    }

    /**
     * Builds a new add-device dialog on each call and points the shared view fields at it. Its
     * buttons start the contact picker (code 7) and the location picker (code 1), whose results
     * land in onActivityResult.
     */
    public void showAddDeviceDialog() {
        locationName = null;
        latLngDevice = null;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_device);
        // Makes the window background transparent, so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        edtDeviceName = dialog.findViewById(R.id.edtDeviceName);
        edtDeviceNumber = dialog.findViewById(R.id.edtDeviceNumber);
        LinearLayout btnRegister = dialog.findViewById(R.id.btnRegister);
        LinearLayout lineContact = dialog.findViewById(R.id.lineContact);
        Spinner spinnerGroup = dialog.findViewById(R.id.spinnerGroup);
        Spinner spinnerKind = dialog.findViewById(R.id.spinnerKind);
        LinearLayout lnGetLocation = dialog.findViewById(R.id.lnGetLocation);
        tvLocationName = dialog.findViewById(R.id.edtLocationName);
        edtDeviceName.requestFocus();

        // Reloaded on each opening, so groups and kinds added elsewhere appear in the spinners.
        deviceGroupsList = databaseHelper.getAllGroups();
        deviceKindsList = databaseHelper.getAllKinds();

        List<String> groupString = new ArrayList<>();
        // Walks from the last group to the first, so the newest row of getAllGroups comes first in
        // the spinner.
        for (int i = deviceGroupsList.size() - 1; i >= 0; i--) {
            groupString.add(deviceGroupsList.get(i).getDeviceGroupName());
        }

        ArrayAdapter<String> modelsGroup = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, groupString);
        spinnerGroup.setAdapter(modelsGroup);
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Records the chosen position. The registration handler reads the selected item's
                // text instead.
                positionSelectedType = position;
                adapterView.getItemAtPosition(position).toString();
                spinnerGroup.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> kindString = new ArrayList<>();
        for (int i = 0; i < deviceKindsList.size(); i++) {
            kindString.add(deviceKindsList.get(i).getDeviceKindName());
        }

        ArrayAdapter<String> modelsKind = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, kindString);
        spinnerKind.setAdapter(modelsKind);
        spinnerKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                positionSelectedKind = position;
                adapterView.getItemAtPosition(position).toString();
                spinnerKind.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Opens the system contact picker. onActivityResult with code 7 fills the name and number
        // from the chosen contact.
        lineContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 7);
            }
        });
        lnGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(MainActivity.this, PinLocationActivity.class);
                // The fromInsertDevice extra is passed to PinLocationActivity, which returns
                // latitude, longitude and deviceName for request code 1.
                i.putExtra("fromInsertDevice", true);
                startActivityForResult(i, 1);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads both fields at click time, so values filled in by the contact picker are
                // included.
                String deviceName = edtDeviceName.getText().toString().trim();
                String deviceNumber = edtDeviceNumber.getText().toString().trim();
                // Skipped for an empty number, which also keeps charAt(0) from running on an empty
                // string.
                if (!deviceNumber.equals("")) {
                    // Removes all whitespace first. For example, "0912 345 6789" becomes
                    // "09123456789".
                    deviceNumber = deviceNumber.replaceAll("\\s+", "");

                    // convert local forms (0912..., 912...) to the +98 international form
                    char po = deviceNumber.charAt(0);
                    // Leading 0: the 0 is dropped and +98 is prepended. For example, "09123456789"
                    // becomes "9123456789" and then "+989123456789".
                    if (po == '0') {
                        String f = deviceNumber.substring(0, 0);
                        String nage = deviceNumber.substring(1);
                        deviceNumber = f + nage;
                        String prefix = "+98";
                        deviceNumber = prefix + deviceNumber;
                    } else if (po == '9') {
                        String prefix = "+98";
                        deviceNumber = prefix + deviceNumber;
                    }


                }
                // Accepts only a non-empty name and a number of exactly 13 characters. For
                // example, "+989123456789" passes, while a 10-digit local number without its 0 or
                // 9 start does not.
                if (!deviceName.equals("") && (!deviceNumber.equals("")) && deviceNumber.length() == 13) {
                    String typeSelect = spinnerGroup.getSelectedItem().toString();
                    // The group and kind are looked up by the displayed name, so the reversed
                    // spinner order has no effect on which row is used.
                    DeviceGroup groupId = databaseHelper.getDeviceGroup(typeSelect);

                    String kindSelect = spinnerKind.getSelectedItem().toString();
                    DeviceKind kindId = databaseHelper.getDeviceKind(kindSelect);

                    // The all-zero lock time is the starting value that handleMessage later parses
                    // when it checks the 30 second lock.
                    final Device device = new Device(deviceName, deviceNumber, "00/00/0000 00:00:00", "" + groupId.getDeviceGroupId(), "" + kindId.getDeviceKindId());
                    // A device counts as a duplicate only when both its number and its name match
                    // an existing row.
                    Device dev = databaseHelper.getDevice(deviceNumber, deviceName);
                    if (dev != null) {
                        Toast.makeText(MainActivity.this, "device already insert", Toast.LENGTH_SHORT).show();
                    } else {
                        databaseHelper.insertNewDevice(device);

                        // Creates ten empty alarm rows for the new number, each with an empty
                        // first field and "0".
                        for (int i = 0; i < 10; i++) {
                            AlarmNumber alarmNumber = new AlarmNumber("", deviceNumber, "0");
                            Log.i("#############", "deviceNumber in save ->  " + deviceNumber);
                            databaseHelper.insertNewAlarm(alarmNumber);
                        }

                        // Adds one general-settings row for the new number.
                        General general = new General(deviceNumber, "0", "0", "0", "0", "0", "0", "1","","","");
                        databaseHelper.insertNewGeneral(general);

                        // getAllType must return at least 19 entries, or the get at index 18
                        // throws IndexOutOfBoundsException. checkTypeSave brings the table to 19
                        // rows.
                        List<Type> typeList = databaseHelper.getAllType();
                        Type type1 = typeList.get(0);
                        Type type2 = typeList.get(1);
                        Type type3 = typeList.get(4);
                        Type type4 = typeList.get(5);
                        Type type5 = typeList.get(9);
                        Type type6 = typeList.get(15);
                        Type type7 = typeList.get(17);
                        Type type8 = typeList.get(18);


                        // Each of the three kind names compared here inserts five inputs and five
                        // outputs built from the chosen types. A kind with any other name gets no
                        // input or output rows.
                        if (kindSelect.equals("صنعتی")) {

                            Input input1 = new Input(deviceNumber, type6.getBody(), type6.getNumber(), type6.getBodyState0(), type6.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input1);
                            Input input2 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input2);
                            Input input3 = new Input(deviceNumber, type3.getBody(), type3.getNumber(), type3.getBodyState0(), type3.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input3);
                            Input input4 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input4);
                            Input input5 = new Input(deviceNumber, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input5);


                            Output output1 = new Output(deviceNumber, type3.getBody(), type3.getNumber(), type3.getBodyState0(), type3.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output1);
                            Output output2 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output2);
                            Output output3 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output3);
                            Output output4 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output4);
                            Output output5 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output5);


                        } else if (kindSelect.equals("خانگی")) {

                            Input input1 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input1);
                            Input input2 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input2);
                            Input input3 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input3);
                            Input input4 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input4);
                            Input input5 = new Input(deviceNumber, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input5);


                            Output output1 = new Output(deviceNumber, type5.getBody(), type5.getNumber(), type5.getBodyState0(), type5.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output1);
                            Output output2 = new Output(deviceNumber, type5.getBody(), type5.getNumber(), type5.getBodyState0(), type5.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output2);
                            Output output3 = new Output(deviceNumber, type5.getBody(), type5.getNumber(), type5.getBodyState0(), type5.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output3);
                            Output output4 = new Output(deviceNumber, type5.getBody(), type5.getNumber(), type5.getBodyState0(), type5.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output4);
                            Output output5 = new Output(deviceNumber, type5.getBody(), type5.getNumber(), type5.getBodyState0(), type5.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output5);


                        } else if (kindSelect.equals("خودرو")) {

                            // The first input of this kind passes 0 as the last argument, where
                            // every other input passes 1.
                            Input input1 = new Input(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "", 0);
                            databaseHelper.insertNewInput(input1);
                            Input input2 = new Input(deviceNumber, type8.getBody(), type8.getNumber(), type8.getBodyState0(), type8.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input2);
                            Input input3 = new Input(deviceNumber, type7.getBody(), type7.getNumber(), type7.getBodyState0(), type7.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input3);
                            Input input4 = new Input(deviceNumber, type4.getBody(), type4.getNumber(), type4.getBodyState0(), type4.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input4);
                            Input input5 = new Input(deviceNumber, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "", 1);
                            databaseHelper.insertNewInput(input5);


                            Output output1 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output1);
                            Output output2 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output2);
                            Output output3 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output3);
                            Output output4 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output4);
                            Output output5 = new Output(deviceNumber, type1.getBody(), type1.getNumber(), type1.getBodyState0(), type1.getBodyState1(), "1");
                            databaseHelper.insertNewOutput(output5);
                        }

                        Log.i("############", "deviceName:" + deviceName);
                        Log.i("############", "deviceNumbernm:" + deviceNumber);
                        // A location row is written only if the location picker returned a result
                        // while this dialog was open.
                        if (locationName != null && latLngDevice != null) {
                            if (!locationName.equals("")) {
                                LocationModel locationModel = new LocationModel(latLngDevice.getLatitude(), latLngDevice.getLongitude()
                                        , device.getNumber(), locationName);
                                databaseHelper.insertLocationDevice(locationModel);

                            } else {
                                LocationModel locationModel = new LocationModel(latLngDevice.getLatitude(), latLngDevice.getLongitude()
                                        , device.getNumber(), device.getName());
                                databaseHelper.insertLocationDevice(locationModel);
                            }
                        }
                    }

                    // Also runs after the duplicate toast, so the dialog closes and the list
                    // reloads whether or not a row was inserted.
                    dialog.dismiss();
                    getDeviceList();
                } else
                    Toast.makeText(MainActivity.this, "اطلاعات را درست وارد کنید", Toast.LENGTH_SHORT).show();


            }
        });

        dialog.show();
    }


    /**
     * Seeds the type table once, using the TYPE_STATUS flag. It then adds two more types when
     * exactly 17 exist, so on a first run the table grows from 0 to 17 to 19, and later runs find
     * 19 and add nothing.
     */
    private void checkTypeSave() {
        String isOk = Preference.getStringValue("TYPE_STATUS");
        if (!isOk.equals("1")) {
            fillTypeTable();
        }

        List<Type> types = databaseHelper.getAllType();
        // Exactly 17 is the count fillTypeTable leaves, so the two appended types come after its
        // rows. Any other count skips the extra inserts.
        if (types.size() == 17) {
            Type type = new Type("موتور", "09", "موتور روشن", "موتور خاموش");
            databaseHelper.insertNewType(type);
            Type type1 = new Type("فلاشر", "10", "فلاشر روشن", "فلاشر خاموش");
            databaseHelper.insertNewType(type1);
        }
    }

    /**
     * Inserts 17 rows, each holding a label, a two-digit code and two state texts, in a fixed
     * order. The add dialog reads these rows back by position.
     */
    private void fillTypeTable() {
        Type type = new Type("غیرفعال", "00", "غیرفعال", "غیرفعال");
        Type type2 = new Type("در نرمال c", "01", "در بسته", "در باز");
        Type type3 = new Type("در نرمال o", "11", "در باز", "در بسته");
        Type type4 = new Type("پمپ نرمال o", "22", "پمپ خاموش", "پمپ روشن");
        Type type5 = new Type("پمپ نرمال c", "02", "پمپ روشن", "پمپ خاموش");
        Type type6 = new Type("چشمی نرمال c", "03", "چشمی خاموش", "چشمی روشن");
        Type type7 = new Type("چشمی نرمال o", "33", "چشمی روشن", "چشمی خاموش");
        Type type8 = new Type("کلید نرمال c", "04", "کلید وصل", "کلید قطع");
        Type type9 = new Type("کلید نرمال o", "44", "کلید قطع", "کلید وصل");
        Type type10 = new Type("لامپ نرمال c", "05", "لامپ روشن", "لامپ خاموش");
        Type type11 = new Type("لامپ نرمال o", "55", "لامپ خاموش", "لامپ روشن");
        Type type12 = new Type("فن نرمال c", "06", "فن روشن", "فن خاموش");
        Type type13 = new Type("فن نرمال o", "66", "فن خاموش", "فن روشن");
        Type type14 = new Type("کولر روشن", "07", "کولر روشن", "کولر خاموش");
        Type type15 = new Type("کولر سرعت", "77", "کولر کند", "کولر تند");
        Type type16 = new Type("آتش نرمال c", "08", "آتش خاموش", "آتش روشن");
        Type type17 = new Type("آتش نرمال o", "88", "آتش روشن", "آتش خاموش");


        databaseHelper.insertNewType(type);
        databaseHelper.insertNewType(type2);
        databaseHelper.insertNewType(type3);
        databaseHelper.insertNewType(type4);
        databaseHelper.insertNewType(type5);
        databaseHelper.insertNewType(type6);
        databaseHelper.insertNewType(type7);
        databaseHelper.insertNewType(type8);
        databaseHelper.insertNewType(type9);
        databaseHelper.insertNewType(type10);
        databaseHelper.insertNewType(type11);
        databaseHelper.insertNewType(type12);
        databaseHelper.insertNewType(type13);
        databaseHelper.insertNewType(type14);
        databaseHelper.insertNewType(type15);
        databaseHelper.insertNewType(type16);
        databaseHelper.insertNewType(type17);

        // The flag is written only after all 17 inserts, so checkTypeSave calls this again on any
        // start before that point.
        Preference.saveStringValue("TYPE_STATUS", "1");

    }

    /**
     * Called by DeviceAdapter with the tapped position. Until SIM_SETTING is "1" it only shows the
     * SIM setup dialog and opens nothing.
     */
    @Override
    public void onClick(View view, int position) {
        Device device = deviceList.get(position);

        String simSetting = Preference.getStringValue("SIM_SETTING");
        if (!simSetting.equals("1")) {
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sim_setting);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(true);

            dialog.show();

        } else {
            // Devices whose kind id is "3" open MapsActivity; every other kind opens
            // DetailDeviceActivity. Both receive the same id, name and number extras.
            if (device.getKindDeviceId().equals("3")) {

                databaseHelper.getLocationDevice(device.getNumber());
                Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                intent.putExtra("id", device.getId());
                intent.putExtra("name", device.getName());
                intent.putExtra("number", device.getNumber());
                Log.i("hello", device.getName());
                startActivity(intent);
            } else {
                Intent intent = new Intent(MainActivity.this, DetailDeviceActivity.class);
                intent.putExtra("id", device.getId());
                intent.putExtra("name", device.getName());
                intent.putExtra("number", device.getNumber());
                Log.i("hello", device.getName());
                startActivity(intent);
            }
        }


    }


    /**
     * Formats an epoch-millisecond value with the given SimpleDateFormat pattern in the default
     * time zone. For example, the pattern "dd/MM/yyyy HH:mm:ss" gives text such as "05/03/2021
     * 14:07:09".
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Sends message to the device only if at least 30 seconds have passed since its stored lock
     * time. On success the lock time is reset to now, which starts a new 30 second lock.
     */
    private void handleMessage(int simIndex, Device device) {
        String currentDate = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        // Reads the device again by id, so the lock time comes from the database rather than from
        // the possibly outdated object passed in.
        Device d = databaseHelper.getDevice(device.getId());
        lockTime = d.getLockTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String inputDateStr = lockTime;
        String inputDateStr2 = currentDate;

        Date date = null;
        Date date2 = null;
        try {
            // Both strings use the same pattern that getDate and registration write. A
            // ParseException is only printed.
            date = simpleDateFormat.parse(inputDateStr);
            date2 = simpleDateFormat.parse(inputDateStr2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Gives the elapsed time in milliseconds between the last command and now.
        long difference = date2.getTime() - date.getTime();
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentDate);

        // the device stays locked for 30 seconds after the last command
        long dif = (difference / 1000);
        // Integer division drops the milliseconds. For example, a lock at 10:00:00 with now
        // 10:00:29 gives 29, so the device is locked; at 10:00:30 it gives 30, so the SMS is sent.
        if (dif >= 30) {
            String newTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (!simSetting.equals("1")) {
                Toast.makeText(MainActivity.this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
            } else {
                // On failure it returns before updating the lock time, so the user can retry at
                // once.
                if (!sendDirectSMS(simIndex, device.getNumber(), message)) {
                    Toast.makeText(MainActivity.this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                databaseHelper.updateDeviceLockTime(device.getId(), newTime);

                Toast.makeText(MainActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "دستگاه قفل است", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends smsMessage to toPhoneNumber. On API 23 and above it goes through the SIM chosen by
     * simIndex; below that it uses the default SmsManager. Returns false when no SIM is active or
     * when sending throws.
     */
    private boolean sendDirectSMS(int simIndex, String toPhoneNumber, String smsMessage) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI;
        // From Android S onward a PendingIntent must state whether it is mutable; these are
        // immutable.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI;
        // Uses the same request code and a fixed action, like the sent intent. Its result reaches
        // deliveredReceiver through the SMS_DELIVERED filter.
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

        // A fresh receiver is registered on each call. It removes itself on the first SMS_SENT
        // broadcast, and every result-code branch is empty, so the sent outcome is not reported to
        // the user.
        BroadcastReceiver sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Unregistering on the first broadcast keeps receivers from piling up across
                // repeated sends.
                unregisterReceiver(this);
                switch (getResultCode()) {
                    case MainActivity.RESULT_OK:
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        break;
                }
            }
        };

        //---when the SMS has been delivered---
        BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Removes itself on the first SMS_DELIVERED broadcast, then toasts whether the
                // message arrived.
                unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "sms delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "sms not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Both receivers are registered before sending, so a quick sent or delivered broadcast is
        // not missed.
        registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

        try {

            // Per-SIM sending through subscription ids is used only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code for above or equal 23 API Oriented Device
                SubscriptionManager mSubscriptionManager = SubscriptionManager.from(MainActivity.this);
                List<SubscriptionInfo> activeSubscriptionInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
                // With no active subscription the method returns false and sends nothing.
                int subscriptionInfoCount = mSubscriptionManager.getActiveSubscriptionInfoCount();
                if (subscriptionInfoCount >= 1) {
                    // Shows the number of active subscriptions as a toast before sending.
                    Toast.makeText(MainActivity.this, activeSubscriptionInfoList.size() + "", Toast.LENGTH_SHORT).show();
                    List<SubscriptionInfo> subscriptionInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
                    // simIndex selects an entry in the active subscription list: 0 is the first
                    // SIM and 1 the second, or the only one. Any other value sends nothing.
                    if (simIndex == 0) {
                        sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                        SmsManager smgr = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfoList.get(Math.min(simIndex, subscriptionInfoList.size() - 1)).getSubscriptionId());
                        // The second argument of sendTextMessage is the service-centre address, so
                        // the stored SIM1_OPERATOR value is used there.
                        smgr.sendTextMessage(toPhoneNumber, sim1Operator, smsMessage, sentPI, deliveredPI);

                    } else if (simIndex == 1) {
                        sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                        SmsManager smgr = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfoList.get(Math.min(simIndex, subscriptionInfoList.size() - 1)).getSubscriptionId());
                        smgr.sendTextMessage(toPhoneNumber, sim2Operator, smsMessage, sentPI, deliveredPI);
                    }

                } else {
                    // Reached when no SIM subscription is active.
                    return false;
                }
            } else {
                // Before API 23 there is no per-SIM choice; simIndex is ignored and the default
                // service centre (null) is used.
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(toPhoneNumber, null, smsMessage, sentPI, deliveredPI);
                Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            // Any failure while sending, including a missing permission, is reported as not sent.
            return false;
        }

        // True only means the message was handed to SmsManager. The actual sent and delivered
        // outcomes arrive later through the two receivers.
        return true;
    }


    /**
     * Called by DeviceAdapter when a device is removed. It deletes the device by id and number,
     * then rebuilds the list so positions match deviceList again.
     */
    @Override
    public void onDelete(int id, String number) {
        databaseHelper.deleteDevice(id, number);
        getDeviceList();
    }


    /**
     * Reloads the devices each time the activity returns to the foreground, so devices added,
     * edited or removed on other screens show up. This call also makes the first load after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDeviceList();
    }

    /**
     * Wraps the base context with ViewPump, so every view inflated in this activity passes through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * On API 23 and above, asks for READ_CONTACTS only if it is not granted yet. When the system
     * says a rationale is due, the request waits until the explanation dialog is dismissed.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                // Show an explanation to the user; the permission is requested
                // again once the dialog is dismissed.

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Read Contacts permission");
                // A null listener lets OK simply close the dialog, and closing it triggers the
                // dismiss listener that makes the request.
                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.setMessage("Please enable access to contacts.");
                alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(
                                new String[]
                                        {Manifest.permission.READ_CONTACTS}
                                , PERMISSIONS_REQUEST_READ_CONTACTS);
                    }
                });
                alertBuilder.show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }


}
