/*
 * Fixed billing replies: it sends details only for annual_3day_2999 when asked with type subs and
 * an empty purchase list. Unlike Google Play, it never gives a buy intent (it answers billing
 * unavailable) and never consumes a purchase (it answers item not owned), whatever arguments are
 * passed.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Plain stand-in for Google Play's billing service, which can't be had here. It always answers
 * unpaid: it knows its own product list (one yearly subscription with a three-day trial), owns
 * nothing, can't complete a purchase and has nothing to consume.
 */
public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {

    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final ArrayList<String> details = new ArrayList<>();
        final ArrayList<String> requested = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (requested != null && "subs".equals(type)) {
            for (String sku : requested) {
                if ("annual_3day_2999".equals(sku)) details.add(yearlySubscription(sku));
            }
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String yearlySubscription(String sku) {
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", "subs")
                    .put("price", "$29.99")
                    .put("price_amount_micros", 29990000L)
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", "P1Y")
                    .put("freeTrialPeriod", "P3D")
                    .put("description", "Every sound, lullaby and story")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
