/*
 * The Gson target for /coupons. data may be null, which DeductionDialog treats as no coupons.
 */
package com.u2.sdk.domain;

import java.util.List;

/** The server's list of the user's unused coupons. */
public class DeductionInfoResult {
    public int code;
    public String msg;
    public List<DataBean> data;

    /**
     * Gson fills the private fields from the keys id and coupon_money.
     */
    public static class DataBean {
        private int id;
        private double coupon_money;

        public int getId() {
            return id;
        }

        public double getCoupon_money() {
            return coupon_money;
        }
    }
}
