/*
 * Loads the signed-in user's coupons off the main thread, then shows them in a list dialog and
 * hands the pick to the listener.
 */
package com.u2.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

/** The coupon choice: the user's unused coupons from the server, then "不使用抵扣券" for none. */
public class DeductionDialog {
    public static void show(final Activity activity, final SetOnSelectDeduction listener) {
        new U2Task<DeductionInfoResult>(new U2TaskCore<DeductionInfoResult>() {
            @Override
            public DeductionInfoResult doInBackground() {
                return U2HttpApi.getInstance(activity).getDeductionInfo();
            }

            @Override
            public void onPostExecute(DeductionInfoResult result) {
                // A failed request or missing data gives an empty list, so the dialog still opens,
                // with only the no-coupon row.
                final List<DeductionInfoResult.DataBean> coupons = result == null || result.data == null ? new ArrayList<>() : result.data;
                String[] items = new String[coupons.size() + 1];
                for (int i = 0; i < coupons.size(); i++) {
                    // The amount prints as a double: a 5 coupon reads 5.0元抵扣券.
                    items[i] = coupons.get(i).getCoupon_money() + "元抵扣券";
                }
                items[coupons.size()] = "不使用抵扣券";
                // The position maps back to the list. With coupons of 5 and 12.5, which 0 gives
                // the 5 coupon, 1 gives the 12.5 one, and 2 (equal to size) gives null. Dismissing
                // without a pick calls nothing.
                new AlertDialog.Builder(activity).setTitle("请选择抵扣券").setItems(items, (dialog, which) ->
                        listener.getDeduction(which < coupons.size() ? coupons.get(which) : null)).show();
            }
        }).execute();
    }
}
