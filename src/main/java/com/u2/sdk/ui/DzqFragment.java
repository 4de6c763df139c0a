/*
 * The voucher variant of TTBFragment: type djq, with cid and amount read from the intent instead
 * of setdata.
 */
package com.u2.sdk.ui;

import android.content.Intent;

/** Pays from the vouchers (channel 2). */
public class DzqFragment extends TTBFragment {
    @Override
    public void pay() {
        Intent intent = activity.getIntent();
        balancePay("djq", intent.getStringExtra("cid"), intent.getDoubleExtra("paymoney", 0));
    }
}
