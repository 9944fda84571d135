/*
 * Runs off the main thread. It asks the billing service for this package's in-app purchases,
 * parses each purchase JSON and maps its productId to a Product. A product is kept only while its
 * duration has not run out by the current time. A non-zero response code yields an empty list, and
 * a remote or JSON error is logged and returns whatever was gathered before it.
 */
package tv.alnovia.smarttv.billing.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.billing.Product;
import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * Asks the store which products the user owns. A product whose duration has run out since its
 * purchase time is not owned any more.
 */
public class CheckPurchaseTask extends AsyncTask<Void, Void, List<Product>> {
    private static final SimpleLogger sLogger = new SimpleLogger(CheckPurchaseTask.class.getSimpleName());

    private final Context mContext;
    private final IInAppBillingService mService;

    public CheckPurchaseTask(Context context, IInAppBillingService service) {
        mContext = context;
        mService = service;
    }

    /**
     * Only an alias of execute; AsyncTask lets each instance run just once, and a second call
     * throws.
     */
    public void executeContent(Void... params) {
        execute(params);
    }

    @Override
    protected List<Product> doInBackground(Void... params) {
        List<Product> owned = new ArrayList<>();
        try {
            // A null continuation token requests the first page of results, and this task reads no
            // further pages.
            Bundle purchases = mService.getPurchases(BillingManager.IN_APP_PURCHASE_VERSION,
                    mContext.getPackageName(), Product.ITEM_TYPE_INAPP, null);
            if (purchases.getInt("RESPONSE_CODE") != 0) {
                return owned;
            }
            List<String> dataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // One clock reading for the whole loop, so every purchase is judged against the same
            // instant.
            long now = System.currentTimeMillis();
            for (String data : dataList) {
                JSONObject json = new JSONObject(data);
                // Unknown product ids give null and are skipped, as are products whose time is up.
                Product product = Product.findProductById(json.getString("productId"));
                if (product != null && !product.isExceeded(json.getLong("purchaseTime"), now)) {
                    owned.add(product);
                }
            }
        } catch (RemoteException | JSONException e) {
            sLogger.e("Cannot read purchases", e);
        }
        return owned;
    }
}
