/*
 * An immutable order from the game. requestPay parses money to a double, so it must be numeric,
 * for example "30", while the rest go through as strings.
 */
package com.u2.sdk.core.model;

/** One order that the game asks the pay screen to pay. */
public class U2PayParams {
    public final String roleId, money, serverId, productName, productDesc, extend;

    public U2PayParams(String roleId, String money, String serverId, String productName, String productDesc, String extend) {
        this.roleId = roleId;
        this.money = money;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.extend = extend;
    }
}
