package com.shjuhe.sdk.wrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Stand-in for the aggregation host: logs each result and records it, in order, in calls. */
public class ChannelListenerContainer {
    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();
    public final List<String> calls = new ArrayList<>();

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void onResult(int code, String msg, JSONObject data) {
        String call = "onResult(" + code + ", " + msg + ", " + data + ")";
        System.out.println("host <- " + call);
        calls.add(call);
    }
}
