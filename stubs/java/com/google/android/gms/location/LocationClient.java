// Stand-in for Google Play services LocationClient: reads locations from the device's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The LocationManager listeners registered for this client's requests. */
    private final List<android.location.LocationListener> registered =
            new ArrayList<android.location.LocationListener>();
    private boolean connected;

    /** Connecting never fails here, so the failure listener is never called. */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Connects at once and calls onConnected(null). */
    public void connect() {
        // onConnected runs inside connect() on the caller's thread, while the real LocationClient
        // connects asynchronously and reports back later.
        if (connected) {
            return;
        }
        connected = true;
        if (callbacks != null) {
            callbacks.onConnected(null);
        }
    }

    /** Stops all location updates of this client. */
    public void disconnect() {
        LocationManager manager = locationManager();
        if (manager != null) {
            for (android.location.LocationListener l : registered) {
                manager.removeUpdates(l);
            }
        }
        registered.clear();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The last known GPS location, else the last known network location, else null. */
    public Location getLastLocation() {
        // Works whether or not connect() was called, while the real client throws
        // IllegalStateException until connected; requestLocationUpdates is the same.
        LocationManager manager = locationManager();
        if (manager == null) {
            return null;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Forwards the LocationManager's updates (network, plus GPS for PRIORITY_HIGH_ACCURACY) to the
     * listener on the main thread, starting with the last known location if there is one.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager();
        if (manager == null || listener == null) {
            return;
        }
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        registered.add(forward);

        List<String> providers = new ArrayList<String>();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        for (String provider : providers) {
            try {
                // Reads the platform providers chosen above, while the real client uses the fused
                // location provider.
                manager.requestLocationUpdates(provider, request.interval, 0f, forward,
                        Looper.getMainLooper());
            } catch (RuntimeException e) {
                Log.w(TAG, "No updates from provider " + provider + ": " + e);
            }
        }

        final Location last = getLastLocation();
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (registered.contains(forward)) {
                        listener.onLocationChanged(last);
                    }
                }
            });
        }
    }

    private LocationManager locationManager() {
        return context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
