/*
 * Lists the stored scenarios and lets the user add, enable, disable or delete them. Scenarios live
 * in AlarmDatabaseHelper. Devices and outputs come from DatabaseHelper, and each scenario stores a
 * device number and an output id. Every save or toggle calls AlarmReceiver to book or cancel the
 * alarm and then writes the scenario back. Every change ends with showScenarios rebuilding the
 * list.
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.data.AlarmDatabaseHelper;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Alarm;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.service.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Scheduled pump commands. Each scenario switches one pump output of a device on or off at its
 * time on its days; AlarmReceiver sends the command and books the next time.
 */
public class ScenarioActivity extends AppCompatActivity {

    /**
     * Index i names day i of an Alarm. Display and the add dialog's checkboxes both rely on this
     * order, starting at Monday, so reordering it would shift every scenario's days.
     */
    private static final String[] DAY_NAMES = {"دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};
    /**
     * Obtained through getInstance rather than constructed, unlike DatabaseHelper.
     */
    private AlarmDatabaseHelper alarmDatabaseHelper;
    private DatabaseHelper databaseHelper;
    private LinearLayout lnScenarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenario);
        alarmDatabaseHelper = AlarmDatabaseHelper.getInstance(this);
        databaseHelper = new DatabaseHelper(this);
        TextView textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("سناریو ها");
        lnScenarios = findViewById(R.id.lnScenarios);
        findViewById(R.id.imgToolbarAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddScenarioDialog();
            }
        });
        showScenarios();
    }

    /**
     * Removes all rows and inflates one per stored scenario. Each row closes over its own Alarm
     * object, which the switch and delete button change.
     */
    private void showScenarios() {
        lnScenarios.removeAllViews();
        for (final Alarm alarm : alarmDatabaseHelper.getAlarms()) {
            View row = getLayoutInflater().inflate(R.layout.item_scenario, lnScenarios, false);
            TextView txtScenarioLabel = row.findViewById(R.id.txtScenarioLabel);
            TextView txtScenarioDetail = row.findViewById(R.id.txtScenarioDetail);
            CompoundButton swScenarioEnabled = row.findViewById(R.id.swScenarioEnabled);
            StringBuilder days = new StringBuilder();
            for (int day = 0; day < 7; day++) {
                if (alarm.getDays().get(day)) {
                    days.append(DAY_NAMES[day]).append(" ");
                }
            }
            // The output is named by its place on the device, as in the add dialog; the id is stored.
            int outputNumber = 0;
            // If no output of the device has the stored id, outputNumber stays 0. Example: output
            // ids [5, 8, 9] with stored "8" gives 2, the same number the add dialog showed for it.
            List<Output> outputs = databaseHelper.getFilterOutput(alarm.getDevice());
            for (int i = 0; i < outputs.size(); i++) {
                if (String.valueOf(outputs.get(i).getId()).equals(alarm.getOutput())) {
                    outputNumber = i + 1;
                }
            }
            txtScenarioLabel.setText(alarm.getLabel());
            // Only the hour and minute of the stored time are shown, followed by the names of the
            // chosen days.
            txtScenarioDetail.setText(new SimpleDateFormat("HH:mm").format(alarm.getTime()) + " " + days
                    + "\n" + alarm.getDevice() + " خروجی " + outputNumber + " "
                    + (alarm.getOutputState().equals("1") ? "روشن" : "خاموش"));
            // The checked state is set before the listener is attached, so filling in the row does
            // not rebook or rewrite the scenario.
            swScenarioEnabled.setChecked(alarm.isEnabled());
            swScenarioEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alarm.setIsEnabled(isChecked);
                    // The next time is counted from today, however long ago the scenario was saved.
                    Calendar stored = Calendar.getInstance();
                    stored.setTimeInMillis(alarm.getTime());
                    // Only the hour and minute survive; the date becomes today's.
                    alarm.setTime(todayAt(stored.get(Calendar.HOUR_OF_DAY), stored.get(Calendar.MINUTE)));
                    // Books the next time, or cancels the booking when the scenario is disabled.
                    AlarmReceiver.setReminderAlarm(ScenarioActivity.this, alarm);
                    // Written after booking, so the database holds the alarm as it stands once
                    // setReminderAlarm has run.
                    alarmDatabaseHelper.updateAlarm(alarm);
                }
            });
            row.findViewById(R.id.btnDeleteScenario).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The booking is cancelled before the row is deleted, while the alarm's fields
                    // are still at hand.
                    AlarmReceiver.cancelReminderAlarm(ScenarioActivity.this, alarm);
                    alarmDatabaseHelper.deleteAlarm(alarm);
                    showScenarios();
                }
            });
            lnScenarios.addView(row);
        }
    }

    /**
     * Builds the add dialog. Its spinners map positions to entries of the devices and pumpOutputs
     * lists.
     */
    private void showAddScenarioDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_scenario);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        final EditText edtScenarioLabel = dialog.findViewById(R.id.edtScenarioLabel);
        final Spinner spinnerScenarioDevice = dialog.findViewById(R.id.spinnerScenarioDevice);
        final Spinner spinnerScenarioOutput = dialog.findViewById(R.id.spinnerScenarioOutput);
        final RadioButton rbScenarioOn = dialog.findViewById(R.id.rbScenarioOn);
        final TimePicker timePickerScenario = dialog.findViewById(R.id.timePickerScenario);
        LinearLayout lnScenarioDays = dialog.findViewById(R.id.lnScenarioDays);
        timePickerScenario.setIs24HourView(true);

        // Checkbox k is added in DAY_NAMES order, so its index is the day index passed to setDay
        // on save.
        final List<CheckBox> dayChecks = new ArrayList<>();
        for (String dayName : DAY_NAMES) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(dayName);
            lnScenarioDays.addView(checkBox);
            dayChecks.add(checkBox);
        }

        final List<Device> devices = databaseHelper.getAllDevice();
        // Parallel to the output spinner's entries: spinner position k picks pumpOutputs.get(k).
        // It is cleared and refilled on every device selection.
        final List<Output> pumpOutputs = new ArrayList<>();
        List<String> deviceNames = new ArrayList<>();
        for (Device device : devices) {
            deviceNames.add(device.getName());
        }
        // Spinner position i is devices.get(i), since both lists are filled in the same order.
        spinnerScenarioDevice.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, deviceNames));
        spinnerScenarioDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only pump outputs have a command that AlarmReceiver can send.
                pumpOutputs.clear();
                List<String> outputNames = new ArrayList<>();
                List<Output> outputs = databaseHelper.getFilterOutput(devices.get(position).getNumber());
                for (int i = 0; i < outputs.size(); i++) {
                    String numberType = outputs.get(i).getNumberType();
                    // The label counts among all outputs of the device, not just the kept ones.
                    // Outputs with types "01", "02" and "22" yield the labels "خروجی 2" and "خروجی
                    // 3".
                    if (numberType.equals("02") || numberType.equals("22")) {
                        pumpOutputs.add(outputs.get(i));
                        outputNames.add("خروجی " + (i + 1) + " " + outputs.get(i).getBodyType());
                    }
                }
                spinnerScenarioOutput.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, outputNames));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.findViewById(R.id.btnSaveScenario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = edtScenarioLabel.getText().toString().trim();
                Alarm alarm = new Alarm();
                // Becomes true if any checkbox is ticked. Saving needs at least one day.
                boolean anyDay = false;
                for (int day = 0; day < 7; day++) {
                    alarm.setDay(day, dayChecks.get(day).isChecked());
                    anyDay |= dayChecks.get(day).isChecked();
                }
                // This is -1 when the output spinner is empty, for instance when there are no
                // devices or the chosen device has no matching output.
                int outputPosition = spinnerScenarioOutput.getSelectedItemPosition();
                if (label.equals("") || !anyDay) {
                    Toast.makeText(ScenarioActivity.this, "عنوان و روزهای سناریو را وارد کنید", Toast.LENGTH_SHORT).show();
                } else if (outputPosition < 0 || outputPosition >= pumpOutputs.size()) {
                    Toast.makeText(ScenarioActivity.this, "این دستگاه خروجی پمپ ندارد", Toast.LENGTH_SHORT).show();
                } else {
                    // The time is today at the picked hour and minute, even if that moment has
                    // already passed.
                    alarm.setTime(todayAt(timePickerScenario.getHour(), timePickerScenario.getMinute()));
                    alarm.setLabel(label);
                    alarm.setDevice(devices.get(spinnerScenarioDevice.getSelectedItemPosition()).getNumber());
                    alarm.setOutput(String.valueOf(pumpOutputs.get(outputPosition).getId()));
                    // "1" means switch on and "0" means switch off. The row display reads the same
                    // values.
                    alarm.setOutputState(rbScenarioOn.isChecked() ? "1" : "0");
                    // The id from addAlarm is set before booking, so setReminderAlarm and the
                    // following updateAlarm both work with the stored row's id.
                    alarm.setId(alarmDatabaseHelper.addAlarm(alarm));
                    AlarmReceiver.setReminderAlarm(ScenarioActivity.this, alarm);
                    alarmDatabaseHelper.updateAlarm(alarm);
                    dialog.dismiss();
                    showScenarios();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns today's date in local time at the given hour and minute, with seconds and
     * milliseconds zeroed. For example, (7, 30) gives today at 07:30:00.000.
     */
    private static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
