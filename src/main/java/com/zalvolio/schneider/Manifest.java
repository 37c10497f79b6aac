/*
 * Holds the full name of the MAPS_RECEIVE permission as a constant.
 */
package com.zalvolio.schneider;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.zalvolio.schneider.permission.MAPS_RECEIVE";
    }
}
