/*
 * Sends SMS text commands to a remote device whose id, name and phone number come from the
 * launching intent, and opens an alarm-number screen for the same device. A click handler first
 * stores the command in the shared `message` field and then calls `handleMessage`, so that order
 * matters. `handleMessage` reads the device's stored lock time from `DatabaseHelper` and refuses
 * to send within 30 seconds of it. `sendDirectSMS` then picks a subscription from the SIM
 * preference, sends the SMS, and shows delivery results through short-lived broadcast receivers.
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

public class CarTrackerSettingActivity extends AppCompatActivity {
    /**
     * Refilled from preferences on every send and passed as the service-centre argument of
     * `sendTextMessage`.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";
    /**
     * Written by a click handler just before it calls `handleMessage`, which sends whatever text
     * is stored here at that moment.
     */
    private String message = "";
    private String name;
    private String address;
    /**
     * Defaults to 0 when the extra is absent; it keys both the lock-time lookup and the lock-time
     * update.
     */
    private int id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_tracker_setting);
        // Must exist before any click, because `handleMessage` reads and writes the device's lock
        // time through it.
        databaseHelper = new DatabaseHelper(this);
        Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
        initView();

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("number");


        // The same animation instance is shared by the two command buttons.
        initItemsClick(animAlpha);

    }

    private void initView() {
        btnAddRemoteDevice = findViewById(R.id.btnAddRemoteDevice);
        btnAddAlarmNumber = findViewById(R.id.btnAddAlarmNumber);
        btnNewNumberState = findViewById(R.id.btnNewNumberState);
        edNewNumberState = findViewById(R.id.edNewNumberState);
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("تنظیمات دستگاه");
    }

    private void initItemsClick(final Animation animAlpha) {

        btnAddRemoteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animAlpha);
                message = "#LEARN";
                // Preference value "1" selects the second SIM; "0" and any other value fall back
                // to the first.
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                // Simcard1
                if (defaultSim.equals("0")) {
                    handleMessage(0);
                }
                // SimCard2
                else if (defaultSim.equals("1")) {
                    handleMessage(1);
                } else {
                    handleMessage(0);

                }

            }
        });

        btnNewNumberState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animAlpha);
                String newNumber = edNewNumberState.getText().toString().trim();
                if (!newNumber.equals("")) {
                    int intNewNumber;
                    try {
                        // A leading-zero entry such as "007" parses to 7, so it passes the range
                        // check.
                        intNewNumber = Integer.parseInt(newNumber);
                    } catch (NumberFormatException e) {
                        // not a valid number: ignore like an out-of-range value
                        return;
                    }
                    // Values outside 0..65535 are dropped silently, with no toast, just like
                    // unparsable input.
                    if (intNewNumber >= 0 && intNewNumber <= 65535) {
                        // The trimmed text is sent, not the parsed int, so "007" goes out as
                        // "#HID:007".
                        message = "#HID:" + newNumber;
                        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                        if (defaultSim.equals("0")) {
                            handleMessage(0);
                        } else if (defaultSim.equals("1")) {
                            handleMessage(1);
                        } else {
                            handleMessage(0);

                        }
                    }

                } else {
                    Toast.makeText(CarTrackerSettingActivity.this, "لطفا ابتدا شماره را وارد نمایید", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnAddAlarmNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(CarTrackerSettingActivity.this, AlarmNumberActivity.class);
                mIntent.putExtra("number", address);
                mIntent.putExtra("id", id);
                mIntent.putExtra("name", name);
                mIntent.putExtra("number", address);
                startActivity(mIntent);
            }
        });


    }

    /**
     * The `defaultSIM` argument is 0 or 1 and is passed straight to `sendDirectSMS`; the caller
     * must set `message` first.
     */
    private void handleMessage(int defaultSIM) {
        // Both times are formatted and reparsed with the same second-precision pattern, so
        // milliseconds drop out of the difference.
        String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");

        // Read fresh on each call, so a lock time saved by an earlier send takes effect at once.
        lockTime = databaseHelper.getDevice(id).getLockTime();

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


        //Date Convertor
        Date lTime = null;
        Date cTime = null;
        try {
            lTime = format.parse(lockTime);
            cTime = format.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //get difference of two dates
        long different = cTime.getTime() - lTime.getTime();
        long secondsInMilli = 1000;

        // elapsed seconds since the last lock time
        long timeLimit = different / secondsInMilli;

        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentTime);


        // Sending is allowed only when at least 30 whole seconds have passed since the stored lock
        // time.
        if (timeLimit >= 30) {
            // The new lock time is saved only after the send call returns true, so a failed
            // attempt can be retried at once.
            String lTime_cTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            String simSetting = Preference.getStringValue("SIM_SETTING");
            // Nothing is sent unless the SIM_SETTING preference is exactly "1".
            if (simSetting.equals("1")) {
                if (!sendDirectSMS(defaultSIM, address, message)) {
                    Toast.makeText(this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                databaseHelper.updateDeviceLockTime(id, lTime_cTime);
                Toast.makeText(this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "تا دریافت پاسخ منتظر بمانید", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Returns true once the message has been handed to an `SmsManager`, not once it is delivered.
     * It returns false only on API 23+ when there is no active subscription.
     */
    private boolean sendDirectSMS(final int defaultSIM, String address, String mMessage) {
        int requestCode = 0;
        PendingIntent sentPI;

        // API 31 and later require the mutability flag to be given explicitly.
        // Both intents share request code 0 but differ in action, so they resolve to two
        // distinct PendingIntents.
        sentPI = PendingIntent.getBroadcast(this, requestCode, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI;

        deliveredPI = PendingIntent.getBroadcast(this, requestCode, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        // For when the SMS has been sent
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                getResultCode();
            }

        }, new IntentFilter("SMS_SENT"));

        // For when the SMS has been delivered
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                // Result codes other than OK and CANCELED produce no toast.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "sms delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "sms not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }


        }, new IntentFilter("SMS_DELIVERED"));

        // On API 23 and later, the subscription is picked by index from the active list; older
        // versions use the default manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            // Without at least one active subscription nothing is sent, and the caller says so.
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();

                if (defaultSIM == 0) {

                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");

                    // The index is clamped to the list size: with one active subscription and
                    // `defaultSIM` 1, `min(1, 0)` selects index 0.
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfos.get(Math.min(defaultSIM, subscriptionInfos.size() - 1)).getSubscriptionId());
                    // The operator preference value is passed as the service-centre address; when
                    // it is null, the platform uses its default centre.
                    smsManager.sendTextMessage(address, sim1Operator, mMessage, sentPI, deliveredPI);

                } else if (defaultSIM == 1) {

                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");

                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfos.get(Math.min(defaultSIM, subscriptionInfos.size() - 1)).getSubscriptionId());
                    smsManager.sendTextMessage(address, sim2Operator, mMessage, sentPI, deliveredPI);

                }
            } else {
                // With zero active subscriptions, `handleMessage` shows its failure toast and
                // leaves the lock time unchanged.
                return false;
            }

        } else {
            // The service-centre argument is null here, so the platform's default centre is used.
            final SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(address, null, mMessage, sentPI, deliveredPI);

        }
        return true;
    }


    /**
     * Formats in the default time zone and locale, which `handleMessage` relies on for both
     * timestamps.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private CardView btnAddRemoteDevice;
    private CardView btnAddAlarmNumber;
    private CardView btnNewNumberState;
    private EditText edNewNumberState;
    private DatabaseHelper databaseHelper;
    private String lockTime;

    private TextView textToolbarTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so inflated views pass
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
