// Stand-in for Google Maps Marker: a marker placed on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        // Keeps the title only; real markers also keep a position.
        this.title = options.title;
    }

    /** Shown by the map as the marker's tappable line. */
    public String getTitle() {
        return title;
    }
}
