/*
 * Tests for paid channel packages and subscriptions against a fake store. store() hands
 * AppTestBase a PlayStore subclass that records every product asked for in mAsked and reports each
 * product in mOwned as bought at mPurchaseTime. Tests fill mOwned and mPurchaseTime before
 * startLoaded, so the first purchase query already sees them. openPackage moves to the packages
 * tab and clicks a package row by title, and the tests then read the package info panel, the
 * channel list and the options menu.
 */
package tv.alnovia.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import host.PlayStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import info.hoang8f.android.segmented.SegmentedGroup;
import it.sephiroth.android.library.widget.HListView;

import tv.alnovia.smarttv.ad.AdManager;
import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.tv.Channel;

public class PackagesTest extends AppTestBase {
    /**
     * Milliseconds in a day (86,400,000), used to age a purchase by 31 days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The products the store is asked to sell, and those it answers as owned (test code only). */
    private final List<String> mAsked = new ArrayList<>();
    private final List<String> mOwned = new ArrayList<>();
    /**
     * A purchase defaults to the current time; one test moves it 31 days back to make a one-month
     * subscription run out.
     */
    private long mPurchaseTime = System.currentTimeMillis();

    @Override
    protected PlayStore store() {
        // An anonymous subclass that keeps the base store's answers and only adds to them.
        return new PlayStore() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                mAsked.add(sku);
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                // Appends each owned product to the base answer's two parallel lists: the product
                // id to the item list, and a JSON object with productId and purchaseTime to the
                // data list. Both lists must already be present in the bundle.
                Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
                for (String sku : mOwned) {
                    try {
                        answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
                        answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(new JSONObject()
                                .put("productId", sku).put("purchaseTime", mPurchaseTime).toString());
                    } catch (org.json.JSONException e) {
                        // Turns the checked JSON exception into a test failure.
                        throw new AssertionError(e);
                    }
                }
                return answer;
            }
        };
    }

    /**
     * Adapter item at a position of the channel list; it may be a header string, a Channel or a
     * Package.
     */
    private Object row(int position) {
        return channelList().getAdapter().getItem(position);
    }

    /**
     * Selects tab 2 and waits for more than two rows. It then clicks every Package row whose title
     * matches, and waits until the progress bar exists and is gone, so the info panel is filled in
     * before it is returned.
     */
    private View openPackage(String title) {
        selectTab(2);
        waitFor(() -> channelList().getAdapter().getCount() > 2);
        for (int i = 0; i < channelList().getAdapter().getCount(); i++) {
            if (row(i) instanceof tv.alnovia.smarttv.tv.Package
                    && ((tv.alnovia.smarttv.tv.Package) row(i)).getTitle().equals(title)) {
                channelList().performItemClick(null, i, i);
            }
        }
        // The progress bar can be absent before the panel appears, hence the null check.
        waitFor(() -> view(R.id.progressBar) != null && view(R.id.progressBar).getVisibility() == View.GONE);
        return view(R.id.package_info_fragment);
    }

    @Test
    public void tvPlusListsThePackagesAndBuyAsksTheStoreWhichAnswersUnpaid() {
        startLoaded();
        View info = openPackage("Cinema");
        assertEquals(View.VISIBLE, info.getVisibility());
        // Before any purchase the list's first row is the "Packages" header.
        assertEquals("Packages", row(0));
        assertEquals("Cinema", ((TextView) info.findViewById(R.id.package_info_title)).getText().toString());
        HListView strip = info.findViewById(R.id.package_info_channels_list);
        // The strip's first child holds the package's two channel items.
        assertEquals(2, ((ViewGroup) strip.getChildAt(0)).getChildCount());

        SegmentedGroup durations = info.findViewById(R.id.package_info_channels_purchase_segmented_group);
        assertEquals(2, durations.getChildCount());
        assertEquals("1 month", ((RadioButton) durations.getChildAt(0)).getText().toString());
        assertEquals("3 months", ((RadioButton) durations.getChildAt(1)).getText().toString());
        Button buy = info.findViewById(R.id.package_info_channels_buy);
        // The price follows the chosen duration: 1.99 for one month, and 4.99 after checking the
        // three-month button.
        assertEquals("Buy for 1.99 USD", buy.getText().toString());
        ((RadioButton) durations.getChildAt(1)).setChecked(true);
        assertEquals("Buy for 4.99 USD", buy.getText().toString());

        buy.performClick();
        waitFor(() -> mAsked.contains("tv.alnovia.package.cinema.3months"));
        // The fake store's default answer owns nothing, so after Buy the purchase list is still
        // empty.
        assertTrue(BillingManager.getInstance().getPurchasedProductList().isEmpty());
    }

    @Test
    public void unpaidTheAdsSwitchOnAndTheSubscribeItemsShowAndAskTheStore() {
        startLoaded();
        // With nothing bought, ads switch on and the subscribe items are visible in the menu.
        waitFor(() -> AdManager.getInstance().isEnabled());
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.action_subscribe1month).isVisible());
        assertTrue(menu.findItem(R.id.action_subscribe12month).isVisible());

        // Choosing the six-month item must ask the store for the matching product.
        mActivity.onOptionsItemSelected(menu.findItem(R.id.action_subscribe6month));
        waitFor(() -> mAsked.contains("tv.alnovia.smarttv.subscribe6months.v2"));
    }

    @Test
    public void aPaidPackageJoinsItsChannelsToTheListAndShowsItsPeriod() {
        // Owned before start, so the first purchase query returns it. The list's header then
        // becomes the package title and its channel follows.
        mOwned.add("tv.alnovia.package.cinema.1month");
        startLoaded();
        View info = openPackage("Cinema");
        waitFor(() -> row(0).equals("Cinema"));
        assertEquals("Cinema One", ((Channel) row(1)).getTitle());
        assertEquals("Subscription period: 1 month",
                ((TextView) info.findViewById(R.id.package_info_subscription_period)).getText().toString());
        // A paid package shows its period instead of the Buy button.
        assertEquals(View.GONE, info.findViewById(R.id.package_info_channels_buy).getVisibility());
    }

    @Test
    public void aSubscriptionSwitchesTheAdsOff() {
        // An owned subscription fills the purchase list, turns ads off and hides the subscribe
        // item.
        mOwned.add("tv.alnovia.smarttv.subscribe1month.v2");
        startLoaded();
        waitFor(() -> !BillingManager.getInstance().getPurchasedProductList().isEmpty());
        assertFalse(AdManager.getInstance().isEnabled());
        assertFalse(optionsMenu().findItem(R.id.action_subscribe1month).isVisible());
    }

    @Test
    public void aSubscriptionThatRanOutDoesNotCount() {
        mOwned.add("tv.alnovia.smarttv.subscribe1month.v2");
        // Bought 31 days ago, a one-month subscription has run out, so the purchase list stays
        // empty and ads are on.
        mPurchaseTime = System.currentTimeMillis() - 31 * DAY;
        startLoaded();
        waitFor(() -> AdManager.getInstance().isEnabled());
        assertTrue(BillingManager.getInstance().getPurchasedProductList().isEmpty());
    }
}
