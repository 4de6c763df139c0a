/*
 * Robolectric tests of coupon choice on the pay screen, run against the server held by U2Harness.
 * Each test inits, logs in, opens pay for 30 and clicks a channel row, then drives the coupon
 * dialog. It checks the price text and what the server recorded, with discount 0.9 and coupons of
 * 5 and 12.5.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.u2.sdk.R;
import com.u2.sdk.ui.U2PayActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import u2server.U2Server;

/** Coupons on the pay screen: 30 yuan at discount 0.9, coupons of 5 and 12.5 yuan. */
public class CouponTest extends U2Harness {
    private U2PayActivity screen;
    private U2Server.User user;

    /**
     * position is the channel row: 0 is Alipay and 2 is platform coins, in the row order that
     * PayScreenTest checks.
     */
    private void open(int position) throws Exception {
        initAndLogin();
        // The first user in the server is taken to be the one just logged in.
        user = server.users.values().iterator().next();
        screen = pay("30");
        shadowOf((ListView) screen.findViewById(R.id.lv_pay)).performItemClick(position);
    }

    /** Opens the coupon row's choice; item is the row to choose, or -1 to only read the rows. */
    private String[] choose(int item) {
        // The reset makes sure the dialog read below is the one this tap opens, not an earlier
        // one.
        ShadowAlertDialog.reset();
        tap(screen.findViewById(R.id.charge_rl_deduction));
        // The dialog appears only after the coupon request returns through U2Task, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String[] items = new String[dialog.getListView().getCount()];
        for (int i = 0; i < items.length; i++) items[i] = dialog.getListView().getItemAtPosition(i).toString();
        if (item >= 0) shadowOf(dialog).clickOnItem(item);
        return items;
    }

    private String price() {
        // Joins the price and the coupon label, e.g. 22.50元 5.0元抵扣券.
        return text(screen, R.id.values) + " " + text(screen, R.id.tv_deduction);
    }

    @Test
    public void aCouponLowersAServerOrderAndGoesWithIt() throws Exception {
        open(0);
        // The coupon comes off before the discount: (30 − 5) × 0.9 = 22.50.
        assertEquals(Arrays.asList("5.0元抵扣券", "12.5元抵扣券", "不使用抵扣券"), Arrays.asList(choose(0)));
        assertEquals("22.50元 5.0元抵扣券", price());
        tap(screen.findViewById(R.id.btn_pay));
        // The Alipay row places a server order, whose cid must be the chosen coupon's id.
        waitFor(() -> user.orders.size() == 1);
        assertEquals(String.valueOf(user.coupons.get(0).id), user.orders.get(0).cid);
    }

    @Test
    public void aCouponPaidWithPlatformCoinsIsUsedUp() throws Exception {
        open(2);
        choose(0);
        // (30 − 5) × 0.9 = 22.5 yuan, shown as 225.0 platform coins, ten coins to the yuan.
        assertEquals("225.0平台币 5.0元抵扣券", price());
        tap(screen.findViewById(R.id.btn_pay));
        waitFor(screen::isFinishing);
        assertEquals(String.valueOf(user.coupons.get(0).id), user.orders.get(0).cid);
        // A balance of 500 minus 225 leaves 275.
        assertEquals(275, user.ttb, 0.001);
        screen = pay("30");
        // Reopening lists only the 12.5 coupon, since the 5 coupon is used up.
        assertEquals(Arrays.asList("12.5元抵扣券", "不使用抵扣券"), Arrays.asList(choose(-1)));
    }

    @Test
    public void welfareCoinsCoverWhatTheCouponLeaves() throws Exception {
        open(0);
        tap(screen.findViewById(R.id.fuli_open));
        choose(1);
        // 30 − 12.5 leaves 17.5. The welfare coins cover only the whole 17 of it, so (17.5 − 17) ×
        // 0.9 = 0.45 and the order records flb 17.
        assertEquals("0.45元 12.5元抵扣券", price());
        tap(screen.findViewById(R.id.btn_pay));
        waitFor(() -> user.orders.size() == 1);
        assertEquals(17, user.orders.get(0).flb);
    }

    @Test
    public void noCouponBringsThePriceBack() throws Exception {
        open(0);
        choose(0);
        choose(2);
        // Picking the last row drops the coupon: 30 × 0.9 = 27.00, and the label returns to its
        // prompt.
        assertEquals("27.00元 请选择抵扣券", price());
    }

    @Test
    public void theSubsidyClosesTheCouponRow() throws Exception {
        open(0);
        // With the subsidy on, the coupon row reads 不可用 and a tap opens no dialog.
        tap(screen.findViewById(R.id.charge_bill_open));
        assertEquals("不可用", text(screen, R.id.tv_deduction));
        ShadowAlertDialog.reset();
        tap(screen.findViewById(R.id.charge_rl_deduction));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
