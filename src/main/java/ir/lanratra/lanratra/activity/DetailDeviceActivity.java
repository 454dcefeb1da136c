/*
 * Shows one device's active inputs, active outputs and alarm state, and lets the user send text
 * commands to that device over SMS. onCreate reads the device id, name and phone number from the
 * launching intent, binds views, wires click handlers and fills both lists from DatabaseHelper.
 * onResume and the static deviceResponseListener repeat that refresh. Every command button writes
 * the shared message field, picks a SIM index from the DEFAULT_SIM preference and calls
 * handleMessage, which enforces a 30-second lock per device before sendDirectSMS sends the text
 * and the lock time is renewed.
 */
package ir.lanratra.lanratra.activity;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.DisplayInputAdapter;
import ir.lanratra.lanratra.adapter.DisplayOutputAdapter;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.service.SMSReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailDeviceActivity extends AppCompatActivity
{
    private ImageView imgSettingDetailDevice;
    private RecyclerView recyclerViewInputActive;
    private LinearLayout linearLayoutviewOutput , linearLayout1ErrorOn , linearLayout2ErrorOn , linearLayout1ErrorOff , linearLayout2ErrorOff;
    private TextView textToolbarTitle , txtAlarmError , tvCurrentStateOutputSpecial;
    private CardView cvLocationDevice , cvDisplayHistory , cvGetLastState , cvGetUpdate , cvSpecialOutput
            , cvPumpOn , cvPumpOff , cvimgAlarmError;
    private LinearLayout cvErrorOn , cvErrorOff;
    private ImageView imgAlarmError , imgLogoOutputSpecial;
    private Animation animAlpha;
    private RecyclerView recyclerViewOutputActive;
    private DisplayInputAdapter adapterDisplayInput;
    private DisplayOutputAdapter adapterDisplayOutput;
    private FloatingActionButton cvMapDevice;
    private DatabaseHelper databaseHelper;
    /**
     * message is shared state: each command handler writes the command text here just before
     * calling handleMessage, which reads it when sending; the operator strings are filled from
     * preferences only when a send actually runs.
     */
    private String sim1Operator = "" , sim2Operator = "" , name , address , lockTime , message = "";
    /**
     * Row id of the device, 0 when the intent carries none; it keys getGeneral, getDevice and the
     * lock-time update.
     */
    private int id;
    private General general;

    private IntentFilter intentFilter;
    private SMSReceiver smsReceiver;

    /**
     * Static so code outside this activity can make it reload its lists and alarm state; each
     * onCreate replaces it, so it refers to the most recently created instance.
     */
    public static DeviceResponseListener deviceResponseListener;
    private List<Input> inputList = new ArrayList<>();
    private List<Output> outputList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_device);

        databaseHelper = new DatabaseHelper(this);
        animAlpha = AnimationUtils.loadAnimation(this,R.anim.alpha);

        Intent intent = getIntent();
        // The "number" extra is the device phone number, kept as address and used both as the
        // database key for the lists and as the SMS destination.
        id = intent.getIntExtra("id" , 0);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("number");


        // Order matters: initView binds the views that initItemsClick attaches listeners to, and
        // both RecyclerViews must have layout managers before getInputList and getOutputList set
        // adapters on them.
        initView();
        initItemsClick(animAlpha);
        initRecyclerViewInputActive();
        initRecyclerViewOutputActive();

        getInputList();
        getOutputList();

        // The callback repeats the same three refreshes as onResume, so a device reply can update
        // the screen while it is already showing.
        deviceResponseListener = new DeviceResponseListener()
        {
            @Override
            public void onDeviceResponseListener()
            {
                getInputList();
                getOutputList();
                getStateAlarmError();
            }
        };

    }



    /**
     * Gives the list a vertical, non-reversed layout; setHasFixedSize lets RecyclerView skip
     * re-measuring itself when only item content changes.
     */
    private void initRecyclerViewInputActive()
    {
        recyclerViewInputActive = findViewById(R.id.recyclerViewInputActive);
        recyclerViewInputActive.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerViewInputActive.setHasFixedSize(true);
        recyclerViewInputActive.setItemAnimator(new DefaultItemAnimator());
    }
    private void initRecyclerViewOutputActive()
    {
        recyclerViewOutputActive = findViewById(R.id.recyclerViewOutputActive);
        recyclerViewOutputActive.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerViewOutputActive.setHasFixedSize(true);
        recyclerViewOutputActive.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so each refresh replaces
     * the shown list wholesale with the query result for this address and the fixed status string.
     */
    private void getInputList()
    {
        inputList = databaseHelper.getActiveInput(address , "غیرفعال");
        adapterDisplayInput = new DisplayInputAdapter(this,inputList);
        recyclerViewInputActive.setAdapter(adapterDisplayInput);
        adapterDisplayInput.notifyDataSetChanged();
    }
    /**
     * Same refresh pattern as getInputList, for the outputs table.
     */
    private void getOutputList()
    {
        outputList = databaseHelper.getActiveOutput(address , "غیرفعال");
        adapterDisplayOutput = new DisplayOutputAdapter(this,outputList);
        recyclerViewOutputActive.setAdapter(adapterDisplayOutput);
        adapterDisplayOutput.notifyDataSetChanged();
    }



    /**
     * Command cards play the shared alpha animation on tap; the settings and history cards do not,
     * and pass number, id and name under the same keys this activity reads from its own intent.
     */
    private void initItemsClick(Animation animAlpha)
    {
        imgSettingDetailDevice.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DetailDeviceActivity.this , DetailSettingActivity.class);
                intent.putExtra("number" , address);
                intent.putExtra("id" , id);
                intent.putExtra("name" , name);
                startActivity(intent);
            }
        });
        cvLocationDevice.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                v.startAnimation(animAlpha);
                message = "#LOC";
                // DEFAULT_SIM of "1" selects subscription index 1; "0" or any other value falls
                // back to index 0.
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0"))
                {
                    handleMessage(0);
                } else if (defaultSim.equals("1"))
                {
                    handleMessage(1);
                } else
                {
                    handleMessage(0);
                }
            }
        });
        cvDisplayHistory.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DetailDeviceActivity.this , DeviceHistoryActivity.class);
                intent.putExtra("number" , address);
                intent.putExtra("id" , id);
                intent.putExtra("name" , name);
                startActivity(intent);
            }
        });
        cvGetUpdate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                v.startAnimation(animAlpha);
                // The other command cards follow the same SIM choice as the location card and
                // differ only in the command text.
                message = "#APALLINFO";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0"))
                {
                    handleMessage(0);
                }
                else if (defaultSim.equals("1"))
                {
                    handleMessage(1);
                }
                else
                {
                    handleMessage(0);
                }
            }
        });
        cvGetLastState.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                v.startAnimation(animAlpha);
                message = "#INFO";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0"))
                {
                    handleMessage(0);
                }
                else if (defaultSim.equals("1"))
                {
                    handleMessage(1);
                }
                else
                {
                    handleMessage(0);
                }
            }
        });

    }

    private void showErrorDialog()
    {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Only part of the declared views are bound here; getStateAlarmError runs last because it
     * paints imgAlarmError, cvErrorOn, cvErrorOff and cvimgAlarmError, which must already be
     * found.
     */
    private void initView()
    {
        cvimgAlarmError = findViewById(R.id.cvImgAlarmError);
        imgSettingDetailDevice = findViewById(R.id.imgSettingDetailDevice);
        recyclerViewInputActive = findViewById(R.id.recyclerViewInputActive);
        linearLayoutviewOutput = findViewById(R.id.linearLayoutviewOutput);
        cvLocationDevice = findViewById(R.id.cvLocationDevice);
        cvDisplayHistory = findViewById(R.id.cvِDisplayHistory);
        cvGetLastState = findViewById(R.id.cvGetLastState);
        cvGetUpdate = findViewById(R.id.cvGetUpdate);
        cvErrorOn = findViewById(R.id.cvErrorOn);
        cvErrorOff = findViewById(R.id.cvErrorOff);
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        imgAlarmError = findViewById(R.id.imgAlarmError);
        textToolbarTitle.setText("جزئیات دستگاه");
        getStateAlarmError();
    }

    /**
     * Reads the general row for this device id; the darker shade 0xff1E747C marks the button for
     * the current state, so "0" darkens cvErrorOff and "1" darkens cvErrorOn, while the icon card
     * stays dark in both. Any other value leaves the previous icon and colours unchanged.
     */
    private void getStateAlarmError()
    {
        General general = databaseHelper.getGeneral(id);
        if(general.getStateAlarmError().equals("0"))
        {
            imgAlarmError.setImageResource(R.drawable.ic_burglar_alarm_off);
            cvErrorOn.setBackgroundColor(0xff45A2B8);
            cvErrorOff.setBackgroundColor(0xff1E747C);
            cvimgAlarmError.setCardBackgroundColor(0xff1E747C);
        }
        else if(general.getStateAlarmError().equals("1"))
        {
            imgAlarmError.setImageResource(R.drawable.ic_burglar_alarm_on);
            cvErrorOn.setBackgroundColor(0xff1E747C);
            cvErrorOff.setBackgroundColor(0xff45A2B8);
            cvimgAlarmError.setCardBackgroundColor(0xff1E747C);
        }
    }

    /**
     * Sends the current message only if at least 30 seconds have passed since the device's stored
     * lock time, and restarts the lock only after a successful hand-off to SmsManager. The simSlot
     * argument is passed straight to sendDirectSMS.
     */
    private void handleMessage(int simSlot)
    {
        String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        lockTime = databaseHelper.getDevice(id).getLockTime();

        // The stored lockTime must use this same day-first, 24-hour pattern as getDate produces,
        // or parsing fails.
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        //Setting dates
        Date date1 = null;
        Date date2 = null;
        try
        {
            date1 = dates.parse(lockTime);
            date2 = dates.parse(currentTime);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        //Comparing dates
        long difference = date2.getTime() - date1.getTime();

        // Both times carry whole seconds, so the difference is a multiple of 1000 ms; for example,
        // a lock time of 10:00:00 with now at 10:00:29 gives 29 and the device stays locked, while
        // 10:00:30 gives 30 and the send proceeds.
        long timeInSeconds = difference / 1000;
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############","currentTime: " + currentTime);

        if (timeInSeconds >= 30)
        {
            // The time is taken again here and written only after sending succeeds, so a failed or
            // refused send does not start a new lock.
            String currentTime2 = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            // Sending is refused with a toast unless the SIM_SETTING preference is exactly "1".
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (!simSetting.equals("1"))
            {
                Toast.makeText(DetailDeviceActivity.this,"تنظیمات سیستم انجام نشده است",Toast.LENGTH_SHORT).show();
            }
            else
            {
                if (!sendDirectSMS(simSlot,address ,message)) {
                    Toast.makeText(DetailDeviceActivity.this,"پیام ارسال نشد",Toast.LENGTH_SHORT).show();
                    return;
                }
                databaseHelper.updateDeviceLockTime(id, currentTime2);
                Toast.makeText(DetailDeviceActivity.this,"پیام ارسال شد",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(DetailDeviceActivity.this,"دستگاه قفل است",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the cvErrorOn view sends #ALARMON and any
     * other view sends #ALARMOFF, both with the same DEFAULT_SIM choice as the other commands.
     */
    public void clickErrorAlarm(View view) {
        if (view.getId() == R.id.cvErrorOn) {
            view.startAnimation(animAlpha);
            message = "#ALARMON";
            String defaultSim = Preference.getStringValue("DEFAULT_SIM");
            if (defaultSim.equals("0")) {
                handleMessage(0);
            } else if (defaultSim.equals("1")) {
                handleMessage(1);
            } else {
                handleMessage(0);
            }
        } else {
            view.startAnimation(animAlpha);
            message = "#ALARMOFF";
            String defaultSim = Preference.getStringValue("DEFAULT_SIM");
            if (defaultSim.equals("0")) {
                handleMessage(0);
            } else if (defaultSim.equals("1")) {
                handleMessage(1);
            } else {
                handleMessage(0);
            }
        }
    }

    /**
     * Returns true once the text is handed to SmsManager, not when it is delivered; delivery is
     * reported later through the SMS_DELIVERED broadcast. The two pending intents share request
     * code 0 but use different actions, so they stay distinct, and FLAG_IMMUTABLE keeps the system
     * from changing their contents.
     */
    private boolean sendDirectSMS(int simSlot ,String phoneNumber , String msg)
    {
        PendingIntent sentPI;
        PendingIntent deliveredPI;

        sentPI = PendingIntent.getBroadcast(DetailDeviceActivity.this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);

        deliveredPI = PendingIntent.getBroadcast(DetailDeviceActivity.this, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        //---when the SMS has been sent---
        BroadcastReceiver sentPI2 = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // Each receiver unregisters itself on its first broadcast, so it handles one
                // message only.
                unregisterReceiver(this);
                getResultCode();
            }
        };

        //---when the SMS has been delivered---
        BroadcastReceiver deliveredPI2 = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                unregisterReceiver(this);
                // Only RESULT_OK and RESULT_CANCELED produce a toast; any other result code is
                // ignored.
                switch (getResultCode())
                {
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
        // Receivers are registered before sending so a quick sent or delivered broadcast is not
        // missed.
        registerReceiver(sentPI2, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveredPI2, new IntentFilter("SMS_DELIVERED"));

        try
        {
                // From API 23 the subscription is picked explicitly from the active list; older
                // releases use the default SmsManager with a null service-centre address, which
                // leaves the platform default in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(DetailDeviceActivity.this);
                    List<SubscriptionInfo>  subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    int subscriptionCount = subscriptionManager.getActiveSubscriptionInfoCount();
                    // With no active subscription, nothing is sent and the caller is told so.
                    if (subscriptionCount >= 1)
                    {
                        Toast.makeText(DetailDeviceActivity.this, subscriptionInfoList.size()+"", Toast.LENGTH_SHORT).show();

                        List<SubscriptionInfo> subscriptionInfoList2 = subscriptionManager.getActiveSubscriptionInfoList();
                        // simSlot is used as an index into the list of active subscriptions, not
                        // as a physical slot number. With only one active SIM, that SIM is used.
                        if(simSlot==0){
                            // The operator preference string goes into the scAddress parameter of
                            // sendTextMessage, which is the SMS service-centre number.
                            sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                            SmsManager.getSmsManagerForSubscriptionId(subscriptionInfoList2.
                                            get(Math.min(simSlot, subscriptionInfoList2.size() - 1)).getSubscriptionId()).sendTextMessage(phoneNumber, sim1Operator, msg, sentPI,
                                            deliveredPI);

                        }else if(simSlot==1){
                            // Same as the first SIM, with the second SIM's service-centre
                            // preference; a simSlot other than 0 or 1 sends nothing yet still
                            // reaches the true return below.
                            sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                            SmsManager.getSmsManagerForSubscriptionId(subscriptionInfoList2.
                                            get(Math.min(simSlot, subscriptionInfoList2.size() - 1)).getSubscriptionId()).sendTextMessage(phoneNumber, sim2Operator, msg, sentPI,
                                            deliveredPI);

                        }

                    }
                    else
                    {
                        return false;
                    }
                }
            else
            {
                SmsManager sms = SmsManager.getDefault();
                sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
                Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            // Every failure, including a missing permission, is reported to handleMessage as not
            // sent.
            return false;
        }
        return true;
    }



    /**
     * Formats in the device's default time zone and locale; with "dd/MM/yyyy HH:mm:ss" the result
     * is day-first with a 24-hour clock, matching what handleMessage parses back.
     */
    public static String getDate(long milliseconds, String dateFormat)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return sdf.format(calendar.getTime());
    }




    /**
     * Refreshes on every return to this screen, so changes made in the settings or history
     * activity show up without re-creating the activity.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        getInputList();
        getOutputList();
        getStateAlarmError();
    }



    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



}
