/*
 * Wraps two private SharedPreferences files, one for the signed-in user's session and one for
 * company branding. createUserDetail saves twelve user fields together with the logged-in flag in
 * one apply, and getUserDetails reads the same twelve keys back into a map. clearSession wipes
 * only the user file, so the company details survive a sign-out.
 */
package com.tortetia.live.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager {

    private static final String PREF_NAME = "LoginPrefs";
    private static final String COM_PREF_NAME = "CompanyPrefs";
    private static final String IS_LOGIN = "isLoggedIn";

    public static final String KEY_COM_NAME = "companyName";
    public static final String KEY_COM_LOGO = "companyLogo";
    public static final String KEY_COPYRIGHT = "copyRight";

    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_PACKAGE_ID = "packageId";
    public static final String KEY_MEMBER_ID = "memberId";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_DOB = "dateOfBirth";
    public static final String KEY_IP_ADDRESS = "ipAddress";
    public static final String KEY_IMEI = "imeiNo";

    /**
     * Must stay in the same order as the values array in createUserDetail. For example, index 8 is
     * KEY_PASSWORD and values[8] is password, so reordering only one of them stores values under
     * the wrong keys.
     */
    private static final String[] USER_KEYS = {KEY_FIRST_NAME, KEY_MOBILE, KEY_PACKAGE_ID, KEY_MEMBER_ID, KEY_EMAIL,
            KEY_LAST_NAME, KEY_ADDRESS, KEY_USER_ID, KEY_PASSWORD, KEY_DOB, KEY_IP_ADDRESS, KEY_IMEI};

    private final SharedPreferences pref;
    private final SharedPreferences comPref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        comPref = context.getSharedPreferences(COM_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createCompanyDetails(String name, String logo, String copyRight) {
        comPref.edit().putString(KEY_COM_NAME, name).putString(KEY_COM_LOGO, logo)
                .putString(KEY_COPYRIGHT, copyRight).apply();
    }

    public String getKeyComLogo() {
        // Null until createCompanyDetails has run.
        return comPref.getString(KEY_COM_LOGO, null);
    }

    public void createUserDetail(String firstName, String mobile, String packageId, String memberId, String email,
                                 String lastName, String address, String userId, String password, String dateOfBirth,
                                 String ipAddress, String imeiNo) {
        String[] values = {firstName, mobile, packageId, memberId, email, lastName, address, userId, password,
                dateOfBirth, ipAddress, imeiNo};
        // The flag and the strings go in one editor, so they are committed together. apply updates
        // memory at once and writes to disk in the background.
        SharedPreferences.Editor editor = pref.edit().putBoolean(IS_LOGIN, true);
        for (int i = 0; i < USER_KEYS.length; i++) {
            editor.putString(USER_KEYS[i], values[i]);
        }
        editor.apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : USER_KEYS) {
            // A key that was never stored maps to null, so the map always holds twelve entries.
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public boolean isLoggedIn() {
        // False on a fresh install and after clearSession.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void clearSession() {
        // Also removes IS_LOGIN, so isLoggedIn returns false afterwards.
        pref.edit().clear().apply();
    }
}
