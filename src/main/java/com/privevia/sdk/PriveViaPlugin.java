/*
 * Adapts the channel plugin protocol to the U2 SDK delegate. Lifecycle calls go to U2SDKDelegate,
 * and one U2Callback registered in initActivity turns U2 results for init, login, logout and pay
 * into result codes for ChannelSdkManager or ChannelListenerContainer. initActivity must run
 * before login, uploadRole or pay, because it stores the Activity those calls use and starts the
 * init whose success sets isInit. Login state lives in uid and logintime: the login callback sets
 * them, the logout callback clears them, and getLoginData reads them back. Several protocol
 * methods have empty bodies or return null.
 */
package com.privevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.RealNameCallBack;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;
import com.u2.sdk.core.U2Callback;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PriveViaPlugin implements PluginProtocol {
    private Activity activity;
    private ExitListener exitListener;
    /**
     * Set only by the U2 init callback; login refuses to start until it is true.
     */
    private boolean isInit;
    /**
     * Filled from a successful U2 login and cleared on U2 logout, so it is null before the first
     * login.
     */
    private String uid;
    private String logintime;
    @Override
    public void initApplication(Context context) {
        // The cast requires the Application context and throws ClassCastException for any other
        // Context.
        U2SDKDelegate.get().onApplicationCreate((Application) context);
    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void initActivity(Context context) {
        // Kept for uploadRole and pay, which hand it to U2; the cast requires an Activity context.
        activity = (Activity) context;
        // Registered before onActivityCreate and requestInit, so the init result has a listener to
        // reach.
        U2SDKDelegate.get().registerCallback(new U2Callback() {
            @Override
            public void init(boolean success, String msg) {
                if(success){
                    isInit = true;
                    ChannelSdkManager.getInstance().onChannelInit(true);
                }else{
                    isInit = false;
                    ChannelSdkManager.getInstance().onChannelInit(false);
                }
            }

            @Override
            public void login(boolean success, String uid, String ts, String realNameType, String msg) {
                if (success) {
                    PriveViaPlugin.this.uid = uid;
                    PriveViaPlugin.this.logintime = ts;
                    // Code 1 reports success and code 2 failure to the channel manager; pay uses
                    // the same pair.
                    ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                } else {
                    ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
                }
            }

            @Override
            public void logout(String s) {
                PriveViaPlugin.this.uid = null;
                PriveViaPlugin.this.logintime = null;
                // Logout is reported to the listener container with code 7 rather than through
                // ChannelSdkManager.
                ChannelListenerContainer.getInstance().onResult(7, "logout",null);
            }

            @Override
            public void pay(boolean success, String msg) {
                if (success) {
                    ChannelSdkManager.getInstance().onChannelPay(1, null, null);
                } else {
                    ChannelSdkManager.getInstance().onChannelPay(2, null, null);
                }
            }
        });
        U2SDKDelegate.get().onActivityCreate(activity);
        try {
            // game_id and appid are parsed as ints. A JSONException is only printed and skips
            // requestInit, which leaves isInit false.
            int gameid = Integer.parseInt(Configurationer.getChannelConf().getValue("game_id").toString());
            int appid = Integer.parseInt(Configurationer.getChannelConf().getAppid());
            U2InitParams initParams = new U2InitParams(gameid, appid);
            U2SDKDelegate.get().requestInit(initParams,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Context context) {
        if (isInit) {
            // Delegates to the overload below, which hands the context to U2 as an Activity; the
            // outcome arrives later through the login callback.
            login(context,0);
        }else {
            // Reported as a failed login with code 2, without contacting U2.
            ChannelSdkManager.getInstance().onChannelLogined(2,"not init",null);
        }
    }

    @Override
    public void login(Context context, int channelId) {
        U2SDKDelegate.get().requestLogin((Activity)context);
    }

    @Override
    public JSONObject getLoginData() {
        // Before login both values are null, and JSONObject.put with a null value removes the key,
        // so the object is then empty.
        JSONObject json = new JSONObject();
        try {
            json.put("logintime",logintime);
            json.put("uid",uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    @Override
    public void logout() {

    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void uploadRole(Map roleInfo) {
        // Extra role fields sent alongside the basic ones; pass gates and achievement are always
        // empty strings.
        JSONObject extend = new JSONObject();
        try {
            extend.put("role_create_time", safelyGet(roleInfo, "create_time", "0"));
            extend.put("role_pass_gates", "");
            extend.put("role_achievement", "");
            extend.put("role_power", safelyGet(roleInfo, "power", "0"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        // Each field goes through safelyGet. For example, a map without server_name sends "0", and
        // a level stored as the Integer 12 sends "12".
        U2SDKDelegate.get().updateRoleInfo(activity,
                safelyGet(roleInfo, "role_id", "0"),
                safelyGet(roleInfo, "role_name", "0"),
                safelyGet(roleInfo, "level", "0"),
                safelyGet(roleInfo, "server_id", "0"),
                safelyGet(roleInfo, "server_name", "0"), extend);
    }

    @Override
    public void verifyRealName(RealNameCallBack callBack) {

    }

    @Override
    public void pay(JSONObject orderInfo) throws JSONException {
        // Each key must be present, since getString throws JSONException otherwise; product_name
        // fills two consecutive parameters of U2PayParams.
        U2PayParams params = new U2PayParams(orderInfo.getString("role_id"),orderInfo.getString("amount"),orderInfo.getString("server_id"),orderInfo.getString("product_name"),
                orderInfo.getString("product_name"),orderInfo.getString("extend"));
        U2SDKDelegate.get().requestPay(activity,params);
    }

    @Override
    public void onDestory(Context context) {

    }

    @Override
    public void onExit(ExitListener listener) {
        exitListener = listener;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // Both extension maps carry the channel_sdk_version config value; if it cannot be read,
        // the map is returned empty.
        HashMap<String, Object> loginExt = new HashMap<>();
        try {
            String channelSdkVersion = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            loginExt.put("channel_sdk_version", channelSdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginExt;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> payExt = new HashMap<>();
        try {
            String channelsdkversion = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            payExt.put("channel_sdk_version", channelsdkversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payExt;
    }
    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void ownLogined(JSONObject jsonObject) {

    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public void passPayInfo(Map map) {

    }

    @Override
    public void loginDataCallback(JSONObject jsonObject) {

    }


    /**
     * Converts a map entry to text with String.valueOf, so a missing key or null value becomes
     * "null" and is replaced by the default, as is an empty string. Any exception, such as one
     * from a null map, also yields the default. For example, {"level": 5} gives "5" for level and
     * the default for role_id.
     */
    private String safelyGet(Map roleInfo, String name, String defaultValue) {
        String value = null;
        try {
            value = String.valueOf(roleInfo.get(name));
            if (value.equals("") || value.equals("null")) {
                return defaultValue;
            }
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
