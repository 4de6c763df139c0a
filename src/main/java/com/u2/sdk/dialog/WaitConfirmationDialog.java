/*
 * The three statics are read in the constructor, so they must be set before the dialog is built.
 * The dialog itself only reads U2SDKService.PayResult and never queries the server.
 */
package com.u2.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;

import third.toast.U2Toast;

/**
 * Asks for the outcome once a payment page is back: "支付完成" reports success only when the
 * server has the order paid (U2SDKService.PayResult 1), else it stays; "取消" reports the cancel.
 * Either outcome closes the pay screen.
 */
public class WaitConfirmationDialog extends AlertDialog {
    public static double money;
    public static String productdesc;
    /** "zfb" for Alipay, "h5" for the H5 page. */
    public static String paytype;
    private final Activity activity;

    public WaitConfirmationDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        // Not cancelable, so the back key cannot close it; the user must choose one of the two
        // buttons.
        setCancelable(false);
        setTitle("支付确认");
        // Any paytype other than zfb, null included, shows as H5支付.
        setMessage("商品：" + productdesc + "\n金额：" + money + "元\n方式：" + ("zfb".equals(paytype) ? "支付宝" : "H5支付"));
        // A null listener still creates the button, so onCreate can find it and attach the real
        // handler.
        setButton(BUTTON_POSITIVE, "支付完成", (OnClickListener) null);
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> {
            U2BridgeDelegate.bridge.pay(false, "取消支付" + "  金额：" + money);
            // Cancel reports failure with the amount, e.g. 取消支付  金额：30.0, and closes the pay
            // screen.
            activity.finish();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than through setButton, so that the dialog stays open while unpaid.
        getButton(BUTTON_POSITIVE).setOnClickListener(view -> {
            // If the poll has not yet marked the order paid, the dialog stays and the user may tap
            // again later.
            if (1 == U2SDKService.PayResult) {
                U2BridgeDelegate.bridge.pay(true, "支付成功" + "  金额：" + money);
                dismiss();
                activity.finish();
            } else {
                new U2Toast().showShort("暂未查询到支付结果，请完成支付后再试");
            }
        });
    }
}
