package com.shjuhe.sdk.callback;

/** Stand-in for the aggregation host: the exit listener it hands to the plug-in. */
public interface ExitListener {
}
