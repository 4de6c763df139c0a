/*
 * Called on the main thread after a pick in DeductionDialog.
 */
package com.u2.sdk.domain;

/** Receives the coupon chosen in DeductionDialog, or null for none. */
public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfoResult.DataBean data);
}
