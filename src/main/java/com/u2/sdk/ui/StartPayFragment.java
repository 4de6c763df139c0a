/*
 * The start-coin variant of TTBFragment: type startcoin, with cid and amount taken from the intent
 * instead of setdata.
 */
package com.u2.sdk.ui;

import android.content.Intent;

/** Pays from the start coins (channel 4). */
public class StartPayFragment extends TTBFragment {
    @Override
    public void pay() {
        Intent intent = activity.getIntent();
        balancePay("startcoin", intent.getStringExtra("cid"), intent.getDoubleExtra("paymoney", 0));
    }
}
