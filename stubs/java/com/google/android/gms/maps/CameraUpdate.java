// Stand-in for Google Maps CameraUpdate: a camera move, either to a given position or by a screen offset.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** The new position, or null for a scroll. */
    private final CameraPosition position;
    private final float scrollX;
    private final float scrollY;

    CameraUpdate(CameraPosition position, float scrollX, float scrollY) {
        this.position = position;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /** The camera after this update, starting from current as seen through projection. */
    CameraPosition applyTo(CameraPosition current, Projection projection) {
        if (position != null) {
            return position;
        }
        LatLng target = projection.fromScreen(projection.centerX() + scrollX,
                projection.centerY() + scrollY);
        return new CameraPosition.Builder().target(target).zoom(current.zoom).build();
    }
}
