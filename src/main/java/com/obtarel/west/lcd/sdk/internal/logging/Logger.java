/*
 * Two static pass-throughs, so callers need no instance; tag and message reach Log unchanged, with
 * no filtering by level.
 */
package com.obtarel.west.lcd.sdk.internal.logging;

import android.util.Log;

/**
 * The SDK's log calls, handed on to android.util.Log at the matching level.
 */
public class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
