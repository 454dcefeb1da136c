/*
 * Lists the devices that the database assigns to one group, and lets the user move devices into
 * that group or ask each of them for a report by SMS. The group's id and name arrive as the
 * "groupId" and "groupName" extras. The add button opens a dialog of group "1" devices, and the
 * ArrayListener methods add and delete build deviceSelectedList from list positions. Confirming
 * the dialog writes this group's id for each pick and reloads the list. The report button passes
 * "#APALLINFO" for every device in the group through handleMessage and sendDirectSMS, on the SIM
 * index taken from the DEFAULT_SIM preference.
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.DetailDeviceGroupAdapter;
import ir.lanratra.lanratra.adapter.DeviceGroupSelectedAdapter;
import ir.lanratra.lanratra.listener.ArrayListener;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DetailDeviceGroupActivity extends AppCompatActivity implements ArrayListener{

    /**
     * Static, so each onCreate replaces it with the newest instance's listener, whose callback has
     * an empty body; it stays null until the first onCreate runs.
     */
    public static DeviceResponseListener deviceResponseListener;
    /**
     * Candidate list shown in the dialog; add(position) indexes into it, so it must be the same
     * list object the dialog adapter was built with.
     */
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Picks made in the dialog; showDialogDevices clears it each time the dialog opens, so picks
     * from an earlier opening do not carry over.
     */
    private List<Device> deviceSelectedList = new ArrayList<>();
    /**
     * Replaced, not mutated, by getDeviceInGroupList; the report button reads this field at click
     * time and so always uses the latest list.
     */
    private List<Device> deviceInGroup = new ArrayList<>();
    private DeviceGroupSelectedAdapter adapter;
    private DetailDeviceGroupAdapter detailDeviceGroupAdapter;
    private RecyclerView recyclerViewDevice;
    private RecyclerView recyclerViewDeviceInGroup;
    private DatabaseHelper databaseHelper;
    /**
     * id is the group id as a string and is compared with "1" in initView; name only feeds the
     * toolbar title.
     */
    private String id,name;
    private TextView textToolbarTitle;
    private ImageView imgToolbarAdd;
    private FloatingActionButton infoReport;
    /**
     * Overwritten from preferences right before each send, so they hold the value used by the last
     * SMS.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_device_group);
        databaseHelper = new DatabaseHelper(this);
        Intent intent = getIntent();
        // Read before initView, which uses both values; a missing "groupId" extra leaves id null,
        // and id.equals in initView then throws.
        id= intent.getStringExtra("groupId");
        name = intent.getStringExtra("groupName");
        initView();
        // The recycler needs its layout manager before getDeviceInGroupList attaches an adapter to
        // it.
        initDeviceInGroupRecyclerView();
        getDeviceInGroupList();

        deviceResponseListener = new DeviceResponseListener() {
            @Override
            public void onDeviceResponseListener() {

            }
        };

    }
    private void initView(){
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        imgToolbarAdd = findViewById(R.id.imgToolbarAdd);
        textToolbarTitle.setText("دستگاه های " + name);
        infoReport = findViewById(R.id.infoReport);
        // For group "1" the add button and its parent are hidden, so devices cannot be added to
        // the same group the dialog draws its candidates from.
        if (id.equals("1")){
            imgToolbarAdd.setVisibility(View.INVISIBLE);
            ((View) imgToolbarAdd.getParent()).setVisibility(View.INVISIBLE); // and its word
        }
        imgToolbarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogDevices();
            }
        });

        infoReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One handleMessage call per device, each with its own toast. With an empty group
                // nothing is sent and no toast appears.
                for (int i=0; i<deviceInGroup.size(); i++){
                    String number = deviceInGroup.get(i).getNumber();
                    String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                    // "0" picks SIM index 0 and "1" picks index 1. Any other stored value, for
                    // example "2", falls back to index 0.
                    if (defaultSim.equals("0")){
                        handleMessage(0,number,"#APALLINFO");
                    }else if (defaultSim.equals("1")){
                        handleMessage(1,number,"#APALLINFO");

                    }else {
                        handleMessage(0,number,"#APALLINFO");
                    }
                }

            }
        });
    }

    /**
     * Sends only when the SIM_SETTING preference is "1"; otherwise a toast is shown and nothing is
     * sent. There is no time-based throttle here, so repeated clicks send repeated messages.
     */
    private void handleMessage(int simType, String phoneNumber, String message) {
        String simSetting = Preference.getStringValue("SIM_SETTING");

        if (simSetting.equals("1")) {
            if (!sendDirectSMS(simType, phoneNumber, message)) {
                Toast.makeText(DetailDeviceGroupActivity.this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(DetailDeviceGroupActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(DetailDeviceGroupActivity.this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call registers two new receivers, which unregister themselves after their report.
     * Returns false when no SIM is active.
     */
    private boolean sendDirectSMS(final int simId, final String toNumber, final String smsMessage) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI;
        // The fixed action strings are what the two receivers registered below filter on. Android
        // 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI;
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);
        //---when the SMS has been sent---
        BroadcastReceiver sendReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1) {
                // Unregistering first makes each receiver handle a single report.
                unregisterReceiver(this);
                switch (getResultCode()) {
                    case RESULT_OK:
                        break;
                    default:
                        break;
                }
            }
        };

        //---when the SMS has been delivered---
        BroadcastReceiver deliveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                switch (getResultCode()) {
                    case RESULT_OK:
                        // Delivery reports arrive asynchronously, after handleMessage has already
                        // shown its own sent or not-sent toast.
                        Toast.makeText(getBaseContext(), "sms delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "sms not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        //---register both receivers---
        registerReceiver(sendReceiver, new IntentFilter(SENT));
        registerReceiver(deliveryReceiver, new IntentFilter(DELIVERED));


        try {
            // Subscription lookup needs API 23. Older releases fall through to the default
            // SmsManager, where no SIM can be chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // With no active subscription nothing is sent, and handleMessage says so.
                if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                    Toast.makeText(this, subInfoList.size() + "", Toast.LENGTH_SHORT).show();
                    List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    // simId indexes the active-subscription list; with only one active SIM, that
                    // SIM is used.
                    if (simId == 0) {
                        sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                        // The index is clamped to the list: with one active SIM, size is 1 and
                        // simId 1 becomes min(1, 0) = 0. The second argument of sendTextMessage is
                        // the service-centre address, filled from the SIM1_OPERATOR preference.
                        SmsManager smsManagerSim1 = SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(simId, simInfoList.size() - 1)).getSubscriptionId());
                        smsManagerSim1.sendTextMessage(toNumber, sim1Operator, smsMessage, sentPI, deliveredPI);
                    } else if (simId == 1) {
                        sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                        SmsManager smsManagerSim2 = SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(simId, simInfoList.size() - 1)).getSubscriptionId());
                        smsManagerSim2.sendTextMessage(toNumber, sim2Operator, smsMessage, sentPI, deliveredPI);
                    }
                } else {
                    return false;
                }

            } else {
                SmsManager smsManager = SmsManager.getDefault();
                // A null service-centre address lets the platform use its default.
                smsManager.sendTextMessage(toNumber, null, smsMessage, sentPI, deliveredPI);
                Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            // Any failure, including a missing permission, is reported as not sent.
            return false;
        }
        // True only means the message was handed to SmsManager; the actual send and delivery
        // outcome reaches the receivers later.
        return true;
    }

    /**
     * Builds a new formatter on each call and renders the instant in the device's default time
     * zone and locale.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    private void initDeviceInGroupRecyclerView(){
        // The group list is bound to the view with id recyclerViewDevice.
        recyclerViewDeviceInGroup = findViewById(R.id.recyclerViewDevice);
        recyclerViewDeviceInGroup.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerViewDeviceInGroup.setHasFixedSize(true);
        recyclerViewDeviceInGroup.setItemAnimator(new DefaultItemAnimator());
    }
    private void getDeviceInGroupList(){

        // The group's devices are read fresh from the database on each call, and a new adapter is
        // built for the new list.
        deviceInGroup = databaseHelper.getDeviceGroupFilter(id);
        detailDeviceGroupAdapter = new DetailDeviceGroupAdapter(this,deviceInGroup,this);
        recyclerViewDeviceInGroup.setAdapter(detailDeviceGroupAdapter);
        detailDeviceGroupAdapter.notifyDataSetChanged();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    void showDialogDevices() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_devices_group_selecte);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        ImageView addDeviceImage = dialog.findViewById(R.id.imgAddDevice);
        RecyclerView recyclerDevices = dialog.findViewById(R.id.recyclerDevices);
        recyclerDevices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        recyclerDevices.setHasFixedSize(true);
        recyclerDevices.setItemAnimator(new DefaultItemAnimator());
        // Candidates are the devices whose group filter is "1", reloaded on every opening so that
        // earlier moves are reflected.
        deviceList = databaseHelper.getDeviceGroupFilter("1");
        deviceSelectedList.clear();
        adapter = new DeviceGroupSelectedAdapter(this,deviceList,this);
        recyclerDevices.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        addDeviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every picked device gets this screen's group id. After that the dialog closes
                // and the list reloads to show the moved devices.
                for (Device device:deviceSelectedList){
                    databaseHelper.updateDeviceDeviceGroupId(device.getId(),id);
                }
                dialog.dismiss();
                getDeviceInGroupList();
            }
        });
        dialog.show();
    }

    @Override
    public void delete(int position) {
        // position is an int, so List.remove(int) removes by index in deviceSelectedList and not
        // the matching Device object.
        deviceSelectedList.remove(position);
    }

    @Override
    public void add(int position) {
        // position refers to deviceList, the dialog's candidate list, so the picked Device is
        // taken from there.
        deviceSelectedList.add(deviceList.get(position));
    }

    @Override
    public void deleteDevice(int id, String groupId) {
        // Moves the device to the given group in the database, then rebuilds the list from the
        // database instead of removing the row locally.
        databaseHelper.updateDeviceDeviceGroupId(id,groupId);
        getDeviceInGroupList();
    }
}
