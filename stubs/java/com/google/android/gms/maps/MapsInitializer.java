// Stand-in for Google Maps MapsInitializer: the map stand-in needs no initialisation.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Does nothing, unlike the real call, which gets the Maps classes ready for use.
     */
    public static void initialize(Context context) {
    }
}
