package com.game.sdk.log.printer;

import android.util.Log;

public class BaseLog {
    /**
     * Prints at GameLog's level 1 (verbose) to 6 (assert), which are android.util.Log's 2 to 7.
     */
    public static void printDefault(int level, String tag, String msg) {
        Log.println(level + 1, tag, msg);
    }
}
