// Stand-in for Google Play services analytics Tracker: logs each hit with android.util.Log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen name added to the hits sent after this call. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit, together with the current screen name. */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (hit != null) {
            params.putAll(hit);
        }
        if (screenName != null) {
            // The real Tracker keeps the screen name under &cd; here it is logged as screenName.
            params.put("screenName", screenName);
        }
        Log.i(TAG, trackingId + " hit " + params);
    }
}
