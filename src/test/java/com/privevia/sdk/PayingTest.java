/*
 * Drives the pay screen through each kind of channel against the local U2 test server, then checks
 * the host's callbacks, the server's balances and the screen. payWith logs in once per test, opens
 * a fresh pay screen for 30 and presses pay on one channel row. pageStarted then picks out the
 * payment page that press launched. The screen and user fields carry one session across payWith
 * calls, so a test can pay several times as the same user.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.u2.sdk.R;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.ui.WXH5PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import u2server.U2Server;

/** Paying from the pay screen, for each kind of channel. */
public class PayingTest extends U2Harness {
    /**
     * Null until a test's first payWith. JUnit makes a new instance for each test, so every test
     * starts without a session.
     */
    private U2PayActivity screen;
    private U2Server.User user;

    private void payWith(int position) throws Exception {
        if (screen == null) {
            initAndLogin();
            user = server.users.values().iterator().next();
        }
        screen = pay("30");
        shadowOf((ListView) screen.findViewById(R.id.lv_pay)).performItemClick(position);
        tap(screen.findViewById(R.id.btn_pay));
    }

    private ShadowActivity.IntentForResult pageStarted() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep what it polled. Starts with a request code
        // other than 200 are consumed and skipped.
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && 200 == started[0].requestCode);
        return started[0];
    }

    @Test
    public void nothingLeftToPayIsPaidAtOnce() throws Exception {
        initAndLogin();
        user = server.users.values().iterator().next();
        // The order takes 30 of these 40 flb (40 − 30 = 10, checked below) and leaves nothing to
        // pay, so the server settles it at once and no payment page opens.
        user.flb = 40;
        screen = pay("30");
        tap(screen.findViewById(R.id.fuli_open));
        tap(screen.findViewById(R.id.btn_pay));
        waitFor(screen::isFinishing);
        assertEquals("onChannelPay(1, null, null)", host.get(host.size() - 1));
        assertEquals(10, user.flb);
        assertTrue(user.orders.get(0).paid);
    }

    @Test
    public void alipayComesBackUnpaidThenTheDialogGivesTheOutcome() throws Exception {
        payWith(0);
        ShadowActivity.IntentForResult alipay = pageStarted();
        assertEquals(U2AliPayActivity.class.getName(), alipay.intent.getComponent().getClassName());
        assertEquals(30.0, alipay.intent.getDoubleExtra("money", 0), 0);
        // money carries the listed 30, while data is the order string the server built from
        // paymoney, hence total_amount=27.0.
        assertTrue(alipay.intent.getStringExtra("data").contains("total_amount=27.0"));
        // Robolectric only records started activities, so the Alipay screen is built by hand.
        // PayTask here always answers 6001, so the screen finishes unpaid.
        Activity alipayScreen = Robolectric.buildActivity(U2AliPayActivity.class, alipay.intent).setup().get();
        waitFor(alipayScreen::isFinishing);
        shadowOf(screen).receiveResult(alipay.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商品：60钻石\n金额：27.0元\n方式：支付宝", shadowOf(dialog).getMessage().toString());

        // While the server still has the order unpaid, confirming gives this toast and keeps the
        // dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("暂未查询到支付结果，请完成支付后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        server.markLatestPaid(user.uid);
        // Robolectric records the started service without running it, so the test runs it itself
        // and waits for its poll to set PayResult to 1.
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(U2SDKService.class, poll).create().startCommand(0, 1);
        waitFor(() -> 1 == U2SDKService.PayResult);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onChannelPay(1, null, null)", host.get(host.size() - 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelInTheDialogReportsTheCancel() throws Exception {
        payWith(0);
        shadowOf(screen).receiveResult(pageStarted().intent, Activity.RESULT_CANCELED, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("onChannelPay(2, null, null)", host.get(host.size() - 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void h5ChannelsLoadTheServersPageWithTheirReferer() throws Exception {
        payWith(1);
        Intent page = pageStarted().intent;
        assertEquals("http://box.sdkvendor.example", page.getStringExtra("refer"));
        WebView web = (WebView) ((ViewGroup) Robolectric.buildActivity(WXH5PayActivity.class, page).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getStringExtra("data"), shadowOf(web).getLastLoadedUrl());
        assertTrue(page.getStringExtra("data").startsWith(server.url() + "/h5pay?orderid="));
        assertEquals("http://box.sdkvendor.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        payWith(6);
        assertEquals("http://sdk.sdkvendor.example/", pageStarted().intent.getStringExtra("refer"));

        // With isVeGameEngine set, the order is still made but no page with request code 200 may
        // start. Resetting toasts keeps an earlier 下单成功 from ending the wait at once.
        U2SDKService.isVeGameEngine = true;
        ShadowToast.reset();
        payWith(6);
        waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The flag is static and would carry into later tests.
        U2SDKService.isVeGameEngine = false;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(200, started.requestCode);
        }
    }

    @Test
    public void aRefusedOrderShowsTheServersMessage() throws Exception {
        initAndLogin();
        screen = pay("30");
        tap(screen.findViewById(R.id.fuli_open));
        // The screen has already set up its flb offer, so dropping the server's flb to 5 now makes
        // the request ask for more than the server holds.
        server.users.values().iterator().next().flb = 5;
        tap(screen.findViewById(R.id.btn_pay));
        waitFor(() -> "福利币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Only init and login reached the host, because a refused order makes no pay callback.
        assertEquals(2, host.size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void balancesPayAndShrinkUntilTooSmall() throws Exception {
        // Row 2 + i draws on balances[i] and must leave left[i] there. Rows 3 and 5 both use
        // startCoin.
        String[] balances = {"ttb", "startCoin", "djq", "startCoin"};
        double[] left = {230, 30, 20, 3};
        for (int i = 0; i < 4; i++) {
            payWith(2 + i);
            waitFor(screen::isFinishing);
            assertEquals("onChannelPay(1, null, null)", host.get(host.size() - 1));
            assertEquals(left[i], U2Server.User.class.getField(balances[i]).getDouble(user), 0.001);
        }
        // Each payment takes 27, so row 5 took startCoin from 30 to 3. A second 27 is refused with
        // 余额不足, and the 3 stays.
        payWith(5);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, user.startCoin, 0.001);
        assertFalse(screen.isFinishing());
    }
}
