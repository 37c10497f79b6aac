// Stand-in for Google Play services LocationRequest: how often and how precisely a LocationClient reports locations.
package com.google.android.gms.location;

public final class LocationRequest {

    /** Use GPS as well as the network provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 60 * 60 * 1000;
    /**
     * Starts at 0, unlike the real default PRIORITY_BALANCED_POWER_ACCURACY; only 100 adds GPS
     * here.
     */
    int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Accepted for compatibility; updates are paced by the interval alone. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
