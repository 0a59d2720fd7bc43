/*
 * Holds one purchase request: the game's order id, price, count, product id, name and description,
 * an ext string, currency and a standard flag. Each is set on its own, with no checks and no
 * defaults beyond Java's, and a PayInfoWrapper carries it beside the union OrderInfo into
 * IPay.pay.
 */
package com.zenrotor.huounion.sdk.pay;

/**
 * What the game sells: the game's order id and the product.
 */
public class PayInfo {
    private String cpOrderId;
    /**
     * Stored exactly as given, so zero or negative prices pass through. As a float it cannot hold
     * amounts such as 0.1 exactly.
     */
    private float productPrice;
    private int productCnt;
    private String productId;
    private String productName;
    private String productDesc;
    private String ext;
    private String currency;
    /**
     * An int flag with no named values here; left unset it stays 0.
     */
    private int isStandard;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductCnt() {
        return productCnt;
    }

    public void setProductCnt(int productCnt) {
        this.productCnt = productCnt;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }
}
