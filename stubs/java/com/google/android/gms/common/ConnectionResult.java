// Stand-in for Google Play services ConnectionResult: the (unused) reason a client failed to connect.
package com.google.android.gms.common;

/**
 * Empty, unlike the real class, which has error codes and resolutions.
 */
public final class ConnectionResult {
}
