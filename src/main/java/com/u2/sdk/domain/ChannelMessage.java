/*
 * One row of the channel list, filled by Gson from the /channels answer.
 */
package com.u2.sdk.domain;

/** One pay channel of the server's list. */
public class ChannelMessage {
    public int channelId;
    public String channelDes;
    public String channelExt;
}
