/*
 * Handles a fired alarm broadcast: it posts a high-priority notification for the alarm,
 * reschedules the same alarm for its next flagged weekday, and then may send a pump command by SMS
 * to the alarm's device. The alarm travels as a Parcelable inside a Bundle under fixed keys. The
 * broadcast and landing-page PendingIntents for one alarm use its notificationId as request code,
 * so scheduling, rescheduling and cancelling all address the same system entry. The SMS path looks
 * up the stored alarm, its output and its device, and sends only when the device's lock time is at
 * least 30 seconds old, after which it moves that lock time to now.
 */
package ir.lanratra.lanratra.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.activity.AlarmLandingPageActivity;
import ir.lanratra.lanratra.data.AlarmDatabaseHelper;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.main.AppController;
import ir.lanratra.lanratra.model.Alarm;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.util.AlarmUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class AlarmReceiver extends BroadcastReceiver {
    /**
     * These two keys are used by setReminderAlarm to pack the alarm and by onReceive to unpack it,
     * so both sides must use the same pair.
     */
    private static final String ALARM_KEY = "alarm_key";
    private static final String BUNDLE_EXTRA = "bundle_extra";
    /**
     * The notification builder and the channel created on Android O and later share this ID, and
     * on those versions a notification is shown only if a channel with its ID exists.
     */
    private static final String CHANNEL_ID = "alarm_channel";
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * Pump command text for the SMS; handleMessage treats a null value as the signal to skip
     * sending.
     */
    String message;
    /**
     * onReceive creates this before calling handleMessage, which reads it, so onReceive must run
     * first.
     */
    private DatabaseHelper databaseHelper;
    /**
     * The last lock time of the alarm's device, stored as text in the dd/MM/yyyy HH:mm:ss form
     * that handleMessage parses.
     */
    private String lockTime;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Built from the application context held by AppController, not from the context passed
        // into this method.
        databaseHelper = new DatabaseHelper(AppController.context);
        Bundle bundle = intent.getBundleExtra(BUNDLE_EXTRA);
        Alarm alarm = bundle.getParcelable(ALARM_KEY);

        // A missing alarm is logged and the broadcast ends with no notification, no reschedule and
        // no SMS.
        if (alarm == null) {
            Log.e(TAG, "Alarm is null", new NullPointerException());
            return;
        }

        // The same ID serves as the notification ID here and as the PendingIntent request code in
        // the scheduling helpers, so a later notify with this ID replaces the current
        // notification.
        int id = alarm.notificationId();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This must run before notify, so that on Android O and later the channel exists when the
        // notification is posted.
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_alarm_white_24dp);
        builder.setColor(ContextCompat.getColor(context, R.color.accent));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(alarm.getLabel());
        builder.setTicker(alarm.getLabel());
        // Pattern in milliseconds: wait 1000, vibrate 500, pause 1000, vibrate 500, and so on. On
        // Android O and later the channel's pattern applies instead.
        long[] pattern = {1000, 500, 1000, 500, 1000, 500};
        builder.setVibrate(pattern);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        PendingIntent pendingIntent = launchAlarmLandingPage(context, alarm);
        builder.setContentIntent(pendingIntent);
        // Tapping the notification opens the landing page and also removes the notification.
        builder.setAutoCancel(true);
        // Priority only matters below Android O; from O onward the channel's IMPORTANCE_HIGH
        // decides.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notification = builder.build();
        notificationManager.notify(id, notification);

        // The alarm is rescheduled before the SMS step, so an early return in that step does not
        // stop the next occurrence.
        setReminderAlarm(context, alarm);
        // DEFAULT_SIM picks the SIM slot: "1" selects slot 1, and "0" or any other value falls
        // back to slot 0.
        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
        if (defaultSim.equals("0")) {
            int sim0 = 0;
            handleMessage(sim0, alarm);
        } else if (defaultSim.equals("1")) {
            int sim1 = 1;
            handleMessage(sim1, alarm);
        } else {
            int sim0 = 0;
            handleMessage(sim0, alarm);
        }


    }

    /**
     * Schedules the alarm's next occurrence, or cancels it when AlarmUtils reports the alarm
     * inactive. The computed time is written back into the passed alarm, so the caller's object
     * and the scheduled copy hold the same time.
     */
    public static void setReminderAlarm(Context context, Alarm alarm) {
        if (AlarmUtils.isAlarmActive(alarm) == false) {
            cancelReminderAlarm(context, alarm);
            return;
        }

        Calendar calendar = getTimeForNextAlarm(alarm);
        alarm.setTime(calendar.getTimeInMillis());

        Intent intent = new Intent(context, ir.lanratra.lanratra.service.AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ALARM_KEY, alarm);
        intent.putExtra(BUNDLE_EXTRA, bundle);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per notificationId and swaps in the new
        // extras. Rescheduling an alarm therefore replaces its earlier schedule instead of adding
        // a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.notificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ScheduleAlarm.with(context).schedule(alarm, pendingIntent);
    }

    /**
     * Schedules or cancels each alarm in the list in turn; an empty list does nothing.
     */
    public static void setReminderAlarms(Context context, List<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            AlarmReceiver.setReminderAlarm(context, alarm);
        }
    }

    /**
     * Reads the stored copy of the fired alarm and derives a pump command from its output's number
     * type and output state. It then sends that command by SMS to the alarm's device when the
     * device is not locked. The sim argument is 0 or 1, as chosen in onReceive.
     */
    private void handleMessage(int sim, Alarm alarm) {


        List<Alarm> alarmslist = AlarmDatabaseHelper.getInstance(AppController.context).getAlarms();
        Alarm currentalarm = new Alarm();
        // Scans all stored alarms for the fired alarm's ID. If several match, the last one wins;
        // if none match, currentalarm stays a fresh Alarm.
        for (Alarm a : alarmslist) {

            if (a.getId() == alarm.getId()) {

                currentalarm = a;
            }

        }

        // The alarm stores its output ID as text, which is parsed to an int to load the output
        // row.
        Output thisoutput = databaseHelper.getOutput(Integer.parseInt(currentalarm.getOutput()));
        // Only number types "02" and "22" set a command: "#PUMPON" for state "1" and "#PUMPOFF"
        // for state "0". For any other case, message keeps its previous value, and a new receiver
        // with no command sends nothing.
        if (currentalarm.getOutputState().equals("1")) {
            if (thisoutput.getNumberType().equals("01")) {

            } else if (thisoutput.getNumberType().equals("11")) {

            } else if (thisoutput.getNumberType().equals("02")) {
                message = "#PUMPON";
            } else if (thisoutput.getNumberType().equals("22")) {
                message = "#PUMPON";
            } else if (thisoutput.getNumberType().equals("03")) {

            } else if (thisoutput.getNumberType().equals("33")) {

            } else if (thisoutput.getNumberType().equals("04")) {

            } else if (thisoutput.getNumberType().equals("44")) {

            } else if (thisoutput.getNumberType().equals("05")) {

            } else if (thisoutput.getNumberType().equals("55")) {

            } else if (thisoutput.getNumberType().equals("06")) {

            } else if (thisoutput.getNumberType().equals("66")) {

            } else if (thisoutput.getNumberType().equals("07")) {

            } else if (thisoutput.getNumberType().equals("77")) {

            }
        } else if (currentalarm.getOutputState().equals("0")) {
            if (thisoutput.getNumberType().equals("02")) {
                message = "#PUMPOFF";
            }
            if (thisoutput.getNumberType().equals("22")) {
                message = "#PUMPOFF";
            }

        }


        // No command exists for this output type and state, so nothing is sent and no toast is
        // shown.
        if (message == null) {
            return;
        }
        // Formatting and then reparsing the current time drops milliseconds, so both dates are
        // compared at whole-second precision.
        String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        // The alarm's device field holds the phone number, which is used both to find the device
        // row and as the SMS destination.
        Device currentdevice = databaseHelper.getDeviceFromNumber(currentalarm.getDevice());
        lockTime = currentdevice.getLockTime();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date locktime = null;
        Date currenttime = null;
        try {
            locktime = format.parse(lockTime);
            currenttime = format.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: a lock time of 10:00:00 and a current time of 10:00:25 on the same day give
        // 25000 ms, or 25 s, so the device counts as locked. At 10:00:30 the difference reaches 30
        // s and sending is allowed.
        long diffm = currenttime.getTime() - locktime.getTime();
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentTime);

        // Send only if at least 30 seconds have passed since the device's lock time
        long seconds = diffm / 1000;
        if (seconds >= 30) {

            String date_new= getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");

            // SIM_SETTING must be "1" for any SMS to go out; any other value only shows a toast.
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (simSetting.equals("1")) {


                // A false return leaves the lock time unchanged, so a later command is not held
                // back by the 30-second window.
                if (!sendDirectSMS(sim, currentalarm.getDevice(), message)) {
                    Toast.makeText(AppController.context, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stamps the device with the send time, which starts a new 30-second lock for any
                // later command to the same device.
                databaseHelper.updateDeviceLockTime(currentdevice.getId(), date_new);
                Toast.makeText(AppController.context, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AppController.context, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AppController.context, "دستگاه قفل است", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filled from preferences on each send and passed as the service-centre address argument for
     * the chosen slot.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";

    /**
     * Registers one-shot receivers for the sent and delivered broadcasts, then queues the text on
     * the SMS manager for the given slot. It returns false only on Android M and later when no SIM
     * subscription is active. A true return means the text was queued, not that it was delivered.
     */
    private boolean sendDirectSMS(int simId, String phonenumber, String message) {
        String SENT = "SMS_SENT";
        PendingIntent sentPI;
        PendingIntent deliveredPI;
        // Both PendingIntents use request code 0 and fixed actions, so every call shares the same
        // two system entries.
        sentPI = PendingIntent.getBroadcast(AppController.context, 0,
                new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
        deliveredPI = PendingIntent.getBroadcast(AppController.context, 0,
                new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        // Unregisters itself on the first sent broadcast. It reads the result code, but neither
        // branch acts on it.
        BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                AppController.context.unregisterReceiver(this);
                int resultCode = getResultCode();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        break;
                    default:
                        break;
                }
            }
        };


        // Unregisters itself on the first delivery report and shows a toast for RESULT_OK or
        // RESULT_CANCELED; any other code shows nothing.
        BroadcastReceiver smsDeliveredReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                AppController.context.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(AppController.context, "sms delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(AppController.context, "sms not delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // Both receivers are registered before sending, so the broadcasts for this message cannot
        // arrive before a listener exists.
        AppController.context.registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        AppController.context.registerReceiver(smsDeliveredReceiver1, new IntentFilter("SMS_DELIVERED"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(AppController.context);
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (simId == 0) {
                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                    // Math.min clamps the slot to the last active subscription. For example, with
                    // only one SIM active, slot 1 maps to index 0 and the text goes out on that
                    // SIM.
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId((simInfoList.get(Math.min(simId, simInfoList.size() - 1))).getSubscriptionId());
                    smsManager.sendTextMessage(phonenumber, sim1Operator, message, sentPI, deliveredPI);

                } else if (simId == 1) {
                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId((simInfoList.get(Math.min(simId, simInfoList.size() - 1))).getSubscriptionId());
                    smsManager.sendTextMessage(phonenumber, sim2Operator, message, sentPI, deliveredPI);

                }
            } else {
                return false;
            }

        } else {
            // This branch uses the default SmsManager, so simId has no effect here.
            SmsManager smsmgr = SmsManager.getDefault();
            smsmgr.sendTextMessage(phonenumber, null, message, sentPI, deliveredPI);
            Toast.makeText(AppController.context, "", Toast.LENGTH_SHORT).show();
        }


        return true;
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default time zone
     * and locale.
     */
    public static String getDate(long alarmstime, String formate) {
        SimpleDateFormat formatter = new SimpleDateFormat(formate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmstime);
        String strDate = formatter.format(calendar.getTime());
        return strDate;
    }

    /**
     * Starting from the alarm's stored time, steps forward one day at a time until it reaches a
     * day that is flagged in days and also later than now. Positions in days run from Monday as 0
     * to Sunday as 6. Example: with a stored time of Monday 08:00, a current time of Monday 09:00
     * and only Wednesday flagged, Monday and Tuesday fail and Wednesday 08:00 is returned. After
     * seven steps it returns the day reached, even if that day is unflagged or still in the past.
     */
    private static Calendar getTimeForNextAlarm(Alarm alarm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTime());
        long currentMilli = System.currentTimeMillis();
        int startDay = getStartIndexFromTime(calendar);
        int dayIndex = 0;
        SparseBooleanArray days = alarm.getDays();
        while (true) {
            if (days.valueAt((startDay + dayIndex) % 7) && calendar.getTimeInMillis() > currentMilli) {
                return calendar;
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                dayIndex++;
                if (dayIndex >= 7) {
                    return calendar;
                }
            }
        }
    }

    /**
     * Rebuilds a PendingIntent equal to the one setReminderAlarm registered, with the same
     * component and request code; extras are ignored in the match, so AlarmManager finds and
     * cancels the scheduled entry.
     */
    public static void cancelReminderAlarm(Context context, Alarm alarm) {
        Intent intent = new Intent(context, ir.lanratra.lanratra.service.AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, alarm.notificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Maps Calendar's Sunday-first DAY_OF_WEEK to a Monday-first index; for example,
     * Calendar.WEDNESDAY becomes 2.
     */
    private static int getStartIndexFromTime(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Creates the high-importance alarm channel on Android O and later; older versions have no
     * channels, so the method returns early.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        String channelName = context.getString(R.string.channel_name);

        if (notificationManager.getNotificationChannel(channelName) != null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        long[] pattern = {1000, 500, 1000, 500, 1000, 500};
        channel.setVibrationPattern(pattern);
        channel.setBypassDnd(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Opens the landing page, with request code notificationId keeping each alarm's intent
     * separate. The same intent serves both the notification tap and the alarm-clock info.
     */
    private static PendingIntent launchAlarmLandingPage(Context context, Alarm alarm) {
        return PendingIntent.getActivity(
                context,
                alarm.notificationId(),
                AlarmLandingPageActivity.launchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Binds an AlarmManager to a context and picks the scheduling call that suits the running API
     * level.
     */
    private static class ScheduleAlarm {
        private final AlarmManager am;
        private final Context ctx;

        private ScheduleAlarm(AlarmManager am, Context ctx) {
            this.am = am;
            this.ctx = ctx;
        }

        /**
         * Throws IllegalStateException at once when the system provides no AlarmManager, instead
         * of failing later on a null.
         */
        static ScheduleAlarm with(Context context) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                throw new IllegalStateException("AlarmManager is null");
            }
            return new ScheduleAlarm(am, context);
        }

        /**
         * API 22 and later use setAlarmClock, an exact alarm-clock entry whose show intent is the
         * landing page. API 20 and 21 use setExact, and API 19 and earlier use set.
         */
        void schedule(Alarm alarm, PendingIntent pi) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(alarm.getTime(), launchAlarmLandingPage(ctx, alarm));
                am.setAlarmClock(info, pi);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, alarm.getTime(), pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarm.getTime(), pi);
            }
        }
    }
}
