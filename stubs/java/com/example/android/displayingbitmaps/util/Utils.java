// Stand-in for the DisplayingBitmaps sample's Utils: platform-version checks.
package com.example.android.displayingbitmaps.util;

import android.os.Build;

/**
 * Unlike the sample's Utils, only hasHoneycomb exists here.
 */
public final class Utils {

    private Utils() {
    }

    /** True on Android 3.0 (API 11) and later. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
