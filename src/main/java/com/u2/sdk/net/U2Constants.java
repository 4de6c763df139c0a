/*
 * Static base URLs; U2HttpApi prefixes every request path with URL_BASE.
 */
package com.u2.sdk.net;

/** The server addresses that the host probe chooses; unset until a host passes. */
public class U2Constants {
    public static String URL_BASE;
    public static String URL_BASE1;
}
