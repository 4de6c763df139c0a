/*
 * An immutable pair of ids: requestInit sends both to /init and keeps appId for login and
 * channels.
 */
package com.u2.sdk.core.model;

/** The game's ids for the server's init. */
public class U2InitParams {
    public final int gameId;
    public final int appId;

    public U2InitParams(int gameId, int appId) {
        this.gameId = gameId;
        this.appId = appId;
    }
}
