/*
 * The Gson target for /sumpay and /balancepay; TTBFragment treats only code 1 as success.
 */
package com.u2.sdk.domain;

/** The server's answer to an order: code 11 paid at once, 1 placed (data to pay with, h5 "0" for Alipay). */
public class ResultCode {
    public int code;
    public String msg;
    public String data;
    public String h5;
}
