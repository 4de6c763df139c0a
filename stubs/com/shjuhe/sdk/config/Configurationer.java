package com.shjuhe.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the aggregation host: the channel config, over a JSONObject that the example or a test hands in. */
public class Configurationer {
    private static ChannelConf channelConf = new ChannelConf(new JSONObject());

    public static void setChannelConf(JSONObject conf) {
        channelConf = new ChannelConf(conf);
    }

    public static ChannelConf getChannelConf() {
        return channelConf;
    }

    public static class ChannelConf {
        private final JSONObject conf;

        ChannelConf(JSONObject conf) {
            this.conf = conf;
        }

        public Object getValue(String key) throws JSONException {
            return conf.get(key);
        }

        public String getAppid() throws JSONException {
            return conf.getString("appid");
        }
    }
}
