/*
 * The base of the balance payments. The caller sets the activity with setContext and, for this
 * class, the coupon id and amount with setdata, then calls pay. balancePay posts to /balancepay on
 * the pool, then on the main thread it either reports success and finishes, or re-enables the pay
 * button.
 */
package com.u2.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

/**
 * Pays from the platform coins (channel 1, type "ptb") or the gifted coins (channel 5, "guazi").
 * The order's other values are the extras that topUpView put on the activity's intent.
 */
public class TTBFragment extends Fragment {
    /**
     * Set through setContext before pay; the fragment never uses getActivity for it.
     */
    protected FragmentActivity activity;
    private String cid;
    private double payMoney;

    public void setdata(String cid, double payMoney) {
        this.cid = cid;
        this.payMoney = payMoney;
    }

    public void setContext(FragmentActivity activity) {
        this.activity = activity;
    }

    public void pay() {
        // The type comes from the intent's type extra, while cid and amount are the setdata
        // values, null and 0 if setdata was never called.
        balancePay(activity.getIntent().getStringExtra("type"), cid, payMoney);
    }

    /** Asks the server to pay from the balance of that type; success closes the pay screen. */
    protected void balancePay(final String type, final String cid, final double payMoney) {
        // The extras are read once on the main thread and reused both for the request and for the
        // success message.
        final Bundle extras = activity.getIntent().getExtras();
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(activity).balancePay(type, cid, payMoney, extras);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                if (result != null && 1 == result.code) {
                    // The message uses the order's money extra, not payMoney: a 30 order reads
                    // 支付成功  金额：30.0 whatever was deducted.
                    U2BridgeDelegate.bridge.pay(true, "支付成功" + "  金额：" + extras.getDouble("money"));
                    activity.finish();
                } else {
                    // Makes btn_pay, found by resource name, clickable again so the user can
                    // retry.
                    activity.findViewById(MResource.getIdByName(activity, "id", "btn_pay")).setClickable(true);
                    // A null result shows 支付失败; otherwise the server's msg is shown.
                    new U2Toast().showShort(result == null ? "支付失败" : result.msg);
                }
            }
        }).execute();
    }
}
