/*
 * Off the main thread, it passes the SKU list to the billing service's getSkuDetails under
 * ITEM_ID_LIST. Each returned JSON detail becomes a PurchaseItem built from productId, price and
 * price_currency_code. A non-zero response code yields an empty list. A remote or JSON error is
 * logged, and the items parsed before it are returned.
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
import tv.alnovia.smarttv.billing.PurchaseItem;
import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * Asks the store for the details (price and currency) of the given products.
 */
public class PurchaseDetailsTask extends AsyncTask<Void, Void, List<PurchaseItem>> {
    private static final SimpleLogger sLogger = new SimpleLogger(PurchaseDetailsTask.class.getSimpleName());

    private final Context mContext;
    private final IInAppBillingService mService;
    /**
     * Kept as an ArrayList because Bundle.putStringArrayList takes only that type.
     */
    private final ArrayList<String> mSkuList;

    public PurchaseDetailsTask(Context context, IInAppBillingService service, ArrayList<String> skuList) {
        mContext = context;
        mService = service;
        mSkuList = skuList;
    }

    /**
     * Alias of execute; a task instance can be run only once.
     */
    public void executeContent(Void... params) {
        execute(params);
    }

    @Override
    protected List<PurchaseItem> doInBackground(Void... params) {
        List<PurchaseItem> items = new ArrayList<>();
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", mSkuList);
        try {
            Bundle details = mService.getSkuDetails(BillingManager.IN_APP_PURCHASE_VERSION,
                    mContext.getPackageName(), Product.ITEM_TYPE_INAPP, query);
            // Zero is the store's success code; any other code leaves the list empty without
            // logging.
            if (details.getInt("RESPONSE_CODE") == 0) {
                for (String detail : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject json = new JSONObject(detail);
                    // A missing field throws JSONException, which drops this detail and every one
                    // after it.
                    items.add(new PurchaseItem(json.getString("productId"), json.getString("price"),
                            json.getString("price_currency_code")));
                }
            }
        } catch (RemoteException | JSONException e) {
            sLogger.e("Cannot read product details", e);
        }
        return items;
    }
}
