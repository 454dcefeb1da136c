// Stand-in for the outside map library's Style: keeps the style uri and the added images;
// nothing is fetched.
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class Style {

    private final String uri;
    private final Map<String, Drawable> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addImage(String id, Drawable image) {
        images.put(id, image);
    }

    public Drawable getImage(String id) {
        return images.get(id);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {

        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }
    }
}
