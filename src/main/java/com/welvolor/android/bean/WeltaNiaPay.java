/*
 * Holds one payment order, which the game passes to WeltaNiaApi.onPay. The channel keeps this same
 * instance and returns it unchanged through BREventListener.onPayFinished. Nothing here validates
 * any field, so nulls and empty strings pass straight through.
 */
package com.welvolor.android.bean;

/**
 * A payment order. productPrice is in fen. Setters return this so calls can be chained.
 */
public class WeltaNiaPay {
    private String orderNum;
    private String productId;
    /**
     * Kept as text, so any arithmetic needs parsing first; for example "600" means 6.00 yuan.
     */
    private String productPrice;
    private String serverId;
    private String roleId;
    private String roleName;

    public String getOrderNum() {
        return orderNum;
    }

    public WeltaNiaPay setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public WeltaNiaPay setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public WeltaNiaPay setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaPay setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public WeltaNiaPay setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaPay setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }
}
