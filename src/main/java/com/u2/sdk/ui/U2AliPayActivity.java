/*
 * Runs Alipay's blocking payV2 on the pool with the order string from the data extra, then shows
 * the memo and closes, returning control to the activity that started it.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.Map;

import third.toast.U2Toast;

/** Pays the server's order string ("data") with Alipay, shows Alipay's memo and finishes. */
public class U2AliPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderInfo = getIntent().getStringExtra("data");
        new U2Task<Map<String, String>>(new U2TaskCore<Map<String, String>>() {
            @Override
            public Map<String, String> doInBackground() {
                // payV2 blocks until Alipay's flow ends; true asks it to show its loading
                // indicator.
                return new PayTask(U2AliPayActivity.this).payV2(orderInfo, true);
            }

            @Override
            public void onPostExecute(Map<String, String> result) {
                // The map's resultStatus is not read; only memo is shown, and the activity
                // finishes either way.
                new U2Toast().showShort(result.get("memo"));
                finish();
            }
        }).execute();
    }
}
