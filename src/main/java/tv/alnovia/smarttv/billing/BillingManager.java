/*
 * Binds to the Play Store in-app billing service and turns its results into events on AppEventBus.
 * startService binds, and on connection stores the service and runs retrievePurchases; the
 * CheckPurchaseTask result replaces mPurchasedProductList, then sendPurchaseEvent posts
 * list-change and package events. startPurchasing records the product id and a random developer
 * payload, runs StartPurchaseTask and posts its PendingIntent, and finishPurchasing later checks
 * the returned data against those two values before adding the product. Calls that need the
 * service do nothing, or only cancel a task, until the connection arrives, and stopService clears
 * the list and unbinds.
 */
package tv.alnovia.smarttv.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.billing.event.PackagePurchaseEvent;
import tv.alnovia.smarttv.billing.event.PurchaseInfoEvent;
import tv.alnovia.smarttv.billing.event.PurchaseListChangeEvent;
import tv.alnovia.smarttv.billing.event.PurchasePremiumListChangeEvent;
import tv.alnovia.smarttv.billing.event.PurchaseReadyEvent;
import tv.alnovia.smarttv.billing.impl.CheckPurchaseTask;
import tv.alnovia.smarttv.billing.impl.PurchaseDetailsTask;
import tv.alnovia.smarttv.billing.impl.StartPurchaseTask;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.util.SimpleLogger;

public class BillingManager {
    public static final int REQUEST_CODE = 1001;

    public static final int IN_APP_PURCHASE_VERSION = 3;

    private static final String BILLING_PACKAGE = "com.android.vending";

    /**
     * The bind intent uses this action and is limited to BILLING_PACKAGE, so only that package's
     * service can answer it.
     */
    private static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private final static SimpleLogger sLogger = new SimpleLogger(BillingManager.class.getSimpleName());

    /**
     * Set by every constructor call, so the most recently built instance wins and getInstance
     * returns null until one is built.
     */
    private static BillingManager sInstance;

    private final Context mContext;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; each method that talks
     * to billing checks it first.
     */
    private IInAppBillingService mService;

    private ServiceConnection mStableServiceConnection;

    /**
     * Id and payload of the latest startPurchasing call; finishPurchasing rejects any response
     * whose productId or developerPayload differs from them.
     */
    private String mLastProductId;

    private String mLastDeveloperPayload;

    /**
     * Replaced wholesale by a non-empty check result, appended to by finishPurchasing and cleared
     * by stopService.
     */
    private List<Product> mPurchasedProductList;

    public static BillingManager getInstance() {
        return sInstance;
    }

    public BillingManager() {
        sInstance = this;
        mContext = App.getAppContext();
        mPurchasedProductList = new ArrayList<>();
    }

    // 구매완료된 항목들을 받아옵니다.
    public void retrievePurchases() {
        // Any earlier check task still pending or running is cancelled first, so only the newest
        // one reaches onPostExecute; without a service the method only cancels.
        if (mService != null) {
            if (mCheckPurchaseTask != null
                    && (mCheckPurchaseTask.getStatus() == AsyncTask.Status.RUNNING
                    || mCheckPurchaseTask.getStatus() == AsyncTask.Status.PENDING)) {
                mCheckPurchaseTask.cancel(true);
            }

            mCheckPurchaseTask = newCheckPurchaseTask(mService);
            mCheckPurchaseTask.executeContent(new Void[]{null});
        } else {
            if (mCheckPurchaseTask != null
                    && (mCheckPurchaseTask.getStatus() == AsyncTask.Status.RUNNING
                    || mCheckPurchaseTask.getStatus() == AsyncTask.Status.PENDING)) {
                mCheckPurchaseTask.cancel(true);
            }
        }
    }

    private CheckPurchaseTask newCheckPurchaseTask(IInAppBillingService service) {
        // A null or empty result keeps the previous list but still posts events; getting back the
        // same list instance returns with no events.
        return new CheckPurchaseTask(mContext, service) {
            @Override
            protected void onPostExecute(List<Product> product) {
                if (product != null && product.size() > 0) {
                    if (mPurchasedProductList == product) {
                        return;
                    }

                    mPurchasedProductList = product;
                }
                sendPurchaseEvent();
            }
        };
    }

    // 유료서비스를 시작합니다.
    public void startPurchasing(Product product) {
        // Without a bound service the request is dropped silently and the last id and payload stay
        // unchanged.
        if (mService != null) {
            sLogger.i("Start purchase, id = " + product);

            mLastProductId = product.getId();
            // A fresh random payload per purchase, so a response left over from an earlier attempt
            // fails the payload check.
            mLastDeveloperPayload = UUID.randomUUID().toString();
            StartPurchaseTask task = new StartPurchaseTask(mContext, mService, product, mLastDeveloperPayload) {
                @Override
                protected void onPostExecute(PendingIntent pendingIntent) {
                    // A null intent means the purchase could not be started, and no
                    // PurchaseReadyEvent is posted.
                    if (pendingIntent != null) {
                        AppEventBus.post(new PurchaseReadyEvent(pendingIntent));
                    }
                }
            };
            task.executeContent(new Void[]{null});
        }
    }

    // 유료서비스 선택을 하고 구매가 완료되거나 실패된 후에 결과를 받습니다.
    public void finishPurchasing(int resultCode, Intent data) {
        // 종료된 경우
        if (resultCode != Activity.RESULT_OK) {
            sLogger.i("Purchasing is cancelled, result code = " + resultCode);
            return;
        }

        // A missing RESPONSE_CODE extra reads as 0 and is treated as success.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

        // 응답에 오류가 있는 경우
        if (responseCode != 0) {
            sLogger.i("Purchasing is failed, response code = " + responseCode);
            return;
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

        // 응답에 데이터가 없는 경우
        if (purchaseData == null) {
            sLogger.i("Purchase response not received");
            return;
        }

        // 응답 데이터를 파싱합니다.
        try {
            // A missing productId or developerPayload key makes getString throw JSONException,
            // which is caught below and only logged.
            JSONObject jsonObject = new JSONObject(purchaseData);
            String productId = jsonObject.getString("productId");
            String developerPayload = jsonObject.getString("developerPayload");

            if (!mLastProductId.equals(productId)) {
                sLogger.i("Invalid purchase id, expected=" + mLastProductId + " actual=" + productId);
                return;
            }

            if (!mLastDeveloperPayload.equals(developerPayload)) {
                sLogger.i("Invalid developer payload, expected=" + mLastDeveloperPayload + " actual=" + developerPayload);
                return;
            }

            sLogger.i("Complete purchase, id = " + productId);

            // findProductById returns one of the shared Product instances; Product does not
            // override equals, so contains compares identity, and this check keeps a repeated
            // purchase from adding a second entry.
            Product product = Product.findProductById(productId);
            if (!mPurchasedProductList.contains(product)) {
                mPurchasedProductList.add(product);
            }
            sendPurchaseEvent();

        } catch (JSONException e) {
            sLogger.e("Cannot parse purchase response", e);
        }
    }

    /**
     * Synchronized because it runs both from task callbacks and from finishPurchasing. The premium
     * flag chooses which events go out: PurchaseListChangeEvent only in non-premium builds,
     * PurchasePremiumListChangeEvent always. For example, a non-premium build holding only
     * PREMIUM_ONE_WEEK_SUBSCRIPTION posts PurchaseListChangeEvent(false) and
     * PurchasePremiumListChangeEvent(true), and its id "intrigue_tv_7day" does not contain the
     * package marker, so no PackagePurchaseEvent follows.
     */
    private synchronized void sendPurchaseEvent() {
        // An empty list reports no subscription of either kind.
        if (mPurchasedProductList.size() == 0) {
            if (!App.isPremium())
                AppEventBus.post(new PurchaseListChangeEvent(false));
            AppEventBus.post(new PurchasePremiumListChangeEvent(false));
        } else {
            if (!App.isPremium()) {
                if (mPurchasedProductList.contains(Product.ONE_MONTH_SUBSCRIPTION)
                        || mPurchasedProductList.contains(Product.THREE_MONTH_SUBSCRIPTION)
                        || mPurchasedProductList.contains(Product.SIX_MONTH_SUBSCRIPTION)
                        || mPurchasedProductList.contains(Product.TWELVE_MONTH_SUBSCRIPTION)) {
                    AppEventBus.post(new PurchaseListChangeEvent(true));
                } else {
                    AppEventBus.post(new PurchaseListChangeEvent(false));
                }
            }

            if (mPurchasedProductList.contains(Product.PREMIUM_ONE_DAY_SUBSCRIPTION)
                    || mPurchasedProductList.contains(Product.PREMIUM_ONE_WEEK_SUBSCRIPTION)
                    || mPurchasedProductList.contains(Product.PREMIUM_ONE_MONTH_SUBSCRIPTION)) {
                AppEventBus.post(new PurchasePremiumListChangeEvent(true));
            } else {
                AppEventBus.post(new PurchasePremiumListChangeEvent(false));
            }

            // Package SKUs are picked by substring. Any id containing "premium.tv.alnovia.package"
            // also contains "tv.alnovia.package", so the non-premium filter accepts those ids too.
            List<String> purchaseSKUs = new ArrayList<>();
            for (Product product : mPurchasedProductList) {
                if (App.isPremium()) {
                    if (product.getId().contains("premium.tv.alnovia.package")) {
                        purchaseSKUs.add(product.getId());
                    }
                } else {
                    if (product.getId().contains("tv.alnovia.package")) {
                        purchaseSKUs.add(product.getId());
                    }
                }
            }

            // A PackagePurchaseEvent is posted only when at least one SKU matched.
            if (purchaseSKUs.size() > 0) {
                AppEventBus.post(new PackagePurchaseEvent(purchaseSKUs));
            }
        }
    }

    // 서비스를 시작합니다.
    public void startService() {
        // Purchases are refreshed as soon as the connection arrives, so callers need not call
        // retrievePurchases after startService.
        mStableServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                retrievePurchases();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference turns later retrieve and purchase calls into no-ops until
                // the service reconnects.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BILLING_ACTION);
        serviceIntent.setPackage(BILLING_PACKAGE);
        mContext.bindService(serviceIntent, mStableServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // 서비스를 중지합니다.
    public void stopService() {
        // Emptying the list drops purchase state, so the next sendPurchaseEvent takes the empty
        // branch.
        mPurchasedProductList.clear(); // 구매 목록 초기화

        // The null check and reset make a second stopService call skip unbindService.
        if (mStableServiceConnection != null) {
            mContext.unbindService(mStableServiceConnection);
            mStableServiceConnection = null;
        }
    }

    /**
     * The latest check task, kept so a newer retrievePurchases call can cancel it.
     */
    private CheckPurchaseTask mCheckPurchaseTask;

    /*****************************************************************************************************
     * 구매하려는 아이템들의 상세 정보를 불러옵니다.
     *****************************************************************************************************/
    private PurchaseDetailsTask mPurchaseDetailsTask;

    // 구매할 아이템들의 상세 정보를 sku를 이용하여 불러옵니다.
    public void retrievePurchaseItemsInfo(ArrayList<String> skuArrayList) {
        // Same pattern as retrievePurchases: an unfinished details task is cancelled, and a new
        // one starts only when the service is bound.
        if (mService != null) {
            if (mPurchaseDetailsTask != null
                    && (mPurchaseDetailsTask.getStatus() == AsyncTask.Status.RUNNING
                    || mPurchaseDetailsTask.getStatus() == AsyncTask.Status.PENDING)) {
                mPurchaseDetailsTask.cancel(true);
            }

            mPurchaseDetailsTask = newPurchaseInfoTask(mService, skuArrayList);
            mPurchaseDetailsTask.executeContent(new Void[]{null});
        } else {
            if (mPurchaseDetailsTask != null
                    && (mPurchaseDetailsTask.getStatus() == AsyncTask.Status.RUNNING
                    || mPurchaseDetailsTask.getStatus() == AsyncTask.Status.PENDING)) {
                mPurchaseDetailsTask.cancel(true);
            }
        }
    }

    private PurchaseDetailsTask newPurchaseInfoTask(IInAppBillingService service, ArrayList<String> skuArrayList) {
        return new PurchaseDetailsTask(mContext, service, skuArrayList) {
            @Override
            protected void onPostExecute(List<PurchaseItem> purchasList) {
                // A null or empty details list posts no PurchaseInfoEvent.
                if (purchasList != null && purchasList.size() > 0) {
                    sendPurchaseInfoEvent(purchasList);
                }
            }
        };
    }

    private void sendPurchaseInfoEvent(List<PurchaseItem> purchasList) {
        AppEventBus.post(new PurchaseInfoEvent(purchasList));
    }

    /**
     * Returns the field itself, so callers see later additions and clear(), but not a later
     * replacement by a check result.
     */
    public List<Product> getPurchasedProductList() {
        return mPurchasedProductList;
    }

}
