// Stand-in for the outside map library's Symbol: a marker made from SymbolOptions.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol {

    /**
     * Fields are final; Mapbox's Symbol can change them through setters.
     */
    private final LatLng latLng;
    private final String iconImage;
    private final String textField;

    Symbol(SymbolOptions options) {
        latLng = options.getLatLng();
        iconImage = options.getIconImage();
        textField = options.getTextField();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getTextField() {
        return textField;
    }
}
