/*
 * Off the main thread, it asks the billing service for a buy intent for one in-app product and
 * passes the developer payload through unchanged. A zero response code yields the BUY_INTENT
 * PendingIntent from the returned bundle. Any other code, or a RemoteException, is logged and
 * yields null, so whoever takes the result must handle null as no purchase flow.
 */
package tv.alnovia.smarttv.billing.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import tv.alnovia.smarttv.billing.BillingManager;
import tv.alnovia.smarttv.billing.Product;
import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * Asks the store for the buy intent of a product; null where the store gives none.
 */
public class StartPurchaseTask extends AsyncTask<Void, Void, PendingIntent> {
    private static final SimpleLogger sLogger = new SimpleLogger(StartPurchaseTask.class.getSimpleName());

    private final Context mContext;
    private final IInAppBillingService mService;
    private final Product mProduct;
    private final String mDeveloperPayload;

    public StartPurchaseTask(Context context, IInAppBillingService service, Product product,
            String developerPayload) {
        mContext = context;
        mService = service;
        mProduct = product;
        mDeveloperPayload = developerPayload;
    }

    /**
     * Same as execute; each instance runs once.
     */
    public void executeContent(Void... params) {
        execute(params);
    }

    @Override
    protected PendingIntent doInBackground(Void... params) {
        try {
            Bundle buyIntent = mService.getBuyIntent(BillingManager.IN_APP_PURCHASE_VERSION,
                    mContext.getPackageName(), mProduct.getId(), Product.ITEM_TYPE_INAPP,
                    mDeveloperPayload);
            // Non-zero codes are logged with their value so refusals can be told apart.
            int responseCode = buyIntent.getInt("RESPONSE_CODE");
            if (responseCode != 0) {
                sLogger.i("The store gives no buy intent, response code = " + responseCode);
                return null;
            }
            return buyIntent.getParcelable("BUY_INTENT");
        } catch (RemoteException e) {
            sLogger.e("Cannot start purchase", e);
            return null;
        }
    }
}
