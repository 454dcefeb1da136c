/*
 * Sends fixed text commands by SMS to one stored device, whose id and phone number arrive in the
 * launching intent. Each button writes its command into the shared message field and calls
 * handleMessage with a SIM slot read from the DEFAULT_SIM preference. handleMessage compares the
 * device's stored lock time from DatabaseHelper with the current time and sends only when at least
 * 30 seconds have passed and SIM_SETTING is "1". After a send, it writes the current time back as
 * the new lock time. sendDirectSMS chooses the subscription and registers one-shot receivers for
 * the sent and delivered broadcasts.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceMoreDetailsActivity extends AppCompatActivity {

    private TextView textToolbarTitle;
    private Button btnAddRemoteDevice;
    private Button btnPumpOn;
    private Button btnPumpOff;
    private Button btnErrorAlarmOn;
    private Button btnErrorAlarmOff;
    private Button btnLocationDevice;
    private Button btnNewNumberState;
    private Button btnRelay1On;
    private Button btnRelay1Off;
    private EditText edNewNumberState;

    /**
     * Operator values are read again from preferences on every send, so these fields only hold the
     * value from the most recent send.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";

    private DatabaseHelper databaseHelper;
    private String name;
    private String address;
    /**
     * Written by each click listener just before it calls handleMessage, which sends whatever this
     * field holds at that moment.
     */
    private String message = "";
    /**
     * Filled from the database on each handleMessage call. It must use the dd/MM/yyyy HH:mm:ss
     * pattern to parse.
     */
    private String lockTime;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_more_details);

        // instance database
        databaseHelper = new DatabaseHelper(this);

        // init view
        initView();

        // get device values
        Intent intent = getIntent();
        // When the extra is missing, id falls back to 0. That id is later used for both the
        // lock-time lookup and the lock-time update.
        id = intent.getIntExtra("id",0);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("number");

        // init items click
        initItemsClick();

        Log.i("############",""+address);
        Log.i("############",""+address);
    }

    private void initView() {
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("جزئیات بیشتر دستگاه");
        btnAddRemoteDevice = findViewById(R.id.btnAddRemoteDevice);
        btnPumpOn = findViewById(R.id.btnPumpOn);
        btnPumpOff = findViewById(R.id.btnPumpOff);
        btnErrorAlarmOn = findViewById(R.id.btnErrorAlarmOn);
        btnErrorAlarmOff = findViewById(R.id.btnErrorAlarmOff);
        btnLocationDevice = findViewById(R.id.btnLocationDevice);
        btnNewNumberState = findViewById(R.id.btnNewNumberState);
        edNewNumberState = findViewById(R.id.edNewNumberState);
    }

    /**
     * Each listener picks slot 1 only when DEFAULT_SIM is exactly "1"; "0" and any other value use
     * slot 0.
     */
    private void initItemsClick(){
        btnAddRemoteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#LEARN";

                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }

            }
        });

        btnPumpOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#PUMPON";

                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }
            }
        });

        btnPumpOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#PUMPOFF";

                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }
            }
        });

        btnErrorAlarmOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#ALARMON";

                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }
            }
        });

        btnErrorAlarmOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#ALARMOFF";

                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }
            }
        });

        btnLocationDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#LOC";

                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }
            }
        });

        btnNewNumberState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before parsing, and the trimmed text, not the parsed number,
                // goes into the command. For example, "007" passes the check and sends "#HID:007",
                // while "-1", "70000" or "abc" return silently and send nothing.
                String state = edNewNumberState.getText().toString().trim();
                int intState;
                try {
                    intState = Integer.parseInt(state);
                } catch (NumberFormatException e) {
                    return;
                }

                if (intState < 0 || intState > 65535) {
                    return;
                }
                message = "#HID:" + state;
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");

                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);
                }else{
                    handleMessage(0);
                }
            }
        });

    }

    /**
     * Both times are turned into strings with second precision and parsed back, so the difference
     * is counted in whole seconds.
     */
    private void handleMessage(int simNumber){
        //lock time
        String currentTime = getDate(System.currentTimeMillis(),"dd/MM/yyyy HH:mm:ss");
        lockTime = databaseHelper.getDevice(id).getLockTime();

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(lockTime);
            d2 = format.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Worked example: a lock time of 10:00:00 and a current time of 10:00:25 on the same day
        // give 25 seconds, which shows the wait toast. A current time of 10:00:40 gives 40 seconds
        // and goes on to send.
        long diff = d2.getTime() - d1.getTime();
        long diffSeconds = diff / 1000;
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentTime);
        if (diffSeconds >= 30) {
            String vcurrentTime = getDate(System.currentTimeMillis(),"dd/MM/yyyy HH:mm:ss");
            // Sending needs SIM_SETTING to be exactly "1"; any other value only shows the
            // not-configured toast and leaves the lock time unchanged.
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (simSetting.equals("1")) {
                // On failure it returns before updating the lock time, so the user can retry at
                // once without waiting 30 seconds.
                if (!sendDirectSMS(simNumber, address, message)) {
                    Toast.makeText(this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new lock time is stored only after sendTextMessage has been called. Any
                // further command for this device within 30 seconds is then refused.
                databaseHelper.updateDeviceLockTime(id,vcurrentTime);
                Toast.makeText(this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "تا دریافت پاسخ منتظر بمانید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false only when no subscription is active on API 23 and above. Otherwise it returns
     * true once sendTextMessage has been called, before the sent or delivered outcome is known.
     */
    private boolean sendDirectSMS(final int simId, String address, String message) {
        int pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;

        // Both PendingIntents use request code 0 and carry only an action, so they match the
        // receivers registered below by action string.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), pendingIntentFlags);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), pendingIntentFlags);
        //---when the SMS has been sent---
        BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Each receiver unregisters itself on its first broadcast, and every send
                // registers a fresh pair.
                unregisterReceiver(this);
                getResultCode();
            }
        };

        //---when the SMS has been delivered---
        BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                int resultCode = getResultCode();
                // Only RESULT_OK and RESULT_CANCELED show a toast; any other result code is
                // ignored silently.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "sms delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "sms not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // The slot number is used as an index into the active subscription list; with only
                // one active subscription, that one is used.
                if (simId == 0) {
                    // With two active subscriptions, slot 1 maps to index 1. With one, min(1, 0)
                    // gives index 0.
                    SubscriptionInfo simInfo = simInfoList.get(Math.min(simId, simInfoList.size() - 1));
                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                    // The second argument of sendTextMessage is the service-centre address, so the
                    // stored operator value is passed as that address.
                    SmsManager.getSmsManagerForSubscriptionId(simInfo.getSubscriptionId()).sendTextMessage(address, sim1Operator, message, sentPI, deliveredPI);
                } else if (simId == 1) {
                    SubscriptionInfo simInfo = simInfoList.get(Math.min(simId, simInfoList.size() - 1));
                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                    SmsManager.getSmsManagerForSubscriptionId(simInfo.getSubscriptionId()).sendTextMessage(address, sim2Operator, message, sentPI, deliveredPI);
                }
            } else {
                return false;
            }
        } else {
            // Below API 23, the default SmsManager is used, simId is ignored, and no
            // service-centre address is given.
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(address, null, message, sentPI, deliveredPI);
        }
        return true;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale. handleMessage
     * produces and parses lock times with the same pattern.
     */
    public static String getDate(long milliSeconds, String dateFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
