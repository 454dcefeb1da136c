/*
 * Lists the alarm-number slots stored for one device, read by its address, and lets the user set
 * or clear each slot by SMS. The intent supplies the device id, the address and the display name.
 * Each button press sends one command through SendSms. Every refresh rebuilds all rows from the
 * database. The static listener lets code outside this screen trigger that refresh after the
 * device answers.
 */
package ir.lanratra.lanratra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.AlarmNumber;
import ir.lanratra.lanratra.util.SendSms;

import java.util.List;

/**
 * The device's ten alarm-number slots. Setting a slot stores the number unconfirmed and sends
 * "#ADD:"; clearing one sends "#DEL:". The board's reply, handled by SMSReceiver, confirms or
 * clears the slot and refreshes this screen through deviceResponseListener.
 */
public class AlarmNumberActivity extends AppCompatActivity {

    /**
     * It is public and static so code without a reference to this instance can call it. Each
     * onCreate replaces it, so it always points at the newest instance of this screen.
     */
    public static DeviceResponseListener deviceResponseListener;
    private DatabaseHelper databaseHelper;
    private LinearLayout lnAlarmNumbers;
    private int id;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_number);
        databaseHelper = new DatabaseHelper(this);
        TextView textToolbarTitle = findViewById(R.id.textToolbarTitle);
        lnAlarmNumbers = findViewById(R.id.lnAlarmNumbers);

        Intent intent = getIntent();
        // The id defaults to 0 when the extra is missing. address is the key for reading the slots
        // and is also handed to SendSms with every message.
        id = intent.getIntExtra("id", 0);
        address = intent.getStringExtra("number");
        textToolbarTitle.setText("شماره های هشدار " + intent.getStringExtra("name"));

        showAlarmNumbers();

        deviceResponseListener = new DeviceResponseListener() {
            @Override
            public void onDeviceResponseListener() {
                showAlarmNumbers();
            }
        };
    }

    /**
     * Drops every row and inflates one per stored slot, so a call always shows the database as it
     * is now. The slot label is the list position plus one, not the stored id.
     */
    private void showAlarmNumbers() {
        lnAlarmNumbers.removeAllViews();
        List<AlarmNumber> alarmList = databaseHelper.getFilterSmsAlarm(address);
        for (int i = 0; i < alarmList.size(); i++) {
            final AlarmNumber alarmNumber = alarmList.get(i);
            View row = getLayoutInflater().inflate(R.layout.item_alarm_number, lnAlarmNumbers, false);
            TextView txtAlarmSlot = row.findViewById(R.id.txtAlarmSlot);
            final EditText edtAlarmNumber = row.findViewById(R.id.edtAlarmNumber);
            TextView txtAlarmState = row.findViewById(R.id.txtAlarmState);
            txtAlarmSlot.setText((i + 1) + "");
            edtAlarmNumber.setText(alarmNumber.getNumber());
            // An empty number reads as an empty slot whatever its state. Otherwise, state "1"
            // means confirmed and any other value means waiting for confirmation.
            if (alarmNumber.getNumber().equals("")) {
                txtAlarmState.setText("خالی");
            } else if (alarmNumber.getState().equals("1")) {
                txtAlarmState.setText("تایید شده");
            } else {
                txtAlarmState.setText("در انتظار تایید");
            }
            row.findViewById(R.id.btnSetAlarmNumber).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = edtAlarmNumber.getText().toString().trim();
                    if (number.equals("")) {
                        Toast.makeText(AlarmNumberActivity.this, "لطفا ابتدا شماره را وارد نمایید", Toast.LENGTH_SHORT).show();
                    } else {
                        // The number is written to the database before the SMS goes out. The
                        // redraw then shows it from the database rather than only from the edit
                        // box.
                        databaseHelper.updateNumberInDevice(address, alarmNumber.getId(), number);
                        sendSms("#ADD:" + number);
                        showAlarmNumbers();
                    }
                }
            });
            row.findViewById(R.id.btnDeleteAlarmNumber).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check uses the number stored for the slot, not the edit box. Typing into
                    // an empty slot and pressing delete therefore only shows the toast. Deleting
                    // changes nothing in the database here.
                    if (alarmNumber.getNumber().equals("")) {
                        Toast.makeText(AlarmNumberActivity.this, "این شماره خالی است", Toast.LENGTH_SHORT).show();
                    } else {
                        sendSms("#DEL:" + alarmNumber.getNumber());
                    }
                }
            });
            lnAlarmNumbers.addView(row);
        }
    }

    private void sendSms(String message) {
        // Each message gets a new SendSms carrying the device id, the address, this activity and
        // the base context.
        new SendSms(message, databaseHelper, id, this, address, getBaseContext()).sendSms();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
