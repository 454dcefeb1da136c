/*
 * Shows a button that sends a fixed test text to a hard-coded number through sendDirectSMS. That
 * method picks a SIM by list position and reports the sent and delivered results through two
 * broadcast receivers. Each call registers fresh receivers for the SMS_SENT and SMS_DELIVERED
 * actions, and each receiver unregisters itself after its first report. On Android M and later the
 * message goes out on a chosen active subscription, while earlier versions use the default
 * SmsManager.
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
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.main.AppController;

public class SplashActivity extends AppCompatActivity {
    private String irancelCenterNumber = "+989350001400";
    private String mciCenterNumber = "+9891100500";

    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Button btn = findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 is a list position, not a subscription id. With only one active SIM,
                // sendDirectSMS uses that SIM.
                sendDirectSMS(1, "+989000000000", mciCenterNumber);
            }
        });
        TelephonyManager phoneMgr = (TelephonyManager) AppController.context.getSystemService(Activity.TELEPHONY_SERVICE);  // gets the current TelephonyManager
        int phoneCount = phoneMgr.getPhoneCount(); // gives the number of phones, (checks for the hardware not how many is placed)

    }

    /**
     * Sending requires the SEND_SMS permission to be granted already; listing subscriptions on M
     * and later also needs phone-state permission.
     */
    private void sendDirectSMS(int simID, String toNum, String centerNum) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        PendingIntent sentPI = null;
        // From Android S a PendingIntent must declare its mutability; these are immutable.
        sentPI = PendingIntent.getBroadcast(SplashActivity.this, 0, new Intent(SENT),
                PendingIntent.FLAG_IMMUTABLE);


        // Both PendingIntents use request code 0 and an action-only intent, so repeated calls get
        // back matching PendingIntents for the same action rather than distinct ones.
        PendingIntent deliveredPI = null;
        deliveredPI = PendingIntent.getBroadcast(SplashActivity.this, 0, new Intent(DELIVERED),
                PendingIntent.FLAG_IMMUTABLE);

        BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Unregistering first makes the receiver one-shot, so it handles only the next
                // report for its action.
                unregisterReceiver(this);
                // Every listed result code breaks without any further action.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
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
        BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        // Shows "sms delivered" on RESULT_OK and "sms not delivered" on
                        // RESULT_CANCELED; any other code shows nothing.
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
        // Receivers are registered on every send and unregister themselves after their report.
        registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            // With no active subscription the method returns without sending, so neither receiver
            // gets a report.
            if (subscriptionManager.getActiveSubscriptionInfoCount() < 1) {
                return;
            }
            // Clamps the requested position to the last active SIM: simID 1 with one active SIM
            // gives min(1, 0) = 0, the first SIM, and with two active SIMs it gives index 1, the
            // second.
            int subscriptionId = subscriptionManager.getActiveSubscriptionInfoList().get(Math.min(simID, subscriptionManager.getActiveSubscriptionInfoCount() - 1)).getSubscriptionId();
            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            // The second argument is the service-centre address, taken here from the
            // mciCenterNumber field.
            smsManager.sendTextMessage(toNum, mciCenterNumber, "سلام", sentPI, deliveredPI);

        } else {
            SmsManager smsManager = SmsManager.getDefault();
            // A null service-centre address makes the platform use its default centre.
            smsManager.sendTextMessage(toNum, null, "سلام", sentPI, deliveredPI);
            Toast.makeText(getBaseContext(), ""
                    , Toast.LENGTH_SHORT).show();
        }


    }
}
