/*
 * Static wrappers over android.util.Log that write info, debug, warning and error messages under
 * one shared tag.
 */
package com.caldatia.orca.leisuregame;

import android.util.Log;

public class Logger {
    /**
     * All four levels use this tag, so filtering Logcat by it shows every Logger message.
     */
    private static final String TAG = "Unity.CaldaTia";

    public static void i(String str) {
        Log.i(TAG, str);
    }

    public static void d(String str) {
        Log.d(TAG, str);
    }

    public static void w(String str) {
        Log.w(TAG, str);
    }
    public static void e(String str) {
        Log.e(TAG, str);
    }
}
