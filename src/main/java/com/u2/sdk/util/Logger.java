/*
 * Debug-level log under the tag U2SDK; every failed HTTP call is written here.
 */
package com.u2.sdk.util;

import android.util.Log;

/** The SDK's debug log. */
public class Logger {
    public static void msg(String msg) {
        Log.d("U2SDK", msg);
    }
}
