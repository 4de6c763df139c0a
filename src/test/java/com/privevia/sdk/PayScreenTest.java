/*
 * Robolectric tests of the screen that plugin.pay opens. They check the extras requestPay copies,
 * the channel rows and their balances, and how the price reacts to the channel, the welfare toggle
 * fuli_open and the subsidy toggle charge_bill_open. The server gives discount 0.9, isbill 1,
 * discountbi 0.876, djq 1 and a welfare balance of 20.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.R;
import com.u2.sdk.ui.U2PayActivity;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import u2server.U2Server;

/** The pay screen that plugin.pay opens: channels, pricing, welfare coins, the subsidy and close. */
public class PayScreenTest extends U2Harness {
    private U2PayActivity screen;

    private U2PayActivity open() throws Exception {
        initAndLogin();
        return screen = pay("30");
    }

    private void pick(int position) {
        shadowOf((ListView) screen.findViewById(R.id.lv_pay)).performItemClick(position);
    }

    private String price() {
        // Price plus discount label, e.g. 27.00元(9.0折) for 30 at 0.9.
        return text(screen, R.id.values) + text(screen, R.id.discount);
    }

    @Test
    public void payOpensTheScreenForTheOrderWithChannelsAndBalances() throws Exception {
        open();
        Intent extras = screen.getIntent();
        // The order's values, then the cached init settings, in requestPay's order; money "30"
        // arrives as 30.0.
        assertEquals("r1 s1 60钻石 60钻石 ext-1 30.0 0.9 1 0.876 1", extras.getStringExtra("roleid") + " "
                + extras.getStringExtra("serverid") + " " + extras.getStringExtra("productname") + " "
                + extras.getStringExtra("productdesc") + " " + extras.getStringExtra("attach") + " "
                + extras.getDoubleExtra("money", 0) + " " + extras.getDoubleExtra("discount", 0) + " "
                + extras.getIntExtra("isbill", 0) + " " + extras.getDoubleExtra("discountbi", 0) + " " + extras.getIntExtra("djq", 0));
        ListView list = screen.findViewById(R.id.lv_pay);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_paymethod)).getText()).append(((TextView) row.findViewById(R.id.tv_balance)).getText()).append(";");
        }
        // Seven rows in server order. pick() positions refer to these: 2 is platform coins, 4
        // vouchers, 5 start coins and 6 the last row.
        assertEquals("支付宝;微信;平台币(余额:500.0);赠送平台币(余额:300.0);代金券(余额:50.0);启动币(余额:300.0);云闪付;", rows.toString());
        assertEquals("27.00元(9.0折)", price());
        assertEquals("余额:20", text(screen, R.id.reduce_fuli));
    }

    @Test
    @Config(qualifiers = "land")
    public void aLandscapeGameGetsTheLandscapeScreen() throws Exception {
        open();
        // Landscape lays out the channel list's parent horizontally; the pricing is unchanged.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) screen.findViewById(R.id.lv_pay).getParent()).getOrientation());
        assertEquals("27.00元(9.0折)", price());
    }

    @Test
    public void anOrderWithoutAKeyOpensNoScreen() throws Exception {
        initAndLogin();
        try {
            // put with null removes server_id from the order JSON, so plugin.pay throws before any
            // activity starts.
            plugin.pay(order("30").put("server_id", null));
            fail();
        } catch (JSONException expected) {
            assertNull(shadowOf(game).getNextStartedActivity());
        }
    }

    @Test
    public void eachChannelKindIsPricedItsOwnWay() throws Exception {
        open();
        pick(2);
        // Platform coins: 27 yuan × 10 = 270.0.
        assertEquals("270.0平台币(9.0折)", price());
        pick(4);
        // Vouchers show the full 30.0 with no discount label.
        assertEquals("30.0元", price());
        pick(5);
        // Start coins take the discount, but the coupon row reads 不支持.
        assertEquals("27.0元(9.0折)不支持", price() + text(screen, R.id.tv_deduction));
    }

    @Test
    public void welfareCoinsCoverAtMostWhatIsLeft() throws Exception {
        open();
        tap(screen.findViewById(R.id.fuli_open));
        // Welfare on gives (30 − 20) × 0.9 = 9.00, and switching it off restores 27.00.
        assertEquals("9.00元(9.0折)", price());
        tap(screen.findViewById(R.id.fuli_open));
        assertEquals("27.00元(9.0折)", price());
        // With 40 coins only the 30 left is used, so the price stops at 0.00.
        server.users.values().iterator().next().flb = 40;
        screen.finish();
        screen = pay("30");
        tap(screen.findViewById(R.id.fuli_open));
        assertEquals("0.00元(9.0折)", price());
    }

    @Test
    public void subsidyAndWelfareCoinsRefuseEachOther() throws Exception {
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bill_re).getVisibility());
        // The expected figures fit 0.88: 1 − 0.88 = 12.0%, and further down 30 × 0.88 = 26.40 at
        // 8.8折.
        assertEquals("优惠12.0%", text(screen, R.id.discount_bill));
        tap(screen.findViewById(R.id.charge_bill_open));
        tap(screen.findViewById(R.id.fuli_open));
        // With the subsidy already on, turning welfare on is refused with this toast.
        assertEquals("百亿补贴不能与福利币同时使用", ShadowToast.getTextOfLatestToast());
        pick(4);
        // The voucher row keeps the subsidy here and shows the 8.8折 label.
        assertEquals("27.0元(8.8折)", price());
        tap(screen.findViewById(R.id.charge_bill_open));
        tap(screen.findViewById(R.id.fuli_open));
        ShadowToast.reset();
        // Now welfare is on and the subsidy off, so turning the subsidy on is refused in the same
        // way.
        tap(screen.findViewById(R.id.charge_bill_open));
        assertEquals("百亿补贴不能与福利币同时使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothTogglesRepriceChannelEleven() throws Exception {
        // Makes the last row channel 11, which the screen reprices under both toggles.
        server.data.channels.get(6).channelId = 11;
        open();
        pick(6);
        tap(screen.findViewById(R.id.fuli_open));
        assertEquals("9.00元(9.0折)", price());
        tap(screen.findViewById(R.id.fuli_open));
        tap(screen.findViewById(R.id.charge_bill_open));
        // 30 × 0.88 = 26.40, and the order records exactly this amount.
        assertEquals("26.40元(8.8折)", price());
        tap(screen.findViewById(R.id.btn_pay));
        List<U2Server.Order> orders = server.users.values().iterator().next().orders;
        waitFor(() -> !orders.isEmpty());
        assertEquals(26.4, orders.get(0).amount, 0);
    }

    @Test
    public void vouchersTakeTheSubsidyOnlyWithDjqOne() throws Exception {
        // With djq 0 the voucher row refuses the subsidy whichever comes first. Picking vouchers
        // drops a subsidy that is on, and turning it on afterwards is refused, so the price stays
        // at 30.0.
        server.data.games.get(0).djq = 0;
        open();
        tap(screen.findViewById(R.id.charge_bill_open));
        pick(4);
        assertEquals("所选支付方式暂不支持百亿补贴 30.0元 请选择抵扣券", ShadowToast.getTextOfLatestToast() + " " + price() + " " + text(screen, R.id.tv_deduction));
        tap(screen.findViewById(R.id.charge_bill_open));
        assertEquals("所选方式暂不支持百亿补贴 30.0元", ShadowToast.getTextOfLatestToast() + " " + price());
    }

    @Test
    public void noSubsidyRowWithoutIsbill() throws Exception {
        server.data.games.get(0).isbill = 0;
        open();
        // isbill 0 hides the subsidy row entirely.
        assertEquals(View.GONE, screen.findViewById(R.id.bill_re).getVisibility());
    }

    @Test
    public void closeReportsTheCancelAndFinishes() throws Exception {
        open();
        tap(screen.findViewById(R.id.clear));
        // The last call the host side logged is onChannelPay with 2 and two nulls.
        assertEquals("onChannelPay(2, null, null)", host.get(host.size() - 1));
        assertTrue(screen.isFinishing());
    }
}
