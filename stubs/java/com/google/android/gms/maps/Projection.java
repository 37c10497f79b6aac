// Stand-in for Google Maps Projection: converts between LatLng and MapView pixels with a Web Mercator projection of the current camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    /** World width in dp at zoom 0. */
    private static final double TILE_SIZE_DP = 256;

    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
        LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
        this.targetX = worldX(target);
        this.targetY = worldY(target);
        this.width = width;
        this.height = height;
    }

    /** The pixel in the MapView where the location is drawn; null stands for the camera target. */
    public Point toScreenLocation(LatLng location) {
        if (location == null) {
            return new Point((int) Math.round(centerX()), (int) Math.round(centerY()));
        }
        double x = centerX() + worldX(location) - targetX;
        double y = centerY() + worldY(location) - targetY;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    double centerX() {
        return width / 2.0;
    }

    double centerY() {
        return height / 2.0;
    }

    /** The location drawn at the given MapView pixel. */
    LatLng fromScreen(double x, double y) {
        double wx = targetX + x - centerX();
        double wy = targetY + y - centerY();
        double longitude = wx / worldSize * 360.0 - 180.0;
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double mercator = Math.PI - 2.0 * Math.PI * wy / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(mercator)));
        return new LatLng(latitude, longitude);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
