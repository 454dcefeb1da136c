// Stand-in for the outside map library's MapboxMap: holds the camera, the shown symbols and the
// click listeners; the style is "loaded" at once, nothing is fetched.
package com.mapbox.mapboxsdk.maps;

import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapboxMap {

    private final View view;
    private LatLng cameraTarget = new LatLng(0, 0);
    private double cameraZoom = 1;
    private Style style;
    private final List<Symbol> symbols = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();

    public MapboxMap(View view) {
        this.view = view;
    }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        // Calls back at once, while the library loads styles asynchronously.
        style = new Style(builder.getUri());
        if (callback != null) callback.onStyleLoaded(style);
    }

    public Style getStyle() {
        return style;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, while the library animates the camera.
        cameraTarget = update.getTarget();
        cameraZoom = update.getZoom();
        view.invalidate();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public double getCameraZoom() {
        return cameraZoom;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** Called by the symbol manager; the view draws every registered symbol. */
    public void addSymbol(Symbol symbol) {
        symbols.add(symbol);
        view.invalidate();
    }

    public List<Symbol> getSymbols() {
        return Collections.unmodifiableList(symbols);
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, cameraZoom) / 360;
    }

    /** Screen position {x, y} of a point in a view of the given size (equirectangular). */
    public float[] toScreen(LatLng point, int width, int height) {
        double p = pixelsPerDegree();
        return new float[]{
                (float) (width / 2.0 + (point.getLongitude() - cameraTarget.getLongitude()) * p),
                (float) (height / 2.0 - (point.getLatitude() - cameraTarget.getLatitude()) * p)};
    }

    public LatLng fromScreen(float x, float y, int width, int height) {
        double p = pixelsPerDegree();
        return new LatLng(cameraTarget.getLatitude() - (y - height / 2.0) / p,
                cameraTarget.getLongitude() + (x - width / 2.0) / p);
    }

    /** A tap at a view position: listeners are called in order until one consumes it. */
    public void onTap(float x, float y, int width, int height) {
        LatLng point = fromScreen(x, y, width, height);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) return;
        }
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }
}
