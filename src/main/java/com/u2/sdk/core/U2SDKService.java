/*
 * Static SDK state plus a short-lived pay-result poll. WaitConfirmationDialog reads PayResult to
 * decide whether "支付完成" may report success.
 */
package com.u2.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.ThreadPoolManager;

/**
 * The SDK's shared state (orientation, engine, app id, the user's balances, the pay result) and
 * its service: started with "login_success" = "payResult" it polls the server for the user's
 * latest order every few seconds, for about a minute, and sets PayResult to 1 once it is paid.
 */
public class U2SDKService extends Service {
    public static boolean appIsLandscape, isVeGameEngine;
    public static int appId, flb;
    public static double ttb, startCoin, djq;
    /** 0 while the payment is pending, 1 once the server has it paid. */
    public static volatile int PayResult;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only; binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "payResult".equals(intent.getStringExtra("login_success"))) {
            ThreadPoolManager.getInstance().addTask(() -> {
                // Worst case is 20 failed checks with a 3 s sleep after each, about 60 s.
                // PayResult is never reset here, so a new poll ends at once unless the starter
                // sets it back to 0 first.
                for (int i = 0; i < 20 && PayResult == 0; i++) {
                    if (U2HttpApi.getInstance(this).payResult()) {
                        PayResult = 1;
                    } else {
                        SystemClock.sleep(3000);
                    }
                }
                // stopSelf(startId) stops the service only if no later start arrived, so
                // overlapping polls do not cut each other short.
                stopSelf(startId);
            });
        }
        // If the process dies mid-poll, the system does not restart it.
        return START_NOT_STICKY;
    }
}
