/*
 * The parsed answer of the host probe; check() accepts exactly code 1.
 */
package com.u2.sdk.core.model;

/** The answer of a host's "/" to the host probe; code 1 means the host serves U2. */
public class U2HostResult {
    public int code;
    public String msg;

    public boolean check() {
        return code == 1;
    }
}
