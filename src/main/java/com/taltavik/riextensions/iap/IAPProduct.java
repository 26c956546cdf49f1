/*
 * A plain record that its constructor fills field by field; every field is public and may be
 * changed afterwards. purchase is null when no purchase is held, and the price comes both as
 * display text (price with currencyCode) and as the number priceAmountMicros.
 */
package com.taltavik.riextensions.iap;

/**
 * A store product with its price, and the purchase of it that is held, if any.
 */
public class IAPProduct {
    public String productId;
    public String title;
    public String description;
    public String price;
    public String currencyCode;
    public IAPPurchase purchase;
    public String itemType;
    public long priceAmountMicros;

    public IAPProduct(String productId, String title, String description, String price, String currencyCode, IAPPurchase purchase, String itemType, long priceAmountMicros) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.purchase = purchase;
        this.itemType = itemType;
        this.priceAmountMicros = priceAmountMicros;
    }
}
