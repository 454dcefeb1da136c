// Stand-in for the outside map library's SymbolManager: creates symbols, registers them with the
// map so the view draws them, and calls the click listeners when a tap lands on a symbol's dot.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import ir.map.sdk_map.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymbolManager {

    private final MapView mapView;
    private final MapboxMap map;
    private final List<Symbol> annotations = new ArrayList<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private final List<OnSymbolLongClickListener> longClickListeners = new ArrayList<>();
    private Boolean iconAllowOverlap;
    private String iconRotationAlignment;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
        this.mapView = mapView;
        this.map = map;
        map.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(LatLng point) {
                return onTap(point);
            }
        });
    }

    private boolean onTap(LatLng point) {
        int w = mapView.getWidth(), h = mapView.getHeight();
        float[] tap = map.toScreen(point, w, h);
        float reach = 16 * mapView.getResources().getDisplayMetrics().density;
        for (Symbol symbol : annotations) {
            float[] xy = map.toScreen(symbol.getLatLng(), w, h);
            if (Math.hypot(xy[0] - tap[0], xy[1] - tap[1]) <= reach) {
                for (OnSymbolClickListener listener : clickListeners) listener.onAnnotationClick(symbol);
                return true;
            }
        }
        return false;
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * These listeners are kept but never called in this stub, while the Mapbox plugin calls them
     * on a long press on a symbol.
     */
    public void addLongClickListener(OnSymbolLongClickListener listener) {
        longClickListeners.add(listener);
    }

    /**
     * Only stored here; overlap and alignment change nothing in this stub.
     */
    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
    }

    public void setIconRotationAlignment(String value) {
        iconRotationAlignment = value;
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(options);
        annotations.add(symbol);
        map.addSymbol(symbol);
        return symbol;
    }

    public List<Symbol> getAnnotations() {
        return Collections.unmodifiableList(annotations);
    }
}
