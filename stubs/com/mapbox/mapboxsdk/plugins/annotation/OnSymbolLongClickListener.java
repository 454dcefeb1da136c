// Stand-in for the outside map library's symbol long-click listener.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolLongClickListener {
    void onAnnotationLongClick(Symbol symbol);
}
