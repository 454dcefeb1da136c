/*
 * Runs a map screen in one of two modes, chosen once from the "fromInsertDevice" extra. In pick
 * mode, map taps record a point and the confirm button returns it with an optional place name as
 * the activity result. In browse mode, every stored location is drawn as a labelled marker. All
 * map work waits until both the map and its style have loaded. Every lifecycle call is forwarded
 * to the MapView.
 */
package ir.lanratra.lanratra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.map.sdk_map.maps.MapView;
import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.LocationModel;

import java.util.List;

/**
 * Opened from Home, it shows every stored location as a named marker. Opened from the add-device
 * dialog with "fromInsertDevice", the user taps a point and may name the place; confirming returns
 * the point to MainActivity.
 */
public class PinLocationActivity extends AppCompatActivity {

    /**
     * The key under which the marker drawable is added to the style. The symbols refer to the
     * image by this same key, so the two must match.
     */
    private static final String MARKER_IMAGE = "location_marker";
    private MapView mapView;
    private MapboxMap map;
    /**
     * Stays null until the first tap in pick mode. The confirm button refuses to return a result
     * while it is null.
     */
    private LatLng pickedPoint;
    private boolean fromInsertDevice;
    private TextView txtPickedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_location);
        fromInsertDevice = getIntent().getBooleanExtra("fromInsertDevice", false);
        TextView textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText(fromInsertDevice ? "انتخاب موقعیت دستگاه" : "موقعیت دستگاه ها");
        final EditText edtPlaceName = findViewById(R.id.edtPlaceName);
        txtPickedPoint = findViewById(R.id.txtPickedPoint);
        View lnPickLocation = findViewById(R.id.lnPickLocation);
        // The name field and confirm panel appear only in pick mode.
        lnPickLocation.setVisibility(fromInsertDevice ? View.VISIBLE : View.GONE);

        mapView = findViewById(R.id.mapViewPin);
        // MapView needs its own onCreate with the saved state before getMapAsync. The other
        // lifecycle methods below forward their calls the same way.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                map = mapboxMap;
                // The style loads asynchronously. The marker image and either the tap listener or
                // the markers are added only in its callback, because symbols need the image to
                // exist in a loaded style.
                map.setStyle(new Style.Builder().fromUri("https://map.ir/vector/styles/main/main_mobile_style.json"),
                        new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(@NonNull Style style) {
                                style.addImage(MARKER_IMAGE, getResources().getDrawable(R.drawable.mapbox_marker_icon_default));
                                if (fromInsertDevice) {
                                    map.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                                        @Override
                                        public boolean onMapClick(@NonNull LatLng point) {
                                            // Each tap replaces the previous point. No marker is
                                            // drawn; only the coordinates text changes. Returning
                                            // true consumes the click.
                                            pickedPoint = point;
                                            txtPickedPoint.setText(point.getLatitude() + " , " + point.getLongitude());
                                            return true;
                                        }
                                    });
                                } else {
                                    // SymbolManager is built from the loaded style, which is why
                                    // markers are created here and not in onCreate.
                                    showLocations(new SymbolManager(mapView, map, style));
                                }
                            }
                        });
            }
        });

        findViewById(R.id.btnConfirmLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickedPoint == null) {
                    Toast.makeText(PinLocationActivity.this, "ابتدا نقطه ای روی نقشه انتخاب کنید", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                // The name is trimmed and may be empty. Latitude and longitude travel as double
                // extras.
                result.putExtra("deviceName", edtPlaceName.getText().toString().trim());
                result.putExtra("latitude", pickedPoint.getLatitude());
                result.putExtra("longitude", pickedPoint.getLongitude());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * getAllLocation returns the newest first, so the camera goes to the first one.
     */
    private void showLocations(SymbolManager symbolManager) {
        // Each location becomes one symbol, with its name as the text label beside the marker.
        List<LocationModel> locations = new DatabaseHelper(this).getAllLocation();
        for (LocationModel location : locations) {
            symbolManager.create(new SymbolOptions()
                    .withLatLng(new LatLng(location.getLatitude(), location.getLongitude()))
                    .withIconImage(MARKER_IMAGE)
                    .withTextField(location.getName()));
        }
        // An empty list leaves the camera where the style put it. Otherwise the camera moves to
        // the first location at zoom 12.
        if (!locations.isEmpty()) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude()), 12));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the map's started state in step with the activity's.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the map's resumed state in step with the activity's.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the map's paused state in step with the activity's.
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the map's stopped state in step with the activity's.
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources together with the activity.
        mapView.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
