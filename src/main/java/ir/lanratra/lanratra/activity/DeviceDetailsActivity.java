/*
 * Shows one device's active inputs from the local database and lets the user send the device SMS
 * commands or open related screens. The device id, name and phone number arrive as intent extras
 * in onCreate; the number (address) keys the input query and is also the SMS destination. Each
 * command button stores its text in the shared message field, picks a SIM index from the
 * DEFAULT_SIM preference and calls handleMessage. handleMessage enforces a 30-second lock per
 * device and then has sendDirectSMS hand the text to SmsManager. The input list is reloaded on
 * every resume and whenever onDeviceResponseListener is called.
 */
package ir.lanratra.lanratra.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.DisplayInputAdapter;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.service.SMSReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implementing DeviceResponseListener lets whoever holds this activity as a listener make it
 * re-query and redraw its input list.
 */
public class DeviceDetailsActivity extends AppCompatActivity implements DeviceResponseListener {

    private RecyclerView recyclerView;
    /**
     * Replaced by a fresh list from the database on each getInputList call, so the initial empty
     * list is only seen before the first resume.
     */
    private List<Input> inputList = new ArrayList<>();
    private List<Output> outputList = new ArrayList<>();
    private TextView textToolbarTitle,tvCurrentStateOutput;
    private Button btnUpdate;
    private Button btnInput;
    private Button btnAddAlarm;
    private Button btnHistory;
    private Button btnLastState;
    private Button btnRelayOn;
    private Button btnRelayOff;
    private DatabaseHelper databaseHelper;
    private DisplayInputAdapter adapter;
    private IntentFilter intentFilter;
    /**
     * Defaults to 0 when the "id" extra is absent, and is the row key used to read and update the
     * device's lock time.
     */
    private int id;
    private ImageView imgLogoOutput;
    /**
     * address comes from the "number" extra; lockTime holds the lock time last read from the
     * database in handleMessage.
     */
    private String address,lockTime;
    private  String name;
    private SMSReceiver smsReceiver;
    /**
     * Both operator strings are refilled from preferences just before each send and go into the
     * service-centre argument of sendTextMessage.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";
    /**
     * Shared between the click handlers and handleMessage: every handler must assign it before
     * calling handleMessage, because the text that is sent is read from this field and not passed
     * as a parameter.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        databaseHelper=new DatabaseHelper(this);
        initView();
        initRecyclerView();
        initItemsClick();

        // Reading the extras after the listeners are attached is harmless, since no click can be
        // handled until onCreate has returned.
        Intent intent=getIntent();
        id=intent.getIntExtra("id",0);
        name= intent.getStringExtra("name");
        address= intent.getStringExtra("number");
        Log.i("############",""+address);

    }

    private void initView() {
        textToolbarTitle=findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("جزئیات دستگاه");
        btnLastState=findViewById(R.id.btnLastState);
        btnAddAlarm=findViewById(R.id.btnAddAlarm);
        btnHistory=findViewById(R.id.btnHistory);
        recyclerView=findViewById(R.id.recyclerViewInputActive);
        btnInput=findViewById(R.id.btnInput);
        btnUpdate=findViewById(R.id.btnUpdate);
        btnRelayOn=findViewById(R.id.btnRelayOn);
        btnRelayOff=findViewById(R.id.btnRelayOff);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerViewInputActive);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    private void getInputList() {
        // Queries the inputs for this device's address together with a fixed status string, and
        // the result replaces the field.
        inputList=databaseHelper.getActiveInput(address,"غیرفعال");
        // A new adapter is built on every reload instead of updating the old one, so any state
        // held by the previous adapter is dropped.
        adapter=new DisplayInputAdapter(this,inputList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initItemsClick(){
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        message = "#APALLINFO";
                        // A preference value of "1" selects index 1; "0" and any other value fall
                        // back to index 0.
                        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                        if (defaultSim.equals("0")) {
                            handleMessage(0);
                        } else if (defaultSim.equals("1")) {
                            handleMessage(1);
                        } else {
                            handleMessage(0);
                        }

            }
        });
        btnLastState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        message = "#INFO";
                        // Same SIM choice as the update button, with a different command text.
                        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                        if (defaultSim.equals("0")) {
                            handleMessage(0);
                        } else if (defaultSim.equals("1")) {
                            handleMessage(1);
                        } else {
                            handleMessage(0);
                        }

            }
        });

        btnAddAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the device number, id and name so the alarm screen works on the same
                // device.
                Intent intent=new Intent(DeviceDetailsActivity.this,AlarmNumberActivity.class);
                intent.putExtra("number",address);
                intent.putExtra("id",id);
                intent.putExtra("name",name);
                intent.putExtra("number",address);
                startActivity(intent);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen receives only the device number.
                Intent intent=new Intent(DeviceDetailsActivity.this,DeviceHistoryActivity.class);
                intent.putExtra("number",address);
                startActivity(intent);
            }
        });
        btnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DeviceDetailsActivity.this,InputActivity.class);
                intent.putExtra("number",address);
                intent.putExtra("id",id);
                intent.putExtra("name",name);
                intent.putExtra("number",address);
                startActivity(intent);
            }
        });


        btnRelayOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    message = "#RELAY1ON";
                    // Same SIM choice as the other command buttons.
                    String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                    if (defaultSim.equals("0")) {
                        handleMessage(0);
                    } else if (defaultSim.equals("1")) {
                        handleMessage(1);
                    } else {
                        handleMessage(0);
                    }


            }
        });

        btnRelayOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    message = "#RELAY1OFF";
                    // Same SIM choice as the other command buttons.
                    String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                    if (defaultSim.equals("0")) {
                        handleMessage(0);
                    } else if (defaultSim.equals("1")) {
                        handleMessage(1);
                    } else {
                        handleMessage(0);
                    }

            }
        });



    }


    private void handleMessage(int pos) {
        // The current time is formatted and later parsed back with the same pattern, so both it
        // and the stored lock time are compared at whole-second precision.
        String currentTime=getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");

        // Read fresh from the database on every call, so the lock still holds after leaving and
        // reopening this screen.
        lockTime=databaseHelper.getDevice(id).getLockTime();
        String pattern = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date lockTimeDate = null;
        Date currentTimeDate = null;
        try {
            lockTimeDate = sdf.parse(lockTime);
            currentTimeDate = sdf.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: lock time 10:00:00 and current time 10:00:25 give 25000 ms, which is 25
        // seconds, so the device counts as locked; at 10:00:30 the difference reaches 30 and
        // sending is allowed.
        long differ = currentTimeDate.getTime() - lockTimeDate.getTime();
        long diffSecond = differ/1000;
        Log.i("############","lockTime: "+lockTime);
        Log.i("############","currentTime: "+currentTime);
        if(diffSecond>=30) {
            String time=getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            // Sending requires the SIM_SETTING preference to equal "1"; otherwise only a toast is
            // shown and the lock time is left unchanged.
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (!simSetting.equals("1")) {
                Toast.makeText(DeviceDetailsActivity.this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();

            } else {
                // Returning before the lock update means a failed send does not start a new
                // 30-second lock.
                if (!sendDirectSMS(pos, address, message)) {
                    Toast.makeText(DeviceDetailsActivity.this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores the time taken at the moment of the check as the new lock time, which
                // starts the next 30-second window.
                databaseHelper.updateDeviceLockTime(id,time);
                Toast.makeText(DeviceDetailsActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(DeviceDetailsActivity.this, "دستگاه قفل است", Toast.LENGTH_SHORT).show();
        }

    }


    private boolean sendDirectSMS(int operatorPos, String address, String message) {

        PendingIntent sentPI;
        PendingIntent deliveredPI;
        // From API 31 a PendingIntent must declare its mutability. Immutable is enough, since the
        // receivers read only the result code.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);


        //---when the SMS has been sent---
        BroadcastReceiver smsSentBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                getResultCode();
            }
        };
        //---when the SMS has been delivered---
        BroadcastReceiver smsDeliveredBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                // Only RESULT_OK and RESULT_CANCELED produce a toast; any other result code passes
                // silently.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "sms delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "sms not delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        //register the Broadcast receivers
        registerReceiver(smsSentBroadcastReceiver, new IntentFilter(
                "SMS_SENT"));
        // Both receivers are registered before sendTextMessage runs, so the broadcasts from this
        // send cannot arrive before anything is listening.
        registerReceiver(smsDeliveredBroadcastReceiver, new IntentFilter(
                "SMS_DELIVERED"));


        // Per-subscription sending is used only from API 23; older devices use the default
        // SmsManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            // When no subscription is active, nothing is sent and the caller says so.
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                List<SubscriptionInfo> simList = subscriptionManager.getActiveSubscriptionInfoList();

                //---get the SMS manager object---
                if (operatorPos == 0) {
                    // The SIM1_OPERATOR preference is passed as sendTextMessage's service-centre
                    // address, its second parameter.
                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                    // operatorPos is an index into the list of active subscriptions, not a slot
                    // number. With only one active SIM, that SIM is used.
                    SmsManager smsManagerSim1 = SmsManager.getSmsManagerForSubscriptionId(simList.get(Math.min(operatorPos, simList.size() - 1)).getSubscriptionId());
                    smsManagerSim1.sendTextMessage(address, sim1Operator, message, sentPI, deliveredPI);
                } else if (operatorPos == 1) {
                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                    // Example: with one active SIM and operatorPos 1, Math.min(1, 0) picks index
                    // 0, so a second-SIM request goes out through the only active SIM, using the
                    // SIM2_OPERATOR value.
                    SmsManager smsManagerSim1 = SmsManager.getSmsManagerForSubscriptionId(simList.get(Math.min(operatorPos, simList.size() - 1)).getSubscriptionId());
                    smsManagerSim1.sendTextMessage(address, sim2Operator, message, sentPI, deliveredPI);
                }
            } else {
                return false;
            }
        } else {
            // On older devices the default SmsManager is used with a null service-centre address,
            // letting the platform choose it.
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(address, null, message, sentPI,deliveredPI);
            Toast.makeText(getBaseContext(), "",
                    Toast.LENGTH_SHORT).show();
        }

        // true only means the text was handed to SmsManager; delivery is reported later by the
        // delivered receiver's toast.
        return true;
    }



    /**
     * Formats the millisecond timestamp in the device's default time zone and locale;
     * handleMessage uses the same pattern both to store and to parse lock times, so the strings
     * stay comparable. Example: 0 ms in UTC gives "01/01/1970 00:00:00".
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes the list match the database every time the screen comes back to the
        // foreground, including on return from the screens opened from it.
        getInputList();

    }

    @Override
    public void onDeviceResponseListener() {
        // Re-runs the same database query and rebinds a new adapter.
        getInputList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
