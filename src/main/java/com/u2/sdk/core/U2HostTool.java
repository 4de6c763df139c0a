/*
 * Probes candidate API domains in order and stops at the first one whose root answers successfully
 * with JSON that passes U2HostResult.check. That domain is then written into the static base URLs
 * of U2Constants. If no domain passes, those constants keep the values they already had.
 */
package com.u2.sdk.core;

import android.app.Application;

import com.u2.sdk.core.model.U2HostResult;
import com.u2.sdk.net.U2Constants;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public enum U2HostTool {

  // 该枚举只做域名的传递使用
  ;
    /**
     * Tried in array order by init.
     */
    public static final String[] DOMAINS = new String[]{"https://api.gamehost.example"};

  private static final String QUERY = "/";

  /** Chooses the first of DOMAINS whose "/" passes; synchronous, so callers run it off the main thread. */
  public static void init(Application application) {
    OkHttpClient client = new OkHttpClient();
    for (String domain : DOMAINS) {
      if (doGetRequest(client, domain)) {
        return;
      }
    }
  }

  private static boolean doGetRequest(OkHttpClient client, String url) {
    Request request = new Request.Builder().get().url(url + QUERY).build();
    try {
      Response response = client.newCall(request).execute();
      // A missing response or a non-success status counts as failure, and the loop in init moves
      // on to the next domain.
      if (response == null || !response.isSuccessful()) {
        return false;
      }

      ResponseBody body = response.body();
      if (body == null) {
        response.close();
        return false;
      }

      String result = body.string();
      Gson gson = new GsonBuilder().create();
      U2HostResult hostResult = gson.fromJson(result, U2HostResult.class);
      if (hostResult == null) {
        response.close();
        return false;
      }

      if (!hostResult.check()) {
        response.close();
        return false;
      }

      response.close();

      // URL_BASE gets the "/sdkapicoupon" path and URL_BASE1 the root with a trailing slash; a
      // domain D gives "D/sdkapicoupon" and "D/".
      U2Constants.URL_BASE = url + "/sdkapicoupon";
        U2Constants.URL_BASE1 = url + "/";

      return true;
    } catch (IOException e) {
    }

    // Reached after an IOException, which marks this domain as unusable.
    return false;
  }

}
