package com.shjuhe.sdk.callback;

/** Stand-in for the aggregation host: the real-name callback it hands to the plug-in. */
public interface RealNameCallBack {
}
