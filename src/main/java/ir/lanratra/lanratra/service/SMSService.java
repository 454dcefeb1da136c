/*
 * Keeps an SMS listener alive: on create it registers SMSReceiver for incoming SMS broadcasts, and
 * on destroy it posts a notification and unregisters that receiver.
 */
package ir.lanratra.lanratra.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import ir.lanratra.lanratra.main.AppController;

public class SMSService extends Service {

    private SMSReceiver mSMSreceiver;
    private IntentFilter mIntentFilter;

    public SMSService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ServiceCommunicator", "onCreate");
        mSMSreceiver = new SMSReceiver();
        mIntentFilter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY places this receiver ahead of lower-priority listeners for the
        // ordered SMS_RECEIVED broadcast.
        mIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSMSreceiver, mIntentFilter);

        new Thread(() -> {
            while (true) {
                int x = 0;
                do {
                    try {
                        Thread.sleep(500);
                        Log.e("onCreate", "ssss " + x);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    x += 10;
                } while (x < 255);
            }
        });


    }


    @Override
    public void onDestroy() {

        Log.e("ServiceCommunicator", "onDestroy");
        super.onDestroy();
        // Posts a notification through AppController before unregistering the receiver that
        // onCreate registered.
        AppController.showNotification("برای دریافت پیامک باید این سرویس در بک گروند درحال اجرا باشد.");
        unregisterReceiver(mSMSreceiver);
    }

    public static boolean isRunning = false;
}
