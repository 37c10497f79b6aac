// Stand-in for Google Play services analytics HitBuilders: builders whose build() gives the hit's parameters as a Map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** A screen (app view) hit. */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // The real builder stores the hit type as &t=screenview instead.
            hit.put("hitType", "appview");
            return hit;
        }
    }
}
