/*
 * Sends one SMS to a device's address, throttled per device id by a lock time stored through
 * DatabaseHelper. sendSms picks a SIM slot from the DEFAULT_SIM preference, and handleMessage
 * sends only when at least 30 seconds have passed since the stored lock time and the SIM_SETTING
 * preference is "1". sendDirectSMS registers one-shot sent and delivered receivers, then hands the
 * message to the SmsManager for the chosen active subscription on API 23+, or to the default
 * SmsManager below that. Times travel as strings in the "dd/MM/yyyy HH:mm:ss" pattern written by
 * getDate and parsed back with the same pattern, so both sides must keep it.
 */
package ir.lanratra.lanratra.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendSms {
    final String message;
    final DatabaseHelper databaseHelper ;
    final int id ;
    /**
     * Reloaded from the database on every handleMessage call, so it never carries a value between
     * sends.
     */
    private String lockTime;
    final Context context;
    final String address;
    final Context baseContext;
    private String sim1Operator ="";
    private String sim2Operator ="";
    /**
     * context is used for toasts, receiver registration and the subscription lookup, while
     * baseContext is used only for the delivery-report toasts.
     */
    public SendSms(String message, DatabaseHelper databaseHelper, int id, Context context, String address,
                   Context baseContext) {
        this.message = message;
        this.databaseHelper = databaseHelper;
        this.id = id;
        this.context = context;
        this.address = address;
        this.baseContext = baseContext;
    }

    public void sendSms(){

        // Any other value falls to the default branch and sends through slot 0.
        switch (Preference.getStringValue("DEFAULT_SIM")){
            case "0":
                //send by sim slot 0
                handleMessage(0);
                break;
            case "1":
                //send by sim slot 1
                handleMessage(1);
                break;
            default:
                handleMessage(0);
        }
    }

    private void handleMessage( int simSlot) {
        String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        // This is the time of the last successful hand-off for this device, written below by
        // updateDeviceLockTime.
        lockTime = databaseHelper.getDevice(id).getLockTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = formatter.parse(lockTime);
            d2 = formatter.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both times were formatted to whole seconds before parsing, so diff is a whole number of
        // seconds expressed in milliseconds.
        long diff = d2.getTime() - d1.getTime();
        Log.i("############", "lockTime: "+ lockTime);
        Log.i("############", "currentTime: "+ currentTime);

        long diffSeconds =diff / 1000 ;

        // Example: a lock time 20 seconds before now gives diff 20000 ms and diffSeconds 20, so
        // only the wait toast is shown. At 30 seconds or more the send path runs.
        if (!(diffSeconds>=30)){
            Toast.makeText(context,
                    "تا دریافت پاسخ منتظر بمانید",
                    Toast.LENGTH_SHORT).show();
        }  else {
            // This timestamp becomes the device's new lock time once the message has been handed
            // off.
            String time = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            // Sending needs SIM_SETTING to be exactly "1"; otherwise only a toast appears and the
            // lock time stays unchanged.
            if (!(Preference.getStringValue("SIM_SETTING").equals("1"))) {
                Toast.makeText(context,
                        "تنظیمات سیستم انجام نشده است",
                        Toast.LENGTH_SHORT).show();

            } else {
                // A false result leaves the lock time untouched, so the user can try again without
                // waiting 30 seconds.
                if (!sendDirectSMS(simSlot, address, message)) {
                    Toast.makeText(context, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                 // The lock is renewed when SmsManager accepts the message, not when the sent or
                 // delivered broadcast arrives.
                 databaseHelper.updateDeviceLockTime(id, time);
                Toast.makeText(context,
                        "پیام ارسال شد",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns false only when no active subscription exists on API 23+. Otherwise it returns true
     * right after the hand-off, and the results arrive later through the two receivers.
     */
    private boolean sendDirectSMS(int simSlot,@NonNull String phoneNumber, @NonNull String message) {

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI;
        PendingIntent deliveredPI;

        // From SDK 31 a PendingIntent must state its mutability explicitly.
        // Request code 0 with a fixed action means each call gets the same PendingIntent for
        // that action.
        sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
        deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);
        //---when the SMS has been sent---
        BroadcastReceiver smsSent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering on the first report keeps this per-send receiver from reacting to
                // broadcasts from later sends.
                SendSms.this.context.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                }
            }
        };
        //---when the SMS has been delivered---
        BroadcastReceiver smsDelivered = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same one-shot pattern as the sent receiver, so each delivery toast is tied to a
                // single send.
                SendSms.this.context.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(baseContext, "sms delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(baseContext, "sms not delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // Registration happens on every send; each receiver unregisters itself after its report.
        context.registerReceiver(smsSent,new IntentFilter(SENT));
        context.registerReceiver(smsDelivered,new IntentFilter(DELIVERED));

        // Below API 23 the slot choice is ignored and the default SmsManager sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if((subscriptionManager.getActiveSubscriptionInfoCount())<1)
                return false;
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            SmsManager smsManager;
            if (simSlot==0){
                sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                // simSlot indexes the active subscription list, so the list order decides which
                // SIM is used. With only one active SIM, that SIM is used.
                smsManager =  SmsManager.getSmsManagerForSubscriptionId(subscriptionInfoList.get(Math.min(simSlot, subscriptionInfoList.size() - 1)).getSubscriptionId());
                // The operator preference is passed as sendTextMessage's service-centre address
                // argument.
                smsManager.sendTextMessage(phoneNumber, sim1Operator, message, sentPI, deliveredPI);
            }else if (simSlot==1){
                sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                // Example: with one active SIM, slot 1 gives Math.min(1, 0) = 0, so the only
                // subscription sends.
                smsManager =  SmsManager.getSmsManagerForSubscriptionId(subscriptionInfoList.get(Math.min(simSlot, subscriptionInfoList.size() - 1)).getSubscriptionId());
                smsManager.sendTextMessage(phoneNumber, sim2Operator, message, sentPI, deliveredPI);
            }
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            // A null service-centre address lets the platform use its default one.
            smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }
        return true;
    }

    /**
     * Formats milliseconds since the epoch with the given SimpleDateFormat pattern in the default
     * time zone and locale. handleMessage parses these strings back with the same pattern, so a
     * round trip keeps whole seconds only.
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

}
