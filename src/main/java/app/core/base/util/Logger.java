/*
 * Writes info-level messages to Android's log under one fixed tag.
 */
package app.core.base.util;

import android.util.Log;

public class Logger {
    public static void info(String message) {
        Log.i("PingBooster", message);
    }
}
