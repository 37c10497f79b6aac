// Stand-in for Google Maps UiSettings: records which map controls and gestures are enabled.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Only recorded; the real settings show, hide or disable map controls.
     */
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
