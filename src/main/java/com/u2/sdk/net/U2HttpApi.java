/*
 * A process-wide client for the U2 server. Every call goes through post, which sends the stored
 * uid and the given name-value pairs as form fields to URL_BASE plus the path, then parses the
 * body with Gson. Two calls have side effects: login fills uid, and getChannelMsg writes the
 * user's balances into U2SDKService. Methods block, so callers reach them through U2Task or
 * ThreadPoolManager.
 */
package com.u2.sdk.net;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.Util;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The U2 server's API: form POSTs under U2Constants.URL_BASE, answers read with Gson. Any error,
 * an unset URL_BASE among them, gives null. Call it off the main thread.
 */
public class U2HttpApi {
    /**
     * Created lazily under the class lock; the context argument is not used.
     */
    private static U2HttpApi instance;
    /**
     * One client for all calls, so OkHttp can reuse its connections.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /** The signed-in user's id, sent with every request; null while signed out. */
    public String uid;

    public static synchronized U2HttpApi getInstance(Context context) {
        if (instance == null) {
            instance = new U2HttpApi();
        }
        return instance;
    }

    public static boolean isOk(JsonObject answer) {
        // Only code 1 is success. A null answer, from any network or parse failure, counts as
        // failure.
        return answer != null && 1 == answer.get("code").getAsInt();
    }

    public static String message(JsonObject answer) {
        // A null answer gives the fixed text 网络异常; otherwise the server's msg is returned.
        return answer == null ? "网络异常" : answer.get("msg").getAsString();
    }

    public JsonObject init(int gameId, int appId) {
        return post("/init", "gameid", gameId, "appid", appId);
    }

    public JsonObject login(String deviceId, int appId) {
        // The uid is replaced only on success, so a failed login leaves any earlier uid in place.
        JsonObject answer = post("/login", "deviceid", deviceId, "appid", appId);
        if (isOk(answer)) {
            uid = answer.getAsJsonObject("data").get("uid").getAsString();
        }
        return answer;
    }

    public JsonObject role(String roleId, String roleName, String level, String serverId, String serverName, JSONObject extend) {
        // extend is sent as its text through String.valueOf, so a JSONObject becomes its JSON and
        // null becomes "null".
        return post("/role", "roleid", roleId, "rolename", roleName, "level", level, "serverid", serverId,
                "servername", serverName, "extend", extend);
    }

    /** The game's pay channels; the user's balances go to U2SDKService. */
    public List<ChannelMessage> getChannelMsg(int appId) {
        // Returns null on failure, and also when the answer has no channels, since Gson maps an
        // absent tree to null.
        JsonObject answer = post("/channels", "appid", appId);
        if (!isOk(answer)) {
            return null;
        }
        JsonObject data = answer.getAsJsonObject("data");
        // The balances are stored before the list is parsed, so they are set even if the channel
        // list turns out empty.
        U2SDKService.flb = data.get("flb").getAsInt();
        U2SDKService.ttb = data.get("ttb").getAsDouble();
        U2SDKService.startCoin = data.get("startCoin").getAsDouble();
        U2SDKService.djq = data.get("djq").getAsDouble();
        return gson.fromJson(data.get("channels"), new TypeToken<List<ChannelMessage>>() {
        }.getType());
    }

    /** The signed-in user's unused coupons. */
    public DeductionInfoResult getDeductionInfo() {
        // A failed post gives a null tree, which Gson turns into a null result; DeductionDialog
        // handles that case.
        return gson.fromJson(post("/coupons"), DeductionInfoResult.class);
    }

    /** Places a server order; amount is what is left to pay, cost_price the order's price. */
    public ResultCode SumPay(int pc, String sb, int flb, String type, double amount, String cid, String roleid,
                             String serverid, double discount, double cost_price, String order, String productname,
                             String productdesc, String fcallback, String attach) {
        // Parameters are renamed on the wire: amount goes as paymoney, cost_price as money, order
        // as orderid, and fcallback as fcallbackurl. A failed post gives a null ResultCode.
        return gson.fromJson(post("/sumpay", "pc", pc, "sb", sb, "flb", flb, "type", type, "paymoney", amount,
                "cid", cid, "roleid", roleid, "serverid", serverid, "discount", discount, "money", cost_price,
                "orderid", order, "productname", productname, "productdesc", productdesc, "fcallbackurl", fcallback,
                "attach", attach), ResultCode.class);
    }

    /** Pays from a balance (type ptb, guazi, djq or startcoin); the rest of the order is in the pay screen's extras. */
    public ResultCode balancePay(String type, String cid, double payMoney, Bundle extras) {
        // Bundle.get gives null for a missing extra, which is sent as "null". Each call makes a
        // fresh order number.
        return gson.fromJson(post("/balancepay", "type", type, "cid", cid, "paymoney", payMoney,
                "money", extras.get("money"), "flb", extras.get("flb"), "sb", extras.get("sb"),
                "discount", extras.get("discount"), "roleid", extras.get("roleid"), "serverid", extras.get("serverid"),
                "orderid", Util.getOutTradeNo()), ResultCode.class);
    }

    /** Whether the user's latest order is paid. */
    public boolean payResult() {
        // Any failure, network included, reads as not paid, so the service keeps polling.
        return isOk(post("/payresult"));
    }

    private JsonObject post(String path, Object... params) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            // uid is sent only while signed in, so before login the server sees no uid field.
            if (uid != null) {
                form.add("uid", uid);
            }
            // params alternate name and value, with a String at each even index. An odd count
            // throws inside the try and yields null. Values go through String.valueOf, so 30.0 is
            // sent as "30.0".
            for (int i = 0; i < params.length; i += 2) {
                form.add((String) params[i], String.valueOf(params[i + 1]));
            }
            // With URL_BASE unset, the URL starts with "null"; OkHttp rejects it and the catch
            // returns null.
            Request request = new Request.Builder().url(U2Constants.URL_BASE + path).post(form.build()).build();
            // Try-with-resources closes the response. The status code is not examined; only the
            // body decides the answer.
            try (Response response = client.newCall(request).execute()) {
                return gson.fromJson(response.body().string(), JsonObject.class);
            }
        } catch (Exception e) {
            // Every failure, a non-JSON body included, is logged with its path and becomes null.
            Logger.msg(path + ": " + e);
            return null;
        }
    }
}
