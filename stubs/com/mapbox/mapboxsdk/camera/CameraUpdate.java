// Stand-in for the outside map library's CameraUpdate: a plain holder of target and zoom.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class CameraUpdate {

    private final LatLng target;
    private final double zoom;

    CameraUpdate(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public double getZoom() {
        return zoom;
    }
}
