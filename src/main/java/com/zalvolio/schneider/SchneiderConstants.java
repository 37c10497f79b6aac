/*
 * Shared constants: the app version number, the server JSON endpoint that registration builds its
 * query on, and fixed strings named for the current user, the user's fields and a NO DATA value.
 */
package com.zalvolio.schneider;

public class SchneiderConstants {
    public static final int VERSION_APP = 3;
    public static final String FINAL_URL = "https://www.app-server.example/json2/";
    public static final String USER_PREFERENCES_KEY = "currentUser";
    public static final String USER_VERSION = "currentVersion";
    public final static String USER_NAME = "nameUser";
    public final static String USER_LASTNAME = "lastNameUser";
    public final static String USER_EMAIL = "emailUser";
    public final static String USER_COUNTRY = "countryUser";
    public final static String USER_PHONE = "phoneUser";
    public final static String NO_DATA = "NO DATA";
}
