/*
 * One static slot through which every SDK result reaches the game.
 */
package com.u2.sdk.core;

/** Holds the game's callback, set by U2SDKDelegate.registerCallback, for the screens to report through. */
public class U2BridgeDelegate {
    public static U2Callback bridge;
}
