/*
 * Shows a map for one tracked device and sends SMS commands to that device's phone number.
 * onCreate reads the device id, name and number from the intent, binds the views, and loads the
 * alarm state and input list from DatabaseHelper. It then loads the map style asynchronously and
 * adds a marker once the style exists. Each command button writes the shared message field and
 * calls handleMessage, which enforces a pause between commands using a lock time stored per device
 * and then hands the text to sendDirectSMS. A static DeviceResponseListener lets other code make
 * this screen reload its alarm icon and inputs, and the activity lifecycle is forwarded to the
 * MapView.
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
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolLongClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.map.sdk_map.maps.MapView;
import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MapsActivity extends AppCompatActivity {

    /**
     * map is assigned in onMapReady and mapStyle in onStyleLoaded; addSymbolToMap and
     * zoomToSpecificLocation read both, and they are only called from onStyleLoaded, after both
     * are set.
     */
    MapView mapView;
    MapboxMap map;
    Style mapStyle;
    /**
     * samplePoint is never reassigned in this class, so the marker and the camera target are
     * always this fixed coordinate, not a position read from device data.
     */
    private LatLng samplePoint = new LatLng(35.690975, 51.433868);
    int sampleZoom = 17;

    /**
     * message is shared state: every command click handler writes it immediately before calling
     * handleMessage, which sends whatever value it holds at that moment.
     */
    private String message, name, address, lockTime;
    private DatabaseHelper databaseHelper;
    /**
     * id keys the getGeneral and getDevice lookups; it falls back to 0 when the intent carries no
     * "id" extra.
     */
    private int id;
    LinearLayout idCurrentLocation, idDisplayHistory, idSetting, idGetUpdate, idEngineOnRadyab,
            idEngineOffRadyab, idLampOffRadyab, idLampOnRadyab, idGetLastState,idImgAlarmError;
    ImageView imgAlarmError;
    private String sim1Operator = "";
    private String sim2Operator = "";
    /**
     * Replaced on every onCreate, so it always targets the most recently created instance. Its
     * callback updates an ImageView, so it has to be invoked on the main thread.
     */
    public static DeviceResponseListener deviceResponseListener;
    private List<Input> inputList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        databaseHelper = new DatabaseHelper(MapsActivity.this);

        Intent intent = getIntent();
        // The "number" extra becomes address: it is both the SMS destination and the filter key
        // for the input list.
        id = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("number");

        idSetting = findViewById(R.id.idSetting);
        idGetUpdate = findViewById(R.id.idGetUpdate);
        idDisplayHistory = findViewById(R.id.idDisplayHistory);
        idCurrentLocation = findViewById(R.id.idCurrentLocation);
        imgAlarmError = findViewById(R.id.imgAlarmError);
        idImgAlarmError = findViewById(R.id.idImgAlarmError);
        mapView = findViewById(R.id.map_view);
        idGetLastState = findViewById(R.id.idGetLastState);
        idEngineOffRadyab = findViewById(R.id.idEngineOffRadyab);
        idEngineOnRadyab = findViewById(R.id.idEngineOnRadyab);
        idLampOffRadyab = findViewById(R.id.idLampOffRadyab);
        idLampOnRadyab = findViewById(R.id.idLampOnRadyab);
        // The MapView needs onCreate with the saved state before getMapAsync and before the
        // lifecycle calls forwarded further down.
        mapView.onCreate(savedInstanceState);

        // The initial load uses the same two methods that deviceResponseListener calls later, so
        // the icon and the list are built the same way on both paths.
        getStateAlarmError();
        fetchInput();

        // The style loads asynchronously from the map.ir style URL; the marker image is registered
        // on that Style, so the marker and the zoom can only run inside onStyleLoaded.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                map = mapboxMap;
                map.setStyle(new Style.Builder().fromUri("https://map.ir/vector/styles/main/main_mobile_style.json"),
                        new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(@NonNull Style style) {
                                mapStyle = style;
                                addSymbolToMap();
                                zoomToSpecificLocation();
                            }
                        });
            }
        });

        deviceResponseListener = new DeviceResponseListener() {
            @Override
            public void onDeviceResponseListener() {
                getStateAlarmError();
                fetchInput();
            }
        };

        // Every command button follows the same SIM choice: DEFAULT_SIM "1" selects index 1, while
        // "0" or any other stored value selects index 0. For example, a stored "2" sends through
        // index 0.
        idEngineOffRadyab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#RELAY1OFF";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        idEngineOnRadyab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#RELAY1ON";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        idLampOffRadyab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#RELAY2OFF";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        idLampOnRadyab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#RELAY2ON";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        // The settings and history screens both receive the same three extras this activity was
        // started with.
        idSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapsIntent = new Intent(MapsActivity.this, CarTrackerSettingActivity.class);
                mapsIntent.putExtra("number", address);
                mapsIntent.putExtra("id", id);
                mapsIntent.putExtra("name", name);
                startActivity(mapsIntent);
            }
        });

        idGetUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#APALLINFO";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        idGetLastState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#INFO";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        idCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = "#APPLOC";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });

        idDisplayHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent historyIntent = new Intent(MapsActivity.this, DeviceHistoryActivity.class);
                historyIntent.putExtra("number", address);
                historyIntent.putExtra("id", id);
                historyIntent.putExtra("name", name);
                startActivity(historyIntent);
            }
        });

        idImgAlarmError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                General general = databaseHelper.getGeneral(id);
                // A stored state of "0" sends #ALARMON and "1" sends #ALARMOFF. Any other value
                // leaves message unchanged, so the last command set on this screen is sent again,
                // or null if none was set.
                if (general.getStateAlarmError().equals("0")) message = "#ALARMON";
                else if (general.getStateAlarmError().equals("1")) message = "#ALARMOFF";
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0")) handleMessage(0);
                else if (defaultSim.equals("1")) handleMessage(1);
                else handleMessage(0);
            }
        });
    }

    /**
     * Replaces inputList with the rows whose filter matches this device's number.
     */
    private void fetchInput() {
        inputList = databaseHelper.getFilterInput(address);
    }

    /**
     * Only "0" and "1" change the icon; any other stored state leaves the current image in place.
     */
    private void getStateAlarmError() {
        General general = databaseHelper.getGeneral(id);

        if (general.getStateAlarmError().equals("0"))
            imgAlarmError.setImageResource(R.drawable.ic_burglar_alarm_off);
        else if (general.getStateAlarmError().equals("1"))
            imgAlarmError.setImageResource(R.drawable.ic_burglar_alarm_on);

    }

    /**
     * Animates rather than jumps to samplePoint at zoom 17.
     */
    private void zoomToSpecificLocation() {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(samplePoint, sampleZoom));
    }

    private void addSymbolToMap() {
        // The drawable is registered under the key "sample_image_id", and the SymbolOptions below
        // refer to the image by that key, so the two strings must match.
        mapStyle.addImage(
                "sample_image_id",
                getResources().getDrawable(R.drawable.mapbox_marker_icon_default)
        );

        // A new SymbolManager is created on each call. Its click and long-click listeners only
        // show toasts, whichever symbol is touched.
        SymbolManager symbolManager = new SymbolManager(mapView, map, mapStyle);

        symbolManager.addClickListener(new OnSymbolClickListener() {
            @Override
            public void onAnnotationClick(Symbol symbol) {
                Toast.makeText(MapsActivity.this, "This is CLICK_EVENT", Toast.LENGTH_SHORT).show();
            }
        });

        symbolManager.addLongClickListener(new OnSymbolLongClickListener() {
            @Override
            public void onAnnotationLongClick(Symbol symbol) {
                Toast.makeText(MapsActivity.this, "This is LONG_CLICK_EVENT", Toast.LENGTH_SHORT).show();
            }
        });

        // Overlap is allowed so the icon is not hidden by colliding labels, and viewport alignment
        // keeps it upright when the map rotates.
        symbolManager.setIconAllowOverlap(true);
        symbolManager.setIconRotationAlignment("viewport");

        SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(samplePoint)
                .withIconImage("sample_image_id")
                .withIconSize(1.0f);

        Symbol symbol = symbolManager.create(symbolOptions);
    }

    /**
     * Each lifecycle callback forwards to the MapView right after the superclass call, so the map
     * starts, pauses, stops and is destroyed together with the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reads the device's stored lock time, parses it and the current time with the same pattern,
     * and compares them in whole seconds. For example, a lock at 10:00:00 and a click at 10:00:25
     * give 25 and show the locked toast, while 10:00:31 gives 31 and continues. Sending also
     * requires SIM_SETTING to be "1".
     */
    private void handleMessage(int simCode) {
        // The current time is formatted and then parsed again with the same pattern, so both sides
        // drop milliseconds and are compared at one-second precision.
        String currentDateTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        lockTime = databaseHelper.getDevice(id).getLockTime();
        Date lockDate = null, currentDate = null;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            lockDate = format.parse(lockTime);
            currentDate = format.parse(currentDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both parses must succeed. The lock time is therefore expected in this "dd/MM/yyyy
        // HH:mm:ss" form, which is the form updateDeviceLockTime writes below.
        long difference = currentDate.getTime() - lockDate.getTime();
        long diffSeconds = difference / 1000;
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentDateTime);
        // A new command is only sent 30 seconds after the previous one
        if (diffSeconds >= 30) {
            // The new lock time is taken at send time and uses the same pattern that the next call
            // will parse.
            String getCurrentDate = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (simSetting.equals("1")) {
                // On a failed send the method returns before updating the lock time, so a failure
                // does not block the next attempt for 30 seconds.
                if (!sendDirectSMS(simCode, address, message)) {
                    Toast.makeText(MapsActivity.this, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                databaseHelper.updateDeviceLockTime(id, getCurrentDate);
                Toast.makeText(MapsActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(MapsActivity.this, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
        } else Toast.makeText(MapsActivity.this, "دستگاه قفل است", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true once sendTextMessage has been called without throwing. It does not wait for the
     * sent report; delivery results only appear later as toasts from the receiver below.
     */
    private boolean sendDirectSMS(int simCode, String phoneNo, String msg) {
        PendingIntent sentPI, deliveredPI;

        // Both PendingIntents use request code 0 and a fixed action, so repeated calls get
        // matching broadcasts. FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // releases.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        // Fresh receivers are registered on every send; each unregisters itself after its report.
        BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                // The sent report's result code is read but not acted on; only delivery produces
                // user feedback.
                getResultCode();
            }
        };

        BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                unregisterReceiver(this);
                // Only RESULT_OK and RESULT_CANCELED produce a toast; any other result code is
                // ignored silently.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "sms delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "sms not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Both receivers are registered before the send, so the reports cannot arrive before
        // anything is listening.
        registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));

        registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));

        try {
            // From API 23 a specific subscription is chosen through SubscriptionManager; older
            // devices fall back to the default SmsManager with no service-centre address.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                int getActiveSubscriptionInfoCount = subscriptionManager.getActiveSubscriptionInfoCount();
                // With no active subscription nothing is sent, and handleMessage says so.
                if (getActiveSubscriptionInfoCount >= 1) {
                    // Shows the number of active subscriptions as a toast.
                    Toast.makeText(this, subInfoList.size() + "", Toast.LENGTH_SHORT).show();

                    List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                    // simCode indexes the active subscription list directly; with one SIM, that
                    // SIM is used.
                    if (simCode == 0) {
                        sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                        // The SIM1_OPERATOR preference is passed as sendTextMessage's
                        // service-centre address argument. For example, with one SIM active,
                        // simCode 0 picks index min(0, 0) = 0.
                        SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(simCode, simInfoList.size() - 1)).getSubscriptionId()).sendTextMessage(phoneNo, sim1Operator, msg, sentPI, deliveredPI);
                    } else if (simCode == 1) {
                        sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                        // handleMessage only passes 0 or 1. Any other value would match neither
                        // branch, send nothing, and still return true.
                        SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(simCode, simInfoList.size() - 1)).getSubscriptionId()).sendTextMessage(phoneNo, sim2Operator, msg, sentPI, deliveredPI);
                    }
                } else {
                    return false;
                }
            } else {
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(phoneNo, null, msg, sentPI, deliveredPI);
                Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception error) {
            // Any failure while sending, including a missing SMS permission, is reported as not
            // sent.
            return false;
        }
        return true;
    }

    /**
     * Formats the instant using the device's default time zone and locale. For example, with the
     * pattern "HH:mm:ss" and the value 3,723,000 ms in a UTC zone, the result is "01:02:03".
     */
    public static String getDate(long milliseconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }
}
