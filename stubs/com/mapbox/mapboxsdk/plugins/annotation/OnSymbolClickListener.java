// Stand-in for the outside map library's symbol click listener.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {
    void onAnnotationClick(Symbol symbol);
}
