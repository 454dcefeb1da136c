/*
 * Shows the SMS history of one device, chosen by the number, id and name passed in the launching
 * intent, and starts with the messages from today. A filter dialog collects a date range from a
 * Persian range picker and a set of type labels from its check boxes, then reloads the list
 * through DatabaseHelper. The range picked in the dialog is kept in two fields until the apply
 * button reads them and resets them to null. A bottom sheet shows the device's power, battery, id,
 * group and kind. The output button copies whatever list is shown at that moment into a separate
 * export table.
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sardari.daterangepicker.customviews.DateRangeCalendarView;
import com.sardari.daterangepicker.dialog.DatePickerDialog;
import com.sardari.daterangepicker.utils.PersianCalendar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.SmsAdapter;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.Sms;
import ir.lanratra.lanratra.util.ChangeDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceHistoryActivity extends AppCompatActivity {


    /**
     * Every query in this activity goes through this helper, created when the activity object is
     * built with the activity itself as the context.
     */
    private DatabaseHelper databaseHelper = new DatabaseHelper(this);
    private RecyclerView recyclerView;
    private TextView textToolbarTitle;
    private CardView cvOpenInfo;
    /**
     * deviceNumber is the key for the SMS, input and general lookups; both values come from intent
     * extras and may be null if an extra is missing.
     */
    private String deviceNumber, deviceName;
    private TextView tvIdDevice, tvNumberDevice, textTitle, tvEmpty;
    private CardView imgFilter, imgOutput;
    /**
     * The filter range in the database's "yyyy-MM-dd HH:mm:ss" form, written by the date picker
     * callback and read and then reset to null by the apply button, so null means no range was
     * picked since the last apply.
     */
    private String strStartDate, strEndDate;
    private LinearLayout lnEmpty;
    private static String[] columns = {"شماره دستگاه", "نوع پیام", "تاریخ پیام", "زمان پیام", "متن پیام"};

    /**
     * Read from the "id" extra with 0 as the default; only the bottom sheet uses it, to look up
     * the Device row.
     */
    private int deviceId;

    /**
     * The device's input rows, loaded once in onCreate; in the filter dialog the position j of a
     * row becomes the label "ورودی" followed by j + 1, for positions 0 to 4.
     */
    List<Input> inputList;

    private SmsAdapter adapter;
    /**
     * The list currently on screen; each load replaces it, and the output button exports exactly
     * this list.
     */
    private List<Sms> smsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_history);

        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        imgFilter = findViewById(R.id.imgFilter);
        tvIdDevice = findViewById(R.id.tvIdDevice);
        tvNumberDevice = findViewById(R.id.tvNumberDevice);
        imgOutput = findViewById(R.id.imgOutput);
        lnEmpty = findViewById(R.id.lnEmpty);
        tvEmpty = findViewById(R.id.tvEmpty);
        cvOpenInfo = findViewById(R.id.cvOpenInfo);
        textTitle = findViewById(R.id.textTitle);


        Intent intent = getIntent();
        deviceNumber = intent.getStringExtra("number");
        deviceId = intent.getIntExtra("id", 0);
        deviceName = intent.getStringExtra("name");

        inputList = databaseHelper.getFilterInput(deviceNumber);

        textTitle.setText("دستگاه " + deviceName);

        // The first list shown covers only today's messages, with no type filter.
        showFilterSmsTodayList();


        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        cvOpenInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDialog();
            }
        });

        // The header takes the device id from the first General row stored for this number.
        List<General> generalList = databaseHelper.getFilterGeneral(deviceNumber);
        General general = generalList.get(0);
        tvIdDevice.setText("دستگاه شماره " + general.getStateIdDevice() + ":");
        tvNumberDevice.setText(deviceNumber);


        //----------- start output
        imgOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing before inserting makes the export table mirror the visible list, so
                // pressing output twice does not duplicate rows.
                databaseHelper.deleteSmsExcel();

                if (smsList.size() != 0) {
                    for (int i = 0; i < smsList.size(); i++) {

                        databaseHelper.insertNewSmsExcel(smsList.get(i));


                    }
                }

            }
        });
        //----------- end output
    }

    private void showBottomSheetDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DeviceHistoryActivity.this, R.style.BottomSheetDialogTheme);
        // Inflated with the application context; the content becomes the bottom sheet's only view.
        final View bottomSheet = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_history, (LinearLayout) findViewById(R.id.lnBottomSheet));

        bottomSheetDialog.setContentView(bottomSheet);

        TextView txvName = bottomSheet.findViewById(R.id.txvName);
        TextView txtDeviceNumber = bottomSheet.findViewById(R.id.txtDeviceNumber);
        TextView txtBatteryDevice = bottomSheet.findViewById(R.id.txtBatteryDevice);
        ImageView imgBatteryDevice = bottomSheet.findViewById(R.id.imgBatteryDevice);
        ImageView imgPower = bottomSheet.findViewById(R.id.imgPower);
        TextView txtPower = bottomSheet.findViewById(R.id.txtPower);
        TextView txtIdDevice = bottomSheet.findViewById(R.id.txtIdDevice);
        TextView tvGroupName = bottomSheet.findViewById(R.id.tvGroupName);
        TextView tvTypeName = bottomSheet.findViewById(R.id.tvTypeName);


        txvName.setText(deviceName);
        txtDeviceNumber.setText(deviceNumber);

        List<General> generalList = databaseHelper.getFilterGeneral(deviceNumber);
        General general = generalList.get(0);

        // Only "1" and "0" change the power row; any other value leaves the text and icon from the
        // layout.
        if (general.getStatePower().equals("1")) {
            txtPower.setText("برق وصل شد");
            imgPower.setImageResource(R.drawable.power_on);
        } else if (general.getStatePower().equals("0")) {
            txtPower.setText("برق قطع شد");
            imgPower.setImageResource(R.drawable.power_off);
        }


        // An empty battery value keeps the layout defaults, so the battery icon is set only when
        // there is a reading.
        if (!general.getStateBattery().equals("")) {
            txtBatteryDevice.setText(general.getStateBattery());
            imgBatteryDevice.setImageResource(R.drawable.ic_battery);
        }

        if (!general.getStateIdDevice().equals("")) {
            txtIdDevice.setText(general.getStateIdDevice());
        }

        // Group and kind names are resolved in two steps: the Device row gives their ids, and each
        // id is fetched from its own table.
        Device device = databaseHelper.getDevice(deviceId);
        tvGroupName.setText("گروه " + databaseHelper.fetchDeviceGroup(device.getDeviceGroup()).getDeviceGroupName());
        tvTypeName.setText("دستگاه " + databaseHelper.fetchDeviceKind(device.getKindDeviceId()).getDeviceKindName());

        bottomSheetDialog.show();
    }

    /**
     * Loads every stored message of the device with no date or type filter and does not touch the
     * empty-state view.
     */
    private void showDeviceSmsList() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceHistoryActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        smsList = databaseHelper.getFilterSms(deviceNumber);
        adapter = new SmsAdapter(DeviceHistoryActivity.this, smsList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    public void showFilterDialog() {

        final Dialog dialog = new Dialog(DeviceHistoryActivity.this);
        // The window feature has to be requested before setContentView, or the platform rejects
        // the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_filter);

        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);


        LinearLayout llMyLinear = dialog.findViewById(R.id.ln_types);

        final ArrayList<CheckBox> types = new ArrayList<>();

        // Only direct CheckBox children of ln_types are collected, in layout order; positions 0,
        // 1, 2 and 9 of this list carry extra meaning in the apply handler.
        for (int i = 0; i < llMyLinear.getChildCount(); i++) {
            View v = llMyLinear.getChildAt(i);
            if (v instanceof CheckBox)
                types.add((CheckBox) v);
        }

        final CheckBox chRef = dialog.findViewById(R.id.chPump);
        final CheckBox chDoor = dialog.findViewById(R.id.chDoor);
        final CheckBox chPir = dialog.findViewById(R.id.chPir);


        final TextView tvDate = dialog.findViewById(R.id.tvDate);
        ImageView img_check_filter = dialog.findViewById(R.id.imgCheckFilter);
        LinearLayout line_date_filter = dialog.findViewById(R.id.lineDateFilter);

        line_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(DeviceHistoryActivity.this);
                datePickerDialog.setSelectionMode(DateRangeCalendarView.SelectionMode.Range);
                datePickerDialog.setTextSizeTitle(10.0f);
                datePickerDialog.setTextSizeWeek(12.0f);
                datePickerDialog.setTextSizeDate(14.0f);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setDisableDaysAgo(false);
                // Runs when the user finishes a range; it shows the Persian range in the dialog
                // and stores the converted bounds in the activity fields.
                datePickerDialog.setOnRangeDateSelectedListener(new DatePickerDialog.OnRangeDateSelectedListener() {
                    @Override
                    public void onRangeDateSelected(PersianCalendar startDate, PersianCalendar endDate) {
                        tvDate.setText(startDate.getPersianShortDate() + " تا " + endDate.getPersianShortDate());
                        String strDate = startDate.getPersianShortDateTime();
                        String strDate1 = endDate.getPersianShortDateTime();


                        // The picker's Persian date text must parse as yyyy/MM/dd; the dates
                        // converted are its short dates, since reformatting through the Gregorian
                        // calendar would roll a day such as 1403/02/31 into the next month. If
                        // parsing fails, the stored range stays as it was, possibly null.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        try {
                            java.util.Date date = sdf.parse(strDate);
                            java.util.Date date1 = sdf.parse(strDate1);
                            String strStartDate = startDate.getPersianShortDate();
                            String strEndDate = endDate.getPersianShortDate();
                            strStartDate = ChangeDate.changeFarsiToMiladi(strStartDate);
                            strEndDate = ChangeDate.changeFarsiToMiladi(strEndDate);
                            // Slashes become dashes so the bounds match the dash-separated date
                            // form used by the today query.
                            DeviceHistoryActivity.this.strStartDate = strStartDate.replace("/", "-");
                            DeviceHistoryActivity.this.strEndDate = strEndDate.replace("/", "-");

                            // The start gets midnight and the end the last second of its day, so
                            // both end days are fully included.
                            DeviceHistoryActivity.this.strStartDate = DeviceHistoryActivity.this.strStartDate + " 00:00:00";
                            DeviceHistoryActivity.this.strEndDate = DeviceHistoryActivity.this.strEndDate + " 23:59:59";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
                datePickerDialog.showDialog();
            }
        });

        img_check_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collects the labels passed as the type filter; a label can appear more than once
                // when several boxes add it.
                ArrayList<String> selectedCheck = new ArrayList<>();

                for (int i = 0; i < types.size(); i++) {

                    // With the first box checked and inputList types "01", "02", "22", positions 1
                    // and 2 match, so "ورودی2" and "ورودی3" are added, then the box's own text at
                    // the bottom of the loop.
                    if (i == 0) {
                        if (types.get(0).isChecked()) {
                            for (int j = 0; j < inputList.size(); j++) {

                                if (inputList.get(j).getNumberType().equals("02") || inputList.get(j).getNumberType().equals("22")) {
                                    if (j == 0) {
                                        selectedCheck.add("ورودی1");
                                    } else if (j == 1) {
                                        selectedCheck.add("ورودی2");
                                    } else if (j == 2) {
                                        selectedCheck.add("ورودی3");
                                    } else if (j == 3) {
                                        selectedCheck.add("ورودی4");
                                    }else if (j == 4) {
                                        selectedCheck.add("ورودی5");
                                    }
                                }
                            }
                        }
                    }

                    // The second box selects inputs of type "01" or "11"; input rows past position
                    // 4 add no label.
                    if (i == 1) {
                        if (types.get(1).isChecked()) {
                            for (int j = 0; j < inputList.size(); j++) {

                                if (inputList.get(j).getNumberType().equals("01") || inputList.get(j).getNumberType().equals("11")) {
                                    if (j == 0) {
                                        selectedCheck.add("ورودی1");
                                    } else if (j == 1) {
                                        selectedCheck.add("ورودی2");
                                    } else if (j == 2) {
                                        selectedCheck.add("ورودی3");
                                    } else if (j == 3) {
                                        selectedCheck.add("ورودی4");
                                    }else if (j == 4) {
                                        selectedCheck.add("ورودی5");
                                    }
                                }
                            }
                        }
                    }

                    // The third box selects inputs of type "03" or "33", mapped to labels the same
                    // way.
                    if (i == 2) {
                        if (types.get(2).isChecked()) {
                            for (int j = 0; j < inputList.size(); j++) {

                                if (inputList.get(j).getNumberType().equals("03") || inputList.get(j).getNumberType().equals("33")) {
                                    if (j == 0) {
                                        selectedCheck.add("ورودی1");
                                    } else if (j == 1) {
                                        selectedCheck.add("ورودی2");
                                    } else if (j == 2) {
                                        selectedCheck.add("ورودی3");
                                    } else if (j == 3) {
                                        selectedCheck.add("ورودی4");
                                    }else if (j == 4) {
                                        selectedCheck.add("ورودی5");
                                    }
                                }
                            }
                        }
                    }
                    // The tenth box adds the extra label "اخطار7" besides its own text.
                    if (i == 9) {
                        if (types.get(9).isChecked()) {
                            selectedCheck.add("اخطار7");
                        }
                    }
                    // Each checked box, including positions 0, 1, 2 and 9, also contributes its
                    // visible text as a label.
                    if (types.get(i).isChecked()) {
                        selectedCheck.add(types.get(i).getText().toString());
                    }

                }
                // The range fields are passed as they are, null when no range was picked, and are
                // then cleared so the next dialog starts without a range.
                showFilterSmsList(strStartDate, strEndDate, selectedCheck);
                strStartDate = null;
                strEndDate = null;
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Rebuilds the list from the date range and the type labels, shows or hides the empty-state
     * view, and installs a new adapter over the result.
     */
    private void showFilterSmsList(String strStartDate, String strEndDate, ArrayList<String> types) {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceHistoryActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        smsList = databaseHelper.getFilterDateSms(deviceNumber, strStartDate, strEndDate, types);
        // An empty result shows the empty-state view with a no-message text; any result hides it.
        if (smsList.size() == 0) {
            lnEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("پیامی وجود ندارد");
        } else {
            lnEmpty.setVisibility(View.GONE);
        }

        adapter = new SmsAdapter(DeviceHistoryActivity.this, smsList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Builds today's bounds from the device clock in the Gregorian calendar and loads that day
     * with no type filter.
     */
    private void showFilterSmsTodayList() {


        Date date = Calendar.getInstance().getTime();
        // Formatting with slashes and then replacing them gives "yyyy-MM-dd", so a day becomes
        // "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String strDate = sdf.format(date);

        strDate = strDate.replace("/", "-");

        String strStartDate = strDate + " 00:00:00";
        String strEndDate = strDate + " 23:59:59";


        smsList = databaseHelper.getFilterDateSms(deviceNumber, strStartDate, strEndDate, null);
        if (smsList.size() == 0) {
            lnEmpty.setVisibility(View.VISIBLE);
            // This empty-state text differs from the one in showFilterSmsList, telling the user
            // that no message exists for today.
            tvEmpty.setText("پیامی برای امروز وجود ندارد");
        } else {
            lnEmpty.setVisibility(View.GONE);
        }


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceHistoryActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new adapter is created on each load rather than updating the old one;
        // notifyDataSetChanged then redraws the list.
        adapter = new SmsAdapter(DeviceHistoryActivity.this, smsList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
