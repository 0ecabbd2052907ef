/*
 * Forwards tag and message to Android's debug-level log.
 */
package com.solnevel.conductor.extras;

public class ExtraLog {

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
