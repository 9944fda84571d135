/*
 * Immutable holder of one store product's id, price and currency code, as filled by
 * PurchaseDetailsTask; the price stays the string the store returned and is not parsed into a
 * number.
 */
package tv.alnovia.smarttv.billing;

/**
 * A store's details of one product: its id and its price.
 */
public class PurchaseItem {
    private final String mProductId;
    private final String mPrice;
    private final String mPriceCurrencyCode;

    public PurchaseItem(String productId, String price, String priceCurrencyCode) {
        mProductId = productId;
        mPrice = price;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
