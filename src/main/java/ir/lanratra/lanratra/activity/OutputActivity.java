/*
 * Shows the outputs stored for one device, lets the user change each output's type and state
 * texts, and sends the device an SMS built from them. The device id and number arrive as intent
 * extras, and the number filters the outputs read through DatabaseHelper, which both the list
 * adapter and the detail dialog work on. Tapping a row opens a dialog that writes the chosen type
 * back and reloads the list. The send button joins each output's number type into one message.
 * handleMessage then checks a 30-second lock time kept per device before sendDirectSMS sends on
 * the chosen SIM.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.OutputAdapter;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.listener.ItemClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.model.Type;
import ir.lanratra.lanratra.service.SMSReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for OutputAdapter rows, and its DeviceResponseListener callback is
 * empty.
 */
public class OutputActivity extends AppCompatActivity implements ItemClickListener, DeviceResponseListener {

    private RecyclerView recyclerView;
    private OutputAdapter adapter;
    /**
     * Holds the rows last read for deviceNumber; both getOutputList and the send button replace
     * it, and row positions from the adapter index into it.
     */
    private List<Output> outputList = new ArrayList<>();
    /**
     * Device row id from the "id" extra, defaulting to 0; handleMessage uses it to read and update
     * that device's lock time.
     */
    private int id;
    private String name;
    /**
     * Both address and deviceNumber come from the same "number" extra: address is the SMS
     * destination and deviceNumber filters the outputs.
     */
    private String address;
    private CardView btnAddOutput;
    private TextView textToolbarTitle;
    private String deviceNumber;
    private SMSReceiver alarmNumberReceiver;
    private IntentFilter intentFilter;
    private int count;
    DatabaseHelper databaseHelper = new DatabaseHelper(this);
    /**
     * Filled from getAllType when a dialog opens; spinner positions index into it, so its order
     * must match the spinner list built from it.
     */
    public List<Type> typeList = new ArrayList<>();
    /**
     * Spinner position of the type chosen in the open dialog; the save button reads it, and it
     * starts at 0.
     */
    int positionSelectedType = 0;
    /**
     * Last send time read from the device row, in dd/MM/yyyy HH:mm:ss form.
     */
    private String lockTime;
    private String sim1Operator = "";
    private String sim2Operator = "";
    private int simId = 0;
    /**
     * Built by the send button and read by handleMessage, so the button must set it before each
     * send.
     */
    String message = "";
    private String messageBody;
    private String itemAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_output);
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("تنظیمات ورودی");
        // getFromIntent must run before getOutputList, since deviceNumber filters the query.
        getFromIntent();
        initView();
        initRecyclerView();
        getOutputList();
        // Maps the DEFAULT_SIM preference to a slot: "1" gives 1, while "0" or any other value
        // gives 0.
        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
        if (defaultSim.equals("0"))
            simId = 0;
        else if (defaultSim.equals("1"))
            simId = 1;
        else
            simId = 0;


    }


    private void getFromIntent() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("number");
        deviceNumber = intent.getStringExtra("number");
        Log.i("######_##_###", "deviceNumber -> " + " " + deviceNumber);
    }

    private void initView() {
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("خروجی های دستگاه");
        recyclerView = findViewById(R.id.recyclerViewOutput);
        btnAddOutput = findViewById(R.id.btnAddOutput);

        btnAddOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads the outputs so the message reflects what is stored now, including edits
                // saved from the dialog.
                outputList = databaseHelper.getFilterOutput(deviceNumber);
                String head = "#CO\"";
                String footer = "\"";
                String m = head;
                // Joins number types with commas and no trailing comma; number types "2", "2" and
                // "10" give #CO"2,2,10", and an empty list gives #CO"".
                for (int i = 0; i < outputList.size(); i++) {
                    if (i != outputList.size() - 1)
                        m = m + outputList.get(i).getNumberType() + ",";
                    else
                        m = m + outputList.get(i).getNumberType();
                }

                m = m + footer;

                message = m;
                // Same DEFAULT_SIM rule as onCreate: only "1" selects the second slot.
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0"))
                    handleMessage(0);
                else if (defaultSim.equals("1"))
                    handleMessage(1);
                else
                    handleMessage(0);
            }
        });
    }

    /**
     * Rewrites the first five stored outputs: the first takes the type at index 4 of getAllType
     * (held in type10), and the other four take index 0. It needs at least five outputs and five
     * types, or get throws IndexOutOfBoundsException. It writes only to the database and passes an
     * empty string as the last argument.
     */
    public void defaultIndustrialOutput() {
        List<Type> typeList = databaseHelper.getAllType();
        Type type2 = typeList.get(0);
        Type type10 = typeList.get(4);

        int o1 = outputList.get(0).getId();
        int o2 = outputList.get(1).getId();
        int o3 = outputList.get(2).getId();
        int o4 = outputList.get(3).getId();
        int o5 = outputList.get(4).getId();


        databaseHelper.updateOutput(o1, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o2, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "");
        databaseHelper.updateOutput(o3, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "");
        databaseHelper.updateOutput(o4, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "");
        databaseHelper.updateOutput(o5, type2.getBody(), type2.getNumber(), type2.getBodyState0(), type2.getBodyState1(), "");
    }

    /**
     * Gives all of the first five outputs the type at index 9, so getAllType must return at least
     * ten types and outputList must hold at least five rows.
     */
    public void defaultHomeOutput() {
        List<Type> typeList = databaseHelper.getAllType();
        Type type10 = typeList.get(9);

        int o1 = outputList.get(0).getId();
        int o2 = outputList.get(1).getId();
        int o3 = outputList.get(2).getId();
        int o4 = outputList.get(3).getId();
        int o5 = outputList.get(4).getId();


        databaseHelper.updateOutput(o1, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o2, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o3, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o4, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o5, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
    }

    /**
     * Same as defaultHomeOutput, but with the type at index 0 for all five outputs.
     */
    public void defaultOutput() {
        List<Type> typeList = databaseHelper.getAllType();
        Type type10 = typeList.get(0);

        int o1 = outputList.get(0).getId();
        int o2 = outputList.get(1).getId();
        int o3 = outputList.get(2).getId();
        int o4 = outputList.get(3).getId();
        int o5 = outputList.get(4).getId();


        databaseHelper.updateOutput(o1, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o2, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o3, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o4, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
        databaseHelper.updateOutput(o5, type10.getBody(), type10.getNumber(), type10.getBodyState0(), type10.getBodyState1(), "");
    }


    private void initRecyclerView() {

        recyclerView = findViewById(R.id.recyclerViewOutput);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Tells RecyclerView that adapter changes don't alter its own size, so it skips
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Builds a new adapter over a fresh query each time, so onResume and the dialog's save both
     * show current rows; the click listener is set again on each new adapter.
     */
    private void getOutputList() {
        outputList = databaseHelper.getFilterOutput(deviceNumber);
        adapter = new OutputAdapter(this, outputList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(this);
    }

    /**
     * Takes the SIM slot and sends the prepared message field only when the device's lock time is
     * at least 30 seconds old and SIM_SETTING is "1", showing a toast for every outcome.
     */
    private void handleMessage(int sim) {

        // The current time and the stored lock time use the same pattern, so both parse back to
        // comparable dates.
        String myTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        // The lock time comes from the device row for id and is written only after a successful
        // send.
        lockTime = databaseHelper.getDevice(id).getLockTime();
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = simpleDate.parse(lockTime);
            d2 = simpleDate.parse(myTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calculate time difference in milliseconds
        long difference = d2.getTime() - d1.getTime();

        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + myTime);

        // Allow a new message only 30 seconds after the last one
        if ((difference / 1000) >= 30) {
            // Reaching here means at least 30 whole seconds have passed: integer division turns a
            // 29999 ms gap into 29 and refuses it, while 30000 ms gives 30. A fresh timestamp is
            // taken for the new lock time.
            String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            // Sending goes ahead only when SIM_SETTING is exactly "1"; any other value shows a
            // different toast and sends nothing.
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (simSetting.equals("1")) {
                // On failure the lock time is left unchanged, so the user can retry at once.
                if (!sendDirectSMS(sim, address, message)) {
                    Toast.makeText(OutputActivity.this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Storing the send time starts the next 30-second wait for this device.
                databaseHelper.updateDeviceLockTime(id, currentTime);
                Toast.makeText(OutputActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(OutputActivity.this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();

        } else
            Toast.makeText(OutputActivity.this, "تا دریافت پاسخ منتظر بمانید", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false only when, on API 23 and above, no subscription is active; otherwise the send
     * is handed to SmsManager and true is returned, which reports the hand-off and not delivery.
     * Callers pass only slot 0 or 1.
     */
    private boolean sendDirectSMS(int sim, String address, String message) {

        // These action strings are shared by the PendingIntents and the receiver filters, so each
        // report reaches the matching receiver.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI;
        // From Android S on, a PendingIntent must declare its mutability; these are immutable.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI;
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);


        //---when the SMS has been sent---
        BroadcastReceiver sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Unregistering on the first report keeps the receiver from outliving this send;
                // the result code is read, but no message is shown for the sent report.
                unregisterReceiver(this);
                getResultCode();
            }
        };
        //---when the SMS has been delivered---
        BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                // Only RESULT_OK and RESULT_CANCELED show a toast; any other code passes silently.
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
        // A new pair of receivers is registered on every send; each unregisters itself after its
        // report.
        registerReceiver(sentReceiver, new IntentFilter(SENT));
        registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));

        // API 23 and above choose the subscription by slot, while older versions use the default
        // SmsManager with a null service centre.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            // With no active subscription nothing is sent, and the caller says so.
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {
                List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                if(sim==0) {
                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                    // The slot number is used directly as an index into the active subscription
                    // list; with only one active subscription, that one is used. The stored
                    // operator string is passed as the service-centre address.
                    SmsManager.getSmsManagerForSubscriptionId((simInfoList.get(Math.min(sim, simInfoList.size() - 1))).getSubscriptionId()).sendTextMessage(address, sim1Operator, message, sentPI, deliveredPI);
                }else if(sim==1) {
                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                    // Example: with two active subscriptions, slot 1 uses index 1; with only one,
                    // Math.min(1, 0) picks index 0, so both slots send from the same SIM.
                    SmsManager.getSmsManagerForSubscriptionId((simInfoList.get(Math.min(sim, simInfoList.size() - 1))).getSubscriptionId()).sendTextMessage(address, sim2Operator, message, sentPI, deliveredPI);
                }
            } else {
                return false;
            }
        } else {
            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage(address, null, message, sentPI, deliveredPI);
        }
        return true;
    }

    // Formats the given time in milliseconds with the given pattern.
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Uses the default time zone and locale, matching the parser in handleMessage.
        return formatter.format(calendar.getTime());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, so edits made while away appear.
        getOutputList();
    }

    private void showOutputDetailDialog(int position) {

        // A title-less dialog with a transparent window, so the layout's own background shows; the
        // back key cancels it.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_output_details);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        Spinner spnType = dialog.findViewById(R.id.spinnerOutput);
        EditText edtBodyType0 = dialog.findViewById(R.id.edtBodyType0);
        EditText edtBodyType1 = dialog.findViewById(R.id.edtBodyType1);
        LinearLayout btnAddOutput = dialog.findViewById(R.id.btnAddOutput);


        // Reloading the types keeps spinner positions and typeList indexes in step.
        typeList = databaseHelper.getAllType();
        List<String> list = new ArrayList<String>();
        for (Type type : typeList) {
            list.add(type.getBody());
        }


        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, list);
        spnType.setAdapter(adapter);

        //fetch output type and body type
        int outputId = outputList.get(position).getId();
        // Reads the output by id from the database rather than using the row held in outputList.
        Output output = databaseHelper.getOutput(outputId);
        String typeBody = output.getBodyType();


        // Preselects the first type whose body text equals the saved body type; with no match the
        // spinner stays at position 0.
        for (Type type : typeList) {
            if (type.getBody().equals(typeBody)) {
                spnType.setSelection(typeList.indexOf(type));
                break;
            }
        }

        String state0 = output.getBodyState0Output();
        String state1 = output.getBodyState1Output();


        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also runs for the preselected item once the spinner lays out, which fills
                // the edit texts when the dialog opens.
                positionSelectedType = position;

                parent.getItemAtPosition(position).toString();
                spnType.setSelection(position);

                // Keep the saved state texts when they were customized for this type
                if (typeList.get(position).getBody().equals(typeBody) && (!typeList.get(position).getBodyState0().equals(state0) || !typeList.get(position).getBodyState1().equals(state1))) {
                    // Example: the selected type is the saved one, its state0 text was edited and
                    // its state1 text matches the default; the condition holds, so both saved
                    // texts are shown. Choosing any other type shows that type's defaults.
                    edtBodyType0.setText(state0);
                    edtBodyType1.setText(state1);
                } else {
                    edtBodyType0.setText(typeList.get(position).getBodyState0());
                    edtBodyType1.setText(typeList.get(position).getBodyState1());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnAddOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the last selected spinner position, not the position the dialog opened at.
                String type = typeList.get(positionSelectedType).getBody();
                String number = typeList.get(positionSelectedType).getNumber();
                String bodyType0 = edtBodyType0.getText().toString();
                String bodyType1 = edtBodyType1.getText().toString();


                //                        add update query
                databaseHelper.updateOutput(outputId, type, number, bodyType0, bodyType1, "1");
                // Reloading builds a new adapter so the list shows the saved type; this save
                // passes "1" as the last argument, where the default methods pass an empty string.
                getOutputList();

                dialog.cancel();
            }
        });


        dialog.show();

    }

    @Override
    public void onClick(View view, int position) {
        // position indexes outputList, which is the list the adapter was built on.
        showOutputDetailDialog(position);

    }

    /**
     * Required by ItemClickListener; a delete does nothing on this screen.
     */
    @Override
    public void onDelete(int position, String address) {

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onDeviceResponseListener() {

    }
}
