/*
 * Builds order numbers from the current second and a counter shared by the whole process.
 */
package com.u2.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Order numbers. */
public class Util {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** A unique order number: the time to the second, then a running number. */
    public static String getOutTradeNo() {
        // The seventh call gives the 14-digit timestamp followed by 000007. The counter is taken
        // modulo 1000000, so it wraps after 999999, and it restarts with the process.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", SEQUENCE.incrementAndGet() % 1000000);
    }
}
