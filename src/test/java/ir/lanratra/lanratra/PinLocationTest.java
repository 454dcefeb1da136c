/*
 * Tests that a map point picked in PinLocationActivity ends up stored with a new device and is
 * shown again on the map opened from home. The first test goes from the add-device dialog on
 * MainActivity, through the intent its location row starts, to the pin activity, where it taps the
 * map and confirms. It then hands the pin activity's result back to main with receiveResult and
 * registers on the same dialog, so the point travels as an activity result. Finally it reads the
 * stored LocationModel by the normalised number. The second test stores one picked point and one
 * SMS-reported position, then checks the symbols and camera in the pin activity started from
 * HomeActivity.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import org.junit.Test;

import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.MainActivity;
import ir.lanratra.lanratra.activity.PinLocationActivity;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.LocationModel;

import java.util.List;

import ir.map.sdk_map.maps.MapView;

public class PinLocationTest extends AppTestCase {

    @Test
    public void aPickedPointIsStoredWithTheNewDevice() {
        setUpUser();
        MainActivity main = start(MainActivity.class);
        Dialog dialog = fillDeviceDialog(main, "Pump house", "09121234567");
        click(dialog.findViewById(R.id.lnGetLocation));
        // The intent main started when the location row was clicked; its extra marks the pick as
        // coming from the add-device dialog.
        Intent pick = startedBy(main);
        assertTrue(pick.getBooleanExtra("fromInsertDevice", false));
        PinLocationActivity pin = start(PinLocationActivity.class, pick);
        click(pin.findViewById(R.id.btnConfirmLocation));
        // Confirming before any tap is refused: a toast is shown, the activity stays open and no
        // result is set.
        assertEquals("ابتدا نقطه ای روی نقشه انتخاب کنید", toast());
        assertFalse(pin.isFinishing());
        assertNull(shadowOf(pin).getResultIntent());
        // A tap a quarter across and three quarters down; the returned point is what the app
        // should later store.
        LatLng point = tap(pin, 0.25f, 0.75f);
        ((EditText) pin.findViewById(R.id.edtPlaceName)).setText("چاه شمالی");
        click(pin.findViewById(R.id.btnConfirmLocation));
        assertTrue(pin.isFinishing());
        // Robolectric does not pass results between activities by itself, so the pin activity's
        // code and intent are delivered to main for the pick intent.
        shadowOf(main).receiveResult(pick, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // Register is clicked only after the result has arrived, so the dialog already holds the
        // point.
        click(dialog.findViewById(R.id.btnRegister));
        // The number typed as 09121234567 is looked up as +989121234567: the leading 0 is replaced
        // by +98.
        assertLocation("+989121234567", point, "چاه شمالی");
        click(fillDeviceDialog(main, "Garden", "09120000001").findViewById(R.id.btnRegister));
        // A device registered without a picked point gets no stored location.
        assertNull(DatabaseHelper.getInstance(app).getLocationDevice("+989120000001"));

        // With no place name typed, the stored name is expected to be the device name.
        LatLng second = addDeviceWithPoint("Well", "09127654321", 0.6f, 0.3f);
        assertLocation("+989127654321", second, "Well");
    }

    @Test
    public void homeShowsEveryStoredLocationWithTheNewestInView() {
        setUpUser();
        LatLng picked = addDeviceWithPoint("Pump house", "09121234567", 0.25f, 0.75f);
        // A second position, latitude 35.7 and longitude 51.4, is reported by SMS for the same
        // number.
        receiveSms("+989121234567", "{\"LA\":\"35.7\",\"LO\":\"51.4\",\"BA\":\"80\"}");

        HomeActivity home = start(HomeActivity.class);
        click(home.findViewById(R.id.cvLocationDeviceHome));
        PinLocationActivity pin = start(PinLocationActivity.class, startedBy(home));
        // Opened from home, the pick panel is hidden, so no point can be picked there.
        assertEquals(View.GONE, pin.findViewById(R.id.lnPickLocation).getVisibility());
        MapboxMap map = ((MapView) pin.findViewById(R.id.mapViewPin)).getMap();
        List<Symbol> symbols = map.getSymbols();
        // The SMS position is expected first and the picked point second.
        assertEquals(2, symbols.size());
        assertEquals(35.7, symbols.get(0).getLatLng().getLatitude(), 1e-9);
        assertEquals(51.4, symbols.get(0).getLatLng().getLongitude(), 1e-9);
        assertEquals(picked.getLatitude(), symbols.get(1).getLatLng().getLatitude(), 1e-9);
        assertEquals(picked.getLongitude(), symbols.get(1).getLatLng().getLongitude(), 1e-9);
        // The SMS symbol has an empty label, while the picked point carries the device's name.
        assertEquals("", symbols.get(0).getTextField());
        assertEquals("Pump house", symbols.get(1).getTextField());
        // The camera is centred on the first symbol, which is the SMS-reported position.
        assertEquals(35.7, map.getCameraTarget().getLatitude(), 1e-9);
        assertEquals(51.4, map.getCameraTarget().getLongitude(), 1e-9);
    }

    /** Adds an industrial device through the device list, picking the map point at the given view fractions. */
    private LatLng addDeviceWithPoint(String name, String number, float x, float y) {
        MainActivity main = start(MainActivity.class);
        Dialog dialog = fillDeviceDialog(main, name, number);
        click(dialog.findViewById(R.id.lnGetLocation));
        Intent pick = startedBy(main);
        PinLocationActivity pin = start(PinLocationActivity.class, pick);
        LatLng point = tap(pin, x, y);
        click(pin.findViewById(R.id.btnConfirmLocation));
        // RESULT_OK is passed directly here rather than read back from the pin activity.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        click(dialog.findViewById(R.id.btnRegister));
        return point;
    }

    private static Dialog fillDeviceDialog(MainActivity main, String name, String number) {
        click(main.findViewById(R.id.imgToolbarAdd));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edtDeviceName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edtDeviceNumber)).setText(number);
        ((Spinner) dialog.findViewById(R.id.spinnerKind)).setSelection(0);
        return dialog;
    }

    /** A finger tap on the map at fractions of its size; returns the map point under it. */
    private static LatLng tap(PinLocationActivity pin, float fx, float fy) {
        MapView mapView = pin.findViewById(R.id.mapViewPin);
        int w = mapView.getWidth(), h = mapView.getHeight();
        // Without a laid-out view both sizes are 0, every fraction lands on pixel 0, and the test
        // would not exercise a real point.
        assertTrue(w > 0 && h > 0);
        // For example, 0.25 of a 480-pixel-wide view gives x = 120.
        float x = fx * w, y = fy * h;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same position, with no move events
        // between them.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The stub map's inverse: at zoom 1 with target (0,0), p = 256·2/360 ≈ 1.422 px per
        // degree, so x = w/2 + 142.2 maps to longitude 100.
        return mapView.getMap().fromScreen(x, y, w, h);
    }

    private void assertLocation(String number, LatLng point, String name) {
        LocationModel location = DatabaseHelper.getInstance(app).getLocationDevice(number);
        // Compared within 1e-9 because both sides are floating-point results of the same
        // screen-to-map conversion.
        assertEquals(point.getLatitude(), location.getLatitude(), 1e-9);
        assertEquals(point.getLongitude(), location.getLongitude(), 1e-9);
        assertEquals(name, location.getName());
    }
}
