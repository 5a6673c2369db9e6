/*
 * Writes debug and info lines to the Android log under one fixed tag.
 */
package fenlaro.dames.util;

/**
 * Game log over android.util.Log.
 */
public class Log {

    private static final String TAG = "dames";

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }
}
