/*
 * Drives the Play in-app billing v3 service: it binds to the service, then runs the flow chosen by
 * mCurSku (a product details query, an owned purchases query, a subscription purchase or a
 * consume) and reports the end through IGPStore. mCurSku and mCurSkuBeingConsumed hold the running
 * flow, and returnToCaller clears both before it calls back. Store queries run on AsyncTask
 * background threads, and their results come back on the main thread, where they update the shared
 * CSkus records. A purchase ends outside this class, so the host activity must forward its
 * onActivityResult here.
 */
package com.elritor.nightlight.gpstore;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.elritor.nightlight.R;
import com.elritor.nightlight.utils.UDebug;
import com.elritor.nightlight.utils.UMisc;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HGPStore {

    /**
     * True while the running flow is a consume; the service connection callback reads it to pick
     * consume() over purchase().
     */
    private boolean mCurSkuBeingConsumed = false;
    /**
     * Product of the running flow, or null when idle; a setup marker here selects a query instead
     * of a buy.
     */
    private CSkus mCurSku;

    private IGPStore mCallback;
    private Context mCtx;

    /**
     * Sent with the buy intent; onActivityResult ignores results with any other code.
     */
    private final int REQ_CODE = 1988;

    /**
     * Set when the service connects and cleared on disconnect; isBound treats non-null as bound.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    // ctr
    public HGPStore(Context ctx, IGPStore callback) {
        mCtx = ctx;
        mCallback = callback;
    }

    /**
     * Reads the cached flag, so the result reflects the last purchases query, purchase or consume
     * in this process rather than a live store check.
     */
    public static boolean isSubscriptionEnabled() {
        return CSkus.SUBSCRIPTION.isOwned();
    }

    public static String getSubscriptionPurchaseToken() {
        return CSkus.SUBSCRIPTION.getPurchaseToken();
    }

    public static boolean isAtLeastOneProVersionEnabled() {
        return
                isSubscriptionEnabled();
    }

    // reset all inapps
    public static void resetAllInapps() {
        CSkus.resetAll();
    }

    public void unbind() {
        // Does nothing before bind() has created a connection.
        if(mServiceConn != null && mCtx != null) {
            mCtx.unbindService(mServiceConn);
        }
    }

    // *public api
    public void maybeShowNewFeatureSubscription() {
    }

    // BILLING V3 ======================================================================================
    // onActivityResult - you have to run this from calling activity onActivityResult
    public void onActivityResult(int req_code, int res_code, Intent data) {
        // make sure this is our request for purchasing the product
        if(req_code == REQ_CODE) {
            // A non-OK result, for example when the user cancels, ends the purchase as a failure.
            if(res_code != Activity.RESULT_OK) {
                returnFailToCaller();
                return;
            }

            // The purchase data extra is a JSON purchase record; productId and purchaseToken are
            // read from it.
            String pdata = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");

            try {
                JSONObject jo = new JSONObject(pdata);
                String sku = jo.getString("productId");
                String purchaseToken = jo.getString("purchaseToken");
                UDebug.log("PURCHASE TOKEN::" + purchaseToken);
                // getSku is read again here, so for SUBSCRIPTION the remote-config id at result
                // time must equal the returned productId or the purchase is reported as failed.
                if(sku == null || !sku.equals(mCurSku.getSku())) {
                    returnFailToCaller();
                } else {
                    // The flag is set before the callback, so isSubscriptionEnabled already
                    // returns true inside it; the token also goes back in the bundle under
                    // purchaseToken.
                    mCurSku.setIsOwned(true, purchaseToken);
                    Bundle bundle = new Bundle();
                    bundle.putString("purchaseToken", purchaseToken);
                    returnSuccessToCaller(bundle);
                }
            } catch (JSONException e) {
                returnFailToCaller();
            }
        }
    }

    public void startSubscriptionPurchase() {
        if(UMisc.isContextInvalid(mCtx)) return;

        // Already owned: success is reported at once with a null bundle and the store is not
        // contacted; mCurSku is set first so the callback receives SUBSCRIPTION.
        if(isSubscriptionEnabled()) {
            mCurSku = CSkus.SUBSCRIPTION;
            returnSuccessToCaller(null);
        } else {
            mCurSku = CSkus.SUBSCRIPTION;
            startPurchaseFlow();
        }
    }

    public void configureInventory() {
        // Product details query; the result arrives through onInventorySetupFinished.
        mCurSku = CSkus.INVENTORY_SETUP;
        startPurchaseFlow();
    }

    public void configurePurchases() {
        // Owned items query; the result arrives through onPurchasesSetupFinished.
        mCurSku = CSkus.PURCHASES_SETUP;
        startPurchaseFlow();
    }

    public void onConsumeProduct(CSkus sku) {
        // mCurSku is not yet set on this path, so the failure is reported for whatever flow was
        // current, or through onPurchaseFinished with a null product when idle.
        if(sku == null || sku == CSkus.INVENTORY_SETUP || sku == CSkus.PURCHASES_SETUP) {
            returnFailToCaller();
            return;
        }

        mCurSku = sku;
        startConsumeFlow();
    }

    // private api
    private void bind() {
        if(mCtx == null) {
            returnFailToCaller();
            return;
        }

        // The connection callback carries on the flow that was waiting for the bind, choosing
        // consume or purchase from the flag set before bind was called.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if(mCurSkuBeingConsumed) consume();
                else purchase();
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which Android requires for binding a service.
        serviceIntent.setPackage("com.android.vending");
        boolean bindOK = mCtx.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // If the bind cannot start, a dialog is shown, and closing it by any button or by cancel
        // reports failure.
        if(!bindOK) {
            showGPConnectionNotAvailable();
        }
    }

    private boolean isBound() {
        return mService != null;
    }

    private void showGPConnectionNotAvailable() {
        if(mCtx == null) {
            returnFailToCaller();
        } else {
            (new MaterialDialog.Builder(mCtx))
                    .title(R.string.inapps_no_gp_connection_title)
                    .content(R.string.inapps_no_gp_connection_content)
                    .positiveText(R.string.dialog_ok)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            returnFailToCaller();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            returnFailToCaller();
                        }
                    })
                    .show();
        }
    }

    private void returnToCaller(boolean success, Bundle bundle) {
        // The flow state is copied and cleared before calling back, so a callback that starts a
        // new flow does not have its new state wiped afterwards.
        final CSkus tmp_cur_sku = mCurSku;
        final boolean tmp_consuming = mCurSkuBeingConsumed;

        mCurSku = null; // do not change order of this
        mCurSkuBeingConsumed  = false;

        if(mCallback != null) {
            // The null check must come first; after it the setup markers go to their own
            // callbacks, and the consume flag separates consume results from purchase results.
            if(tmp_cur_sku == null) {
                mCallback.onPurchaseFinished(tmp_cur_sku, bundle, success);
            } else if(tmp_cur_sku == CSkus.INVENTORY_SETUP) {
                mCallback.onInventorySetupFinished(success);
            } else if(tmp_cur_sku == CSkus.PURCHASES_SETUP) {
                mCallback.onPurchasesSetupFinished(success);
            } else if(tmp_consuming) {
                mCallback.onProductConsumeFinished(tmp_cur_sku, bundle, success);
            } else {
                mCallback.onPurchaseFinished(tmp_cur_sku, bundle, success);
            }
        }
    }

    /**
     * Public, because a successful purchase result and an already owned subscription both end
     * here.
     */
    public void returnSuccessToCaller(Bundle bundle) {
        returnToCaller(true, bundle); // success
    }

    private void returnFailToCaller() {
        returnToCaller(false, null); // fail
    }

    private void startFlow() {
        // Without a product there is no flow and no callback at all.
        if(mCurSku == null) return;

        // start flow
        if(mCallback != null) {
            // Setup queries are not consumes, so they are also announced through
            // onPurchaseStarted, with the marker as the product.
            if(mCurSkuBeingConsumed) mCallback.onProductConsumeStarted(mCurSku, null);
            else mCallback.onPurchaseStarted(mCurSku, null);
        }

        // we are already bound or we need to bind first
        if(!isBound()) bind();
        else if(mCurSkuBeingConsumed) consume();
        else purchase();
    }

    private void startPurchaseFlow() {
        // Set before startFlow because both startFlow and the connection callback read it.
        mCurSkuBeingConsumed = false;
        startFlow();
    }

    private void startConsumeFlow() {
        mCurSkuBeingConsumed = true;
        startFlow();
    }

    // purchase
    private void purchase() {
        if(mCurSku == null) {
            returnFailToCaller();
            return;
        }

        // Setup markers run a query; any other product is bought.
        if(mCurSku == CSkus.INVENTORY_SETUP) getInventory();
        else if(mCurSku == CSkus.PURCHASES_SETUP) getPurchases();
        else buyItem();
    }

    private void getInventory() {
        // The details query runs off the main thread; only subscription ids are queried, and the
        // in-app half of the pair is null.
        new AsyncTask<Void, Void, Pair<Bundle, Bundle>>() {
            @Override
            protected Pair<Bundle, Bundle> doInBackground(Void... params) {
                if(mCtx == null) return null;

                try {
                    Bundle query_in_app = new Bundle();
                    Bundle query_subs = new Bundle();
                    // ITEM_ID_LIST holds the current subscription id from getSubsSkus.
                    query_subs.putStringArrayList("ITEM_ID_LIST", CSkus.getSubsSkus());

                    Bundle inventory_subs = mService.getSkuDetails(3, mCtx.getPackageName(), "subs", query_subs);

                    return new Pair<Bundle, Bundle>(null, inventory_subs);
                } catch (RemoteException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Pair<Bundle, Bundle> result) {
                // error
                System.out.println("SKU STATES: " + (result == null ? "null" : result));
                // A missing context, a RemoteException or a null reply all give a null result; a
                // nonzero RESPONSE_CODE also fails, since 0 is the billing success code.
                if(result == null || result.second == null) {
                    returnFailToCaller();
                } else {
                    if(result.second.getInt("RESPONSE_CODE") != 0) { // subs only
                        returnFailToCaller();
                    } else {
                        handleInventory(result);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void handleInventory(Pair<Bundle, Bundle> result) {
        if(result == null) {
            returnFailToCaller();
            return;
        }

        // The empty in-app list is merged with the subscription DETAILS_LIST so one loop handles
        // both.
        ArrayList<String> responseList = new ArrayList<>();
        ArrayList<String> responseList_subs = result.second.getStringArrayList("DETAILS_LIST");

        ArrayList<String> all_responses = new ArrayList<>();
        all_responses.addAll(responseList);
        all_responses.addAll(responseList_subs);

        Iterator<String> it = all_responses.iterator();
        while(it.hasNext()) {
            String thisResponse = it.next();
            try {
                JSONObject object = new JSONObject(thisResponse);
                String thisSku = object.optString("productId");
                if(thisSku == null) continue;

                // Each reply is matched against every product id, and the first match takes the
                // price and description; subscription replies also fill period, free trial, micros
                // and currency. Example: a reply with type subs and productId equal to
                // SUBSCRIPTION.getSku() fills all six fields on SUBSCRIPTION.
                for(CSkus s : CSkus.values()) {
                    if(s.getSku().equals(thisSku)) {
                        s.setStoreInfo(object.optString("price"), object.optString("description"));
                        if(object.optString("type").equals("subs")) {
                            s.setSubscriptionInfo(object.optString("subscriptionPeriod"), object.optString("freeTrialPeriod"), object.optLong("price_amount_micros"), object.optString("price_currency_code"));
                        }
                        break;
                    }
                }

            } catch (JSONException e) {
                // One unparsable entry fails the whole query, though entries handled before it
                // keep their stored info.
                returnFailToCaller();
                return;
            }
        }

        // the end
        returnSuccessToCaller(null); // here we return success to call, no bundle needed
    }

    private void getPurchases() {
        new AsyncTask<Void, Void, Pair<Bundle, Bundle>>() {
            @Override
            protected Pair<Bundle, Bundle> doInBackground(Void... params) {
                if(mCtx == null || mService == null) return null;

                try {
                    // A null continuation token asks the service for the first page of owned items
                    // of each type.
                    Bundle purchases_in_app = mService.getPurchases(3, mCtx.getPackageName(), "inapp", null);
                    Bundle purchases_subs = mService.getPurchases(3, mCtx.getPackageName(), "subs", null);

                    return new Pair<Bundle, Bundle>(purchases_in_app, purchases_subs);
                } catch (RemoteException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Pair<Bundle, Bundle> result) {
                // error
                if(result == null || result.first == null || result.second == null) {
                    returnFailToCaller();
                } else {
                    if(result.first.getInt("RESPONSE_CODE") != 0
                            || result.second.getInt("RESPONSE_CODE") != 0) {
                        returnFailToCaller();
                    } else {
                        handlePurchases(result);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void handlePurchases(Pair<Bundle, Bundle> result) {
        if(result == null) {
            returnFailToCaller();
            return;
        }

        // The item id list and the purchase data list run in parallel: entry i of one belongs to
        // entry i of the other.
        ArrayList<String> itemIdList = result.first.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseData = result.first.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

        ArrayList<String> itemIdList_subs = result.second.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseData_subs = result.second.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

        // In-app entries are appended before subscription entries in both lists, so the indexes
        // stay aligned. Example: 1 in-app and 2 subscription items give two lists of size 3, with
        // the subscriptions at indexes 1 and 2.
        ArrayList<String> all_item_ids = new ArrayList<>();
        ArrayList<String> all_purchase_data = new ArrayList<>();
        all_item_ids.addAll(itemIdList);
        all_item_ids.addAll(itemIdList_subs);
        all_purchase_data.addAll(purchaseData);
        all_purchase_data.addAll(purchaseData_subs);

        // No owned items: success without changing any flag, since this method only ever sets
        // ownership and never clears it.
        if(all_item_ids.size() <= 0) {
            returnSuccessToCaller(null);
            return;
        }

        Iterator<String> sIT = all_item_ids.iterator();
        // ni starts at -1 and is increased before the null skip, so it always equals the index of
        // thisSku, skipped entries included.
        int ni = -1;
        while(sIT.hasNext()) {
            String thisSku = sIT.next();
            ni++;
            if(thisSku == null) continue;
            for(CSkus s : CSkus.values()) {
                if(!s.getSku().equals(thisSku)) continue;

                try {
                    JSONObject object = new JSONObject(all_purchase_data.get(ni));
                    // For the subscription, a record without purchaseState counts as owned; when
                    // the field is present, only states 0 and 2 set the flag, and any other state
                    // leaves it unchanged.
                    if(s == CSkus.SUBSCRIPTION) {
                        // look for purchase state
                        if(!object.has("purchaseState")) {
                            s.setIsOwned(true, object.getString("purchaseToken"));
                        } else {
                            int purchaseState = object.getInt("purchaseState");
                            if(purchaseState == 0 || purchaseState == 2) {
                                s.setIsOwned(true, object.getString("purchaseToken"));
                            }
                        }
                    } else {
                        s.setIsOwned(true, object.getString("purchaseToken"));
                    }

                } catch (JSONException e) {
                }
                // Only the first product with a matching id is updated.
                break;
            }
        }

        returnSuccessToCaller(null); // here we return success to call, no bundle needed
    }

    private void buyItem() {
        if(mCtx == null || mCurSku == null) {
            returnFailToCaller();
            return;
        }

        try {
            // purchase item
            Bundle buyIntent = mService.getBuyIntent(3, mCtx.getPackageName(), mCurSku.getSku(), mCurSku == CSkus.SUBSCRIPTION ? "subs" : "inapp", "");
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");

            // Without a BUY_INTENT the response code is logged and the flow fails.
            if(pendingIntent == null) {
                System.out.println("SKU STATES: RESPONSE_CODE[" + buyIntent.get("RESPONSE_CODE") + "]");
                returnFailToCaller();
                return;
            }

            ((Activity) mCtx).startIntentSenderForResult(pendingIntent.getIntentSender(), REQ_CODE, new Intent(), 0, 0, 0);

            if(buyIntent.getInt("RESPONSE_CODE") != 0) {
                returnFailToCaller();
                return;
            }

            // @at this point we expect onActivityResult in our activity to be called
            // activity should call back play inapp onActivityResult with the result
        } catch (Exception e) {
            // The context must be an Activity for the cast; any exception, such as a failed cast,
            // fails the flow.
            returnFailToCaller();
        }
    }

    private void consume() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Uses the stored purchase token of mCurSku, which purchases or a purchases query
                // must have set first.
                if(mCtx == null || mCurSku == null) return null;

                try {
                    UDebug.log("CONSUME PURCHASE TOKEN: "+mCurSku.getPurchaseToken());
                    return mService.consumePurchase(3, mCtx.getPackageName(), mCurSku.getPurchaseToken());
                } catch (RemoteException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Null means no context, no product or a remote error; any nonzero code is a store
                // failure.
                if(result == null || result != 0) {
                    returnFailToCaller();
                } else {
                    // Success clears ownership and token on the product so it can be bought again.
                    mCurSku.setIsNotOwned(); // set this as not owned
                    returnSuccessToCaller(null); // here we return success to call, no bundle needed
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
