package com.shjuhe.sdk.manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Stand-in for the aggregation host: logs each channel callback and records it, in order, in calls. */
public class ChannelSdkManager {
    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();
    public final List<String> calls = new ArrayList<>();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    private void record(String call) {
        System.out.println("host <- " + call);
        calls.add(call);
    }

    public void onChannelInit(boolean success) {
        record("onChannelInit(" + success + ")");
    }

    public void onChannelLogined(int code, String msg, JSONObject data) {
        record("onChannelLogined(" + code + ", " + msg + ", " + data + ")");
    }

    public void onChannelPay(int code, String msg, JSONObject data) {
        record("onChannelPay(" + code + ", " + msg + ", " + data + ")");
    }
}
