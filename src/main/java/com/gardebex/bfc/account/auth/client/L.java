/*
 * Logging wrapper: debug messages print only after setDebug(true), which BfcAccountAuthImpl's
 * constructor sets from Settings; warnings always print.
 */
package com.gardebex.bfc.account.auth.client;

import android.util.Log;

public class L {

    static boolean debug;

    static void setDebug(boolean debug) {
        L.debug = debug;
    }

    public static void debugLog(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

}
