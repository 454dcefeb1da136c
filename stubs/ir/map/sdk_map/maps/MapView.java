// Stand-in for the outside map library's MapView: draws a plain background and one dot per
// symbol from the camera; renders nothing from the network.
package ir.map.sdk_map.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

public class MapView extends View {

    private MapboxMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.rgb(211, 47, 47));
    }

    /**
     * The lifecycle methods here have empty bodies, unlike the library's MapView, which must have
     * these calls forwarded from its host so it can create, pause, resume and release its map
     * rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new MapboxMap(this);
        callback.onMapReady(map);
    }

    public MapboxMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 240, 228));
        if (map == null) return;
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Symbol symbol : map.getSymbols()) {
            float[] xy = map.toScreen(symbol.getLatLng(), getWidth(), getHeight());
            canvas.drawCircle(xy[0], xy[1], radius, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (map != null) map.onTap(event.getX(), event.getY(), getWidth(), getHeight());
            performClick();
        }
        return true;
    }
}
