/*
 * A singleton facade that the game drives in a fixed order. onApplicationCreate stores the
 * application and readies toasts, and registerCallback fills U2BridgeDelegate.bridge. After that,
 * requestInit and requestLogin run their HTTP calls on the shared pool through U2Task and report
 * on the main thread. Init also caches the server's pay settings in this instance, and requestPay
 * copies them, along with the order, into the extras of U2PayActivity. An order therefore carries
 * real settings only after a successful init.
 */
package com.u2.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONObject;

import third.toast.U2Toast;

/**
 * The U2 SDK's entry for the game: init, login, role, logout and pay. Results reach the
 * registered U2Callback on the main thread.
 */
public class U2SDKDelegate {
    private static final U2SDKDelegate INSTANCE = new U2SDKDelegate();
    private Application application;
    // The game's pay settings from the server's init answer.
    private double discount = 1, discountbi = 1;
    /**
     * isbill and djq stay 0 until a successful init. discount and discountbi start at 1, so an
     * order opened before init carries no discount.
     */
    private int isbill, djq;

    public static U2SDKDelegate get() {
        return INSTANCE;
    }

    /**
     * Must run first: requestInit hands this application to U2HostTool, and U2Toast needs its
     * context before any toast.
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
        U2Toast.init(application);
    }

    public void registerCallback(U2Callback callback) {
        // Replaces any earlier callback. Every report path dereferences bridge directly, so this
        // must be called before the first request.
        U2BridgeDelegate.bridge = callback;
    }

    public void onActivityCreate(Activity activity) {
        // The orientation is read once, from this activity's current configuration; a later
        // rotation is not seen until this is called again.
        U2SDKService.appIsLandscape = Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation;
    }

    public void requestInit(final U2InitParams params, boolean isVeGameEngine) {
        // These statics are set before the task starts, so requestLogin can read appId even when
        // init fails.
        U2SDKService.isVeGameEngine = isVeGameEngine;
        U2SDKService.appId = params.appId;
        new U2Task<JsonObject>(new U2TaskCore<JsonObject>() {
            @Override
            public JsonObject doInBackground() {
                // The host probe runs only while no base URL has been chosen. If no host passes,
                // URL_BASE stays null, the post fails inside U2HttpApi and the result is null.
                if (U2Constants.URL_BASE == null) {
                    U2HostTool.init(application);
                }
                return U2HttpApi.getInstance(application).init(params.gameId, params.appId);
            }

            @Override
            public void onPostExecute(JsonObject result) {
                // Settings are cached only on success, and all four keys must be present in data.
                // On failure, the earlier values remain.
                if (U2HttpApi.isOk(result)) {
                    JsonObject settings = result.getAsJsonObject("data");
                    discount = settings.get("discount").getAsDouble();
                    isbill = settings.get("isbill").getAsInt();
                    discountbi = settings.get("discountbi").getAsDouble();
                    djq = settings.get("djq").getAsInt();
                }
                // Reports either way. A null result from a network error gives false and the fixed
                // message 网络异常.
                U2BridgeDelegate.bridge.init(U2HttpApi.isOk(result), U2HttpApi.message(result));
            }
        }).execute();
    }

    /** Signs in by the device's id; this build has no sign-in screen. */
    public void requestLogin(Activity activity) {
        // The device's ANDROID_ID is read on the calling thread and is the only identity sent to
        // /login.
        final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new U2Task<JsonObject>(new U2TaskCore<JsonObject>() {
            @Override
            public JsonObject doInBackground() {
                // login also stores the uid inside U2HttpApi, so every later request carries it.
                return U2HttpApi.getInstance(application).login(deviceId, U2SDKService.appId);
            }

            @Override
            public void onPostExecute(JsonObject result) {
                if (U2HttpApi.isOk(result)) {
                    JsonObject session = result.getAsJsonObject("data");
                    // All three session values are read from data as strings.
                    U2BridgeDelegate.bridge.login(true, session.get("uid").getAsString(), session.get("ts").getAsString(),
                            session.get("realNameType").getAsString(), U2HttpApi.message(result));
                } else {
                    U2BridgeDelegate.bridge.login(false, null, null, null, U2HttpApi.message(result));
                }
            }
        }).execute();
    }

    public void updateRoleInfo(Activity activity, final String roleId, final String roleName, final String level,
                               final String serverId, final String serverName, final JSONObject extend) {
        // Runs on the pool without U2Task: the answer is not read and the game gets no callback.
        ThreadPoolManager.getInstance().addTask(() ->
                U2HttpApi.getInstance(activity).role(roleId, roleName, level, serverId, serverName, extend));
    }

    /** The U2 side's logout: the session ends and the game hears of it. */
    public void requestLogout() {
        // No request is made. Clearing uid only stops later posts from carrying it, and logout is
        // reported on the calling thread.
        U2HttpApi.getInstance(application).uid = null;
        U2BridgeDelegate.bridge.logout("logout");
    }

    public void requestPay(Activity activity, U2PayParams params) {
        Intent intent = new Intent(activity, U2PayActivity.class);
        intent.putExtra("roleid", params.roleId);
        intent.putExtra("serverid", params.serverId);
        // money travels as a double: "30" becomes 30.0. A non-numeric string throws
        // NumberFormatException here, before the screen opens.
        intent.putExtra("money", Double.parseDouble(params.money));
        intent.putExtra("productname", params.productName);
        intent.putExtra("productdesc", params.productDesc);
        intent.putExtra("attach", params.extend);
        // The values cached by the last successful init go with each order for the pay screen to
        // price with.
        intent.putExtra("discount", discount);
        intent.putExtra("isbill", isbill);
        intent.putExtra("discountbi", discountbi);
        intent.putExtra("djq", djq);
        activity.startActivity(intent);
    }
}
