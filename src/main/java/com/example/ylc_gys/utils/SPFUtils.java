/*
 * Stores and reads the logged-in session (company number, phone, company id, user id and two role
 * flags) in one private SharedPreferences file. The getters and setters are paired per key, and
 * all writes go through the two private put overloads.
 */
package com.example.ylc_gys.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息
 */
public class SPFUtils {
    /**
     * Every key lives in this one file, so code that calls getSpf directly reads and writes the
     * same values as the typed getters.
     */
    private static final String NAME = "ylc_gys";

    /**
     * This is public so callers can read keys that have no typed getter, or check contains() to
     * learn whether a value was ever stored.
     */
    public static SharedPreferences getSpf(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // commit writes synchronously, so a value is already on disk when the setter returns; each
        // call opens and commits its own editor.
        getSpf(context).edit().putString(key, value).commit();
    }

    private static void put(Context context, String key, boolean value) {
        getSpf(context).edit().putBoolean(key, value).commit();
    }

    public static String getCompanyNo(Context context) {
        // A missing company number or phone reads as "", but a missing company id or user id reads
        // as null. Callers therefore need different empty checks per key.
        return getSpf(context).getString("companyNo", "");
    }

    public static void putCompanyNo(Context context, String companyNo) {
        put(context, "companyNo", companyNo);
    }

    public static String getPhone(Context context) {
        return getSpf(context).getString("phone", "");
    }

    public static void putPhone(Context context, String phone) {
        put(context, "phone", phone);
    }

    public static String getCompanyId(Context context) {
        return getSpf(context).getString("companyId", null);
    }

    public static void putCompanyId(Context context, String companyId) {
        put(context, "companyId", companyId);
    }

    public static String getId(Context context) {
        // The stored key is "userId", not "id", so code reading the preferences directly must use
        // that name.
        return getSpf(context).getString("userId", null);
    }

    public static void putId(Context context, String id) {
        put(context, "userId", id);
    }

    public static boolean getAdmin(Context context) {
        // Both role flags read as false until they are written, so a fresh install counts as
        // neither admin nor linkMan.
        return getSpf(context).getBoolean("admin", false);
    }

    public static void putAdmin(Context context, boolean admin) {
        put(context, "admin", admin);
    }

    public static boolean getLinkMan(Context context) {
        return getSpf(context).getBoolean("linkMan", false);
    }

    public static void putLinkMan(Context context, boolean linkMan) {
        put(context, "linkMan", linkMan);
    }
}
