/*
 * Defines the purchasable products, each with a store id and a duration in milliseconds, and keeps
 * every constructed instance in a static set that findProductById searches by id. The three
 * premium ids are chosen from App.isPremium() once, when the class is initialised.
 */
package tv.alnovia.smarttv.billing;

import android.support.annotation.Nullable;

import com.google.common.base.MoreObjects;

import java.util.HashSet;
import java.util.Set;

import tv.alnovia.smarttv.App;

public class Product {

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String TEST_ID = "android.test.purchased";

    private static final long MILLIS_IN_MINUTE = 60 * 1000;

    /**
     * 60,000 ms times 60 times 24 gives 86,400,000 ms per day; TWELVE_MONTH_SUBSCRIPTION counts
     * 360 days.
     */
    private static final long MILLIS_IN_DAY = MILLIS_IN_MINUTE * 60 * 24;

    /**
     * Declared before the constants, so the set already exists when their constructors run during
     * static initialisation.
     */
    private static final Set<Product> productSet = new HashSet<>();

    public static final Product ONE_MONTH_SUBSCRIPTION = new Product(
            "tv.alnovia.smarttv.subscribe1month.v2", TEST_ID, 30);
    public static final Product THREE_MONTH_SUBSCRIPTION = new Product(
            "tv.alnovia.smarttv.subscribe3months.v2", "android.test.canceled", 90);
    public static final Product SIX_MONTH_SUBSCRIPTION = new Product(
            "tv.alnovia.smarttv.subscribe6months.v2", "android.test.refunded", 180);
    public static final Product TWELVE_MONTH_SUBSCRIPTION = new Product(
            "tv.alnovia.smarttv.subscribe12months.v2", "android.test.item_unavailable", 360);

    /**
     * The premium flag is read once at class initialisation, so a later change in App.isPremium()
     * does not change these ids.
     */
    public static final Product PREMIUM_ONE_DAY_SUBSCRIPTION = new Product(
            App.isPremium() ? "1day_intrigue_tv" : "intrigue_tv_1day", TEST_ID, 1);
    public static final Product PREMIUM_ONE_WEEK_SUBSCRIPTION = new Product(
            App.isPremium() ? "7day_intrigue_tv" : "intrigue_tv_7day", TEST_ID, 7);
    public static final Product PREMIUM_ONE_MONTH_SUBSCRIPTION = new Product(
            App.isPremium() ? "30day_intrigue_tv" : "intrigue_tv_30day", TEST_ID, 30);

    static {
        // The constructor has already added each constant, and the set compares by identity, so
        // these adds change nothing.
        productSet.add(ONE_MONTH_SUBSCRIPTION);
        productSet.add(THREE_MONTH_SUBSCRIPTION);
        productSet.add(SIX_MONTH_SUBSCRIPTION);
        productSet.add(TWELVE_MONTH_SUBSCRIPTION);
        productSet.add(PREMIUM_ONE_DAY_SUBSCRIPTION);
        productSet.add(PREMIUM_ONE_WEEK_SUBSCRIPTION);
        productSet.add(PREMIUM_ONE_MONTH_SUBSCRIPTION);
    }

    // Constructor and properties.

    private final String mRealId;

    private final String mTestId;

    private final long mDuration;

    public Product(String id, String testId, long days) {
        mRealId = id;
        mTestId = testId;
        mDuration = MILLIS_IN_DAY * days;

        // Product does not override equals or hashCode, so this test is by identity; any new
        // Product, including ones built outside this class, is added and becomes findable.
        if (!productSet.contains(this)) {
            productSet.add(this);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("id", getId())
                .toString();
    }

    // Getters.

    public String getId() {
        return mRealId;
    }

    /**
     * The product is exceeded only when strictly past start plus duration. For a one-day product
     * started at 0, a current time of 86,400,000 gives false and 86,400,001 gives true.
     */
    public boolean isExceeded(long startTime, long currentTime) {
        return mDuration + startTime < currentTime;
    }

    public long getDuration() {
        return mDuration;
    }

    @Nullable
    public static Product findProductById(String productId) {
        for (Product product : productSet) {
            if (product.getId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

}
