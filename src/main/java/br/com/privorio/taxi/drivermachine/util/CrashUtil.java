/*
 * Logs an exception at error level under the CrashUtil tag, with its message and stack trace.
 */
package br.com.privorio.taxi.drivermachine.util;

import android.util.Log;

public class CrashUtil {

    public static void logException(Exception e) {
        Log.e("CrashUtil", e.getMessage(), e);
    }
}
