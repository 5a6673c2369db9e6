/*
 * Reads and writes booleans, strings and ints in one private preferences file, which is looked up
 * again on every call. The writes use apply, so they return before the value reaches disk, but
 * later reads in the same process already see it. Each getter returns its default when the key is
 * absent.
 */
package fenlaro.dames.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept between launches, in one preferences file.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dames", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * The int stored under key, 0 when absent.
     */
    public static int getInt(Context context, String key) {
        // Uses the int overload, so a key stored with another type makes SharedPreferences throw
        // ClassCastException.
        return get(context, key, 0);
    }
}
