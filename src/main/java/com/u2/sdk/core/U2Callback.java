/*
 * The four hooks through which init, login, logout and pay outcomes reach the game.
 */
package com.u2.sdk.core;

/** What the U2 SDK reports back to the game: init, login, logout and pay results, on the main thread. */
public interface U2Callback {
    void init(boolean success, String msg);

    /**
     * On failure, uid, ts and realNameType all arrive as null and only msg is set.
     */
    void login(boolean success, String uid, String ts, String realNameType, String msg);

    void logout(String msg);

    void pay(boolean success, String msg);
}
