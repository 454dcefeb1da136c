/*
 * Settings screen for one device, identified by the "id", "name" and "number" extras. Two buttons
 * send SMS commands to the device's number: "#LEARN", and "#HID:" followed by the typed number.
 * Three others open the input, output and alarm-number screens, each passing the same three extras
 * on. Each send handler sets the shared message field and then calls handleMessage. handleMessage
 * allows one command per device every 30 seconds, using a lock time stored in the database, and
 * records a new lock time only after sendDirectSMS reports success.
 */
package ir.lanratra.lanratra.activity;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailSettingActivity extends AppCompatActivity {

    private CardView btnAddRemoteDevice,btnSettingInput,btnSettingOutput,btnAddAlarmNumber;
    private CardView btnNewNumberState;
    private EditText edNewNumberState;
    /**
     * Set by a click handler immediately before handleMessage reads it, so the assignment must
     * come first; the value stays from the last command.
     */
    private String message = "";
    /**
     * The device's phone number from the "number" extra; it is the destination of every SMS and is
     * forwarded to the child screens.
     */
    private String address;
    private TextView textToolbarTitle;
    private String name;
    /**
     * Defaults to 0 when the "id" extra is absent; it is the database key for getDevice and
     * updateDeviceLockTime.
     */
    private int id;
    private DatabaseHelper databaseHelper;
    /**
     * Last recorded send time in "dd/MM/yyyy HH:mm:ss" form, re-read from the database on every
     * handleMessage call.
     */
    private String lockTime;
    private String sim1Operator = "";
    private String sim2Operator = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_setting);
        databaseHelper = new DatabaseHelper(this);
        // Loaded once and shared by both send buttons as click feedback.
        Animation animAlpha = AnimationUtils.loadAnimation(this,R.anim.alpha);
        initView();
        Intent intent = getIntent();
        id= intent.getIntExtra("id",0);
        name= intent.getStringExtra("name");
        address= intent.getStringExtra("number");

        initItemsClick(animAlpha);
    }

    private void initView(){
        btnAddRemoteDevice = findViewById(R.id.btnAddRemoteDevice);
        btnSettingInput = findViewById(R.id.btnSettingInput);
        btnSettingOutput = findViewById(R.id.btnSettingOutput);
        btnAddAlarmNumber = findViewById(R.id.btnAddAlarmNumber);
        btnNewNumberState = findViewById(R.id.btnNewNumberState);
        edNewNumberState = findViewById(R.id.edNewNumberState);
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("تنظیمات دستگاه");

    }

    private void initItemsClick(final Animation animAlpha){
        btnAddRemoteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animAlpha);
                message = "#LEARN";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                // "0" picks SIM index 0 and "1" picks index 1; any other value falls back to index
                // 0.
                if (defaultSim.equals("0")){
                    handleMessage(0);
                }else if (defaultSim.equals("1")){
                    handleMessage(1);

                }else {
                    handleMessage(0);
                }
            }
        });

        btnNewNumberState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animAlpha);
                String stateText = edNewNumberState.getText().toString().trim();
                // Empty input is rejected with a message; text that is no int is dropped like an
                // out-of-range value.
                if (!stateText.equals("")){
                    int state;
                    try {
                        state = Integer.parseInt(stateText);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Accepts 0 to 65535 inclusive; "70000" or "-1" parse but are dropped without
                    // a toast. The message carries the trimmed text as typed, so "007" passes as 7
                    // but sends "#HID:007".
                    if (state>=0 && state<=65535){
                        message = "#HID:" + stateText;
                        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                        if (defaultSim.equals("0")){
                            handleMessage(0);
                        }else if (defaultSim.equals("1")){
                            handleMessage(1);

                        }else {
                            handleMessage(0);
                        }

                    }
                }else {
                    Toast.makeText(DetailSettingActivity.this, "لطفا ابتدا شماره را وارد نمایید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSettingInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child screen gets the same number, id and name extras.
                Intent intent = new Intent(DetailSettingActivity.this, InputActivity.class);
                intent.putExtra("number",address);
                intent.putExtra("id",id);
                intent.putExtra("name",name);
                startActivity(intent);
            }
        });

        btnSettingOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailSettingActivity.this,OutputActivity.class);
                intent.putExtra("number",address);
                intent.putExtra("id",id);
                intent.putExtra("name",name);
                startActivity(intent);
            }
        });

        btnAddAlarmNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailSettingActivity.this, AlarmNumberActivity.class);
                intent.putExtra("number",address);
                intent.putExtra("id",id);
                intent.putExtra("name",name);
                intent.putExtra("number",address);

                startActivity(intent);
            }
        });
    }

    private void handleMessage(int simType) {
        // The current time is formatted and then parsed back with the same pattern, so both
        // instants have whole-second precision in the same zone.
        String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        // Reads the device row on every call, so a lock time written by an earlier send is seen
        // here.
        lockTime = databaseHelper.getDevice(id).getLockTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date lockData = null;
        Date currentData = null;
        try {
            lockData = simpleDateFormat.parse(lockTime);
            currentData = simpleDateFormat.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // With both values in whole seconds the division is exact. A lock time at 12:00:00 and a
        // current time of 12:00:29 on the same day gives 29, so the send is refused; at 12:00:30
        // it gives 30 and the send goes ahead. A lock time in the future gives a negative value
        // and also refuses.
        long duration = currentData.getTime() - lockData.getTime();
        long diffInSeconds = duration / 1000;
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentTime);

        // Only one command every 30 seconds per device
        if (diffInSeconds >= 30) {
            // Taken after the check but stored only once sendDirectSMS returns true, so a failed
            // send does not start a new 30-second wait.
            String time = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            String simSetting = Preference.getStringValue("SIM_SETTING");
            // Sending requires the SIM_SETTING preference to be "1"; otherwise only a toast is
            // shown, and the lock time is left as it was.
            if (simSetting.equals("1")) {
                if (!sendDirectSMS(simType, address, message)) {
                    Toast.makeText(DetailSettingActivity.this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                databaseHelper.updateDeviceLockTime(id, time);
                Toast.makeText(DetailSettingActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DetailSettingActivity.this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Shown while the 30-second window since the last recorded send is still open.
            Toast.makeText(DetailSettingActivity.this, "تا دریافت پاسخ منتظر بمانید", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call registers two receivers, which unregister themselves after their report. Returns
     * false when no SIM is active.
     */
    private boolean sendDirectSMS(final int simId, final String toNumber, final String smsMessage) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI;
        // The fixed actions are what the two receivers below filter on. Android 12 and later
        // require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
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


        // No try/catch surrounds these telephony calls, so an exception leaves this method without
        // a return value; handleMessage then neither records a lock time nor shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            // With no active subscription nothing is sent, and the caller says so.
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (simId == 0) {
                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                    // simId indexes the active-subscription list; with one active SIM, that SIM
                    // is used.
                    SmsManager smsManagerSim1 = SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(simId, simInfoList.size() - 1)).getSubscriptionId());
                    smsManagerSim1.sendTextMessage(toNumber, sim1Operator, smsMessage, sentPI, deliveredPI);
                } else if (simId == 1) {
                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                    // The index is clamped to the list: with one active SIM, simId 1 becomes
                    // min(1, 0) = 0. The second argument is the service-centre address, filled
                    // from the SIM2_OPERATOR preference.
                    SmsManager smsManagerSim2 = SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(simId, simInfoList.size() - 1)).getSubscriptionId());
                    smsManagerSim2.sendTextMessage(toNumber, sim2Operator, smsMessage, sentPI, deliveredPI);
                }
            } else {
                return false;
            }

        } else {
            // Below API 23 no SIM is chosen, and a null service-centre address uses the platform
            // default.
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(toNumber, null, smsMessage, sentPI, deliveredPI);
        }
        // True only means the message was handed to SmsManager, and that is enough for
        // handleMessage to record the lock time.
        return true;
    }

    /**
     * A new formatter on each call, in the device's default zone; handleMessage uses this for both
     * the current time and the stored lock time, so the two strings always share one pattern.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
