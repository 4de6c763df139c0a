package com.shjuhe.sdk.plugin;

import android.content.Context;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the aggregation host: the plug-in interface, with the methods PriveViaPlugin overrides. */
public interface PluginProtocol {
    void initApplication(Context context);

    void splashAction(Context context);

    void initActivity(Context context);

    void login(Context context);

    void login(Context context, int channelId);

    JSONObject getLoginData();

    void logout();

    boolean isLogined();

    void accountSwitch(Context context);

    void uploadRole(Map roleInfo);

    void verifyRealName(RealNameCallBack callBack);

    void pay(JSONObject orderInfo) throws JSONException;

    void onDestory(Context context);

    void onExit(ExitListener listener);

    JSONObject getPayData();

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> geyPayResult();

    void ownLogined(JSONObject jsonObject);

    HashMap<String, Object> getLoginResult();

    void passPayInfo(Map map);

    void loginDataCallback(JSONObject jsonObject);
}
