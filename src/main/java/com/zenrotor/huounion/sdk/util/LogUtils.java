/*
 * Thin wrappers over android.util.Log under a single tag; each level logs its varargs joined by
 * spaces.
 */
package com.zenrotor.huounion.sdk.util;

import android.util.Log;

/**
 * Logs its arguments joined by spaces.
 */
public class LogUtils {
    private static final String TAG = "HuoUnion";

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            // The test is on built length, so a leading empty string adds no space: ("", "x")
            // gives "x". A null prints as "null".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        return sb.toString();
    }

    public static void d(Object... msg) {
        Log.d(TAG, join(msg));
    }

    public static void i(Object... msg) {
        Log.i(TAG, join(msg));
    }

    public static void e(Object... msg) {
        Log.e(TAG, join(msg));
    }
}
