/*
 * Home screen that loads every stored device into a horizontal list, shows the power, battery and
 * id state of one chosen device, and routes its cards to the other screens. onCreate wires the
 * views, the list and the click handlers. It fills the chosen-device panel when the
 * DEVICE_FINAL_STATUS preference is "1", seeds the default group and device kinds on first run,
 * starts SMSService and shows a one-time tap-target prompt. onResume repeats the list load and the
 * panel fill, so changes made on other screens show when the user returns. State lives in
 * DatabaseHelper and in string flags kept through Preference, each compared to "1".
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.UsefulDeviceAdapter;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.main.AppController;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.DeviceGroup;
import ir.lanratra.lanratra.model.DeviceKind;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.service.SMSService;
import ir.lanratra.lanratra.util.API;

import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class HomeActivity extends AppCompatActivity {

    private RecyclerView recyclerViewUsefulDevice;
    private UsefulDeviceAdapter adapter;
    private List<Device> deviceList = new ArrayList<>();
    private FloatingActionButton floatingActionButton;
    private BottomAppBar bottomAppBar;
    private CardView cvListDevice, cvDeviceGroup, cvDeviceScenario, cvLocationDevice, cvUserLevel;
    private ImageView imgProfile, imgDeviceFinalPower, imgDeviceFinalBattery;
    private TextView txtDeviceFinalName, txtDeviceFinalBattery, txtDeviceFinalNumber,
            txtDeviceFinalPower, txtDeviceFinalId;
    private DatabaseHelper databaseHelper;

    /**
     * Phone number of the device shown in the panel, read from DEVICE_FINAL_NUMBER and used as the
     * key for both the Device and the General lookups.
     */
    private String deviceFinalNumber;

    private RelativeLayout relativeLayout;

    NotificationChannel mChannel;
    /**
     * Set in initNot, which onCreate runs; showNotification dereferences it, so it can only be
     * called after initNot.
     */
    NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Forces the light theme as the app-wide default, whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        databaseHelper = new DatabaseHelper(this);

        // initView must run first, because initRecyclerView, getUsefulDeviceList, initItemsClick
        // and fetchInfoDeviceFinal all use the views it looks up.
        initView();

        initRecyclerView();

        getUsefulDeviceList();

        initItemsClick();

        // The panel for the chosen device is filled only when DEVICE_FINAL_STATUS is "1";
        // otherwise it keeps whatever the layout shows.
        if (Preference.getStringValue("DEVICE_FINAL_STATUS").equals("1")) {
            deviceFinalNumber = Preference.getStringValue("DEVICE_FINAL_NUMBER");
            fetchInfoDeviceFinal();
        }

        // Seeds one default device group on the first launch; the GROUP flag is written before the
        // insert, so later launches skip this block.
        if (!Preference.getStringValue("GROUP").equals("1")){
            Preference.saveStringValue("GROUP", "1");
            DeviceGroup group = new DeviceGroup("پیش فرض");
            databaseHelper.insertGroup(group);
        }
        // The device kinds are seeded once in the same way; MainActivity opens the map for kind
        // id "3".
        if (!Preference.getStringValue("KIND").equals("1")){
            Preference.saveStringValue("KIND", "1");
            databaseHelper.insertKind(new DeviceKind("صنعتی"));
            databaseHelper.insertKind(new DeviceKind("خانگی"));
            databaseHelper.insertKind(new DeviceKind("خودرو"));
        }

        // Incoming SMS are handled only while this service runs.
        startService(new Intent(this, SMSService.class));

        // Only looks up the NotificationManager; no channel is created until showNotification
        // runs.
        initNot();

        // The prompt targets the ll_restaurant view only while the flag is unset, and showPrompt
        // sets it, so the prompt appears once.
        if (!Preference.getStringValue("SHOW_PROMPT_LANRATRA").equals("1")) {
            showPrompt(findViewById(R.id.ll_restaurant));
        }
    }

    public void showPrompt(View view) {
        // All four spans run from 0 to 13, the full length of this 13-character text, so the
        // color, the normal style, the Yekan typeface span and the 0.90 size apply to every
        // character.
        SpannableStringBuilder str = new SpannableStringBuilder("افزودن دستگاه");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorWhite));
        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        str.setSpan(foregroundColorSpan, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(boldSpan, 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new CustomTypefaceSpan(typeface), 0, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new RelativeSizeSpan(0.90f), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new MaterialTapTargetPrompt.Builder(HomeActivity.this)
                .setSecondaryText(str)
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setMaxTextWidth(R.dimen.size_300)
                .setTarget(view)
                .show();
        // The flag is saved right after show() is called, so the prompt counts as seen even if the
        // user dismisses it at once.
        Preference.saveStringValue("SHOW_PROMPT_LANRATRA","1");
    }

    public void initNot() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initItemsClick() {

        cvListDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Until SIM_SETTING is "1" the device list card opens SettingsActivity instead of
                // MainActivity, so the device list is reachable only after that flag is set.
                String simSetting = Preference.getStringValue("SIM_SETTING");
                if (!simSetting.equals("1")) {
                    startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                } else {
                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        cvDeviceGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, DeviceGroupActivity.class);
                startActivity(intent);
            }
        });

        cvDeviceScenario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ScenarioActivity.class);
                startActivity(intent);
            }
        });

        cvLocationDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, PinLocationActivity.class);
                startActivity(intent);
            }
        });

        cvUserLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
            }
        });
    }

    private void showErrorDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation on a configuration change, and posts through
        // AppController rather than through this class's showNotification.
        AppController.showNotification("برای دریافت پیامک باید این سرویس در بک گروند درحال اجرا باشد.");
    }

    public void showNotification(String message) {
        // Channels exist only from API 26 (O); creating a channel with an existing CHANNEL_ID
        // keeps that channel, so repeated calls add no new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(API.CHANNEL_ID, API.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(API.NOTIFICATION_CHANNEL_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, API.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message);

        Intent resultIntent = new Intent(this, ScenarioActivity.class);

        // The back stack is built from any parents declared for ScenarioActivity, so Back from the
        // screen opened by the notification goes to that parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ScenarioActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // The fixed NOTIFICATION_ID replaces the previous notification instead of adding another.
        notificationManager.notify(API.NOTIFICATION_ID, notificationBuilder.build());
    }

    private void initRecyclerView() {
        // Horizontal with reverseLayout true, so the first device sits at the end edge, which is
        // the right side in a left-to-right layout.
        recyclerViewUsefulDevice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        // Tells RecyclerView that adapter changes don't alter its own size, which lets it skip a
        // full relayout.
        recyclerViewUsefulDevice.setHasFixedSize(true);
        recyclerViewUsefulDevice.setItemAnimator(new DefaultItemAnimator());
    }

    private void initView() {
        recyclerViewUsefulDevice = findViewById(R.id.recyclerUsefulDevice);
        floatingActionButton = findViewById(R.id.fab);
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        // The bottom app bar is installed as the action bar, so any options menu appears in it.
        setSupportActionBar(bottomAppBar);

        cvListDevice = findViewById(R.id.cvDevice);
        cvDeviceGroup = findViewById(R.id.cvDeviceGroup);
        cvDeviceScenario = findViewById(R.id.cvDeviceScenario);
        cvLocationDevice = findViewById(R.id.cvLocationDeviceHome);
        imgProfile = findViewById(R.id.imgProfile);

        txtDeviceFinalName = findViewById(R.id.txtDeviceFinalName);
        txtDeviceFinalNumber = findViewById(R.id.txtDeviceFinalNumber);
        txtDeviceFinalBattery = findViewById(R.id.txtDeviceFinalBattery);
        txtDeviceFinalPower = findViewById(R.id.txtDeviceFinalPower);
        txtDeviceFinalId = findViewById(R.id.txtDeviceFinalId);
        imgDeviceFinalBattery = findViewById(R.id.imgDeviceFinalBattery);
        imgDeviceFinalPower = findViewById(R.id.imgDeviceFinalPower);

        cvUserLevel = findViewById(R.id.cvUserLevel);
    }

    private void getUsefulDeviceList() {
        // Replaces both the list and the adapter on each call; onCreate and onResume both call
        // this, so the first start loads the devices twice.
        deviceList = databaseHelper.getAllDevice();
        adapter = new UsefulDeviceAdapter(this, deviceList);
        recyclerViewUsefulDevice.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void fetchInfoDeviceFinal() {
        // Reads the number from preferences again, so a device chosen on another screen shows on
        // the next onResume.
        deviceFinalNumber = Preference.getStringValue("DEVICE_FINAL_NUMBER");
        Device device = databaseHelper.getDeviceFromNumber(deviceFinalNumber);
        // When no device has this number, the panel is left as it was.
        if (device != null) {
            List<General> generalList = databaseHelper.getFilterGeneral(deviceFinalNumber);
            // Only the first General row stored for this number is shown.
            General general = generalList.get(0);
            txtDeviceFinalName.setText(device.getName());
            txtDeviceFinalNumber.setText(deviceFinalNumber);

            // A statePower of "1" shows the on text and icon, "0" shows the off ones, and any
            // other value clears the text and shows the no-state icon.
            if (general.getStatePower().equals("1")) {
                txtDeviceFinalPower.setText("برق وصل شد");
                imgDeviceFinalPower.setImageResource(R.drawable.power_on);
            } else if (general.getStatePower().equals("0")) {
                txtDeviceFinalPower.setText("برق قطع شد");
                imgDeviceFinalPower.setImageResource(R.drawable.power_off);
            } else {
                txtDeviceFinalPower.setText("");
                imgDeviceFinalPower.setImageResource(R.drawable.no_state_power);
            }

            // A non-empty battery value such as "80" becomes "80 درصد" with the battery icon; an
            // empty one clears the text and shows the no-state battery icon.
            if (!general.getStateBattery().equals("")) {
                txtDeviceFinalBattery.setText(general.getStateBattery() + " درصد");
                imgDeviceFinalBattery.setImageResource(R.drawable.ic_battery);
            } else {
                txtDeviceFinalBattery.setText("");
                imgDeviceFinalBattery.setImageResource(R.drawable.ic_no_state_battery);
            }

            if (!general.getStateIdDevice().equals("")) {
                txtDeviceFinalId.setText(general.getStateIdDevice());
            } else {
                txtDeviceFinalId.setText("");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads so that devices added or removed on other screens appear when the user returns.
        getUsefulDeviceList();

        if (Preference.getStringValue("DEVICE_FINAL_STATUS").equals("1")) {
            fetchInfoDeviceFinal();
        }
    }
}
