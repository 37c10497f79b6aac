// Stand-in for Google Maps MapView: a vertical LinearLayout holding a GoogleMap stand-in, which lists its markers as child views.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        map = new GoogleMap(this);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        map = new GoogleMap(this);
    }

    /** Never null. */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Empty here; the real MapView needs each lifecycle call forwarded to it to show the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Removes the map's markers. */
    public void onDestroy() {
        map.clear();
    }

    public void onLowMemory() {
    }
}
