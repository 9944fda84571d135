// Stand-in for the Play Store's in-app billing service (a billing service, not rebuilt here). It
// answers unpaid: the user owns nothing, SKU details come from the small price list it keeps, and
// no purchase can be completed (no buy intent: billing unavailable).
package host;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers with fixed values and ignores the API version, which the real billing service checks:
 * SKU details carry only id, type, price and a USD currency code, owned purchases are always
 * empty, and every buy request answers response code 3 instead of a buy intent.
 */
public class PlayStore extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("tv.alnovia.package.cinema.1month", "$1.99");
        PRICES.put("tv.alnovia.package.cinema.3months", "$4.99");
        PRICES.put("tv.alnovia.package.sport.7days", "$0.99");
        PRICES.put("tv.alnovia.smarttv.subscribe1month.v2", "$2.49");
        PRICES.put("tv.alnovia.smarttv.subscribe3months.v2", "$5.99");
        PRICES.put("tv.alnovia.smarttv.subscribe6months.v2", "$9.99");
        PRICES.put("tv.alnovia.smarttv.subscribe12months.v2", "$16.99");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (PRICES.containsKey(sku)) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", PRICES.get(sku)).put("price_currency_code", "USD").toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }
}
