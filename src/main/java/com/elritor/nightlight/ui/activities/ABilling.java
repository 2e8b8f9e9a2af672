package com.elritor.nightlight.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elritor.nightlight.gpstore.CSkus;
import com.elritor.nightlight.gpstore.HGPStore;
import com.elritor.nightlight.gpstore.IGPStore;

/**
 * Base class for activities that should display items available for purchase!
 */
public abstract class ABilling extends ABase implements IGPStore{

    //properties
    private HGPStore mGPStore;

    /**
     * Adds nothing to the base lifecycle; kept as an override point.
     */
    @Override protected void onResume(){
        super.onResume();
    }

    @Override protected void onPause(){
        super.onPause();
    }

    @Override protected void onDestroy(){
        super.onDestroy();

        //destroy instance of billing processor
        getGPStore().unbind();
    }

    /**
     * See {@link ABase#setContentView(int)}
     */
    @Override public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    /*
        Billing implementation (see IGPStore)
     */

    //See {@link Activity#onActivityResult(int, int, Intent)}
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        //handle onActivityResult for in-app billing
        if(mGPStore != null) {
            // Forwards results only when a store already exists, so unrelated results never create
            // one.
            getGPStore().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * If needed config billing, do it here!
     */
    protected void configureGPStoreInventory(){
        getGPStore().configureInventory();
    }

    /**
     * If needed config billing, do it here!
     */
    protected void configureGPStorePurchases(){
        getGPStore().configurePurchases();
    }

    /**
     * Consume a product
     * @param pSkus
     */
    protected void consumeProduct(CSkus pSkus){
        getGPStore().onConsumeProduct(pSkus);
    }


    /**
     * See {@link IGPStore}
     */
    @Override public void onPurchasesSetupFinished(boolean pSuccess){
        //intentionally empty - exists if you need to do something after a succesful purchase asynchronous setup
    }

    /**
     * See {@link IGPStore}
     */
    @Override public void onInventorySetupFinished(boolean pSuccess){
        //intentionally empty - exists if you need to do something after a succesful inventory asynchronous setup
    }

    /**
     * See {@link IGPStore#onPurchaseStarted(CSkus, Bundle)}
     */
    @Override public void onPurchaseStarted(CSkus pNewState, Bundle pData){
        // Subclasses can override shouldShowLoaderOnPurchaseStarted to skip the loader.
        if(shouldShowLoaderOnPurchaseStarted()) {
            showLoader();
        }
    }

    /**
     * Define if when a purchase is started, a loader should be shown
     * @return
     */
    protected boolean shouldShowLoaderOnPurchaseStarted(){
        return true;
    }

    /**
     * See {@link IGPStore#onPurchaseFinished(CSkus, Bundle,boolean)}
     */
    @Override public void onPurchaseFinished(CSkus pSku, Bundle pData, boolean pPurchasedOk){
        // On a successful purchase the loader is left showing; it is hidden only on failure or
        // when there is no SKU.
        if(pPurchasedOk && pSku != null){
            if(pSku.equals(CSkus.SUBSCRIPTION)) {
                
            }
        }else{
            hideLoader();
        }
    }

    /**
     * Maybe show a subscription option for a new feature!
     */
    protected void maybeShowNewFeatureSubscription(){
        getGPStore().maybeShowNewFeatureSubscription();
    }

    /**
     * If the user has selected to start a subscription purchase, call this method
     */
    protected void startSubscriptionPurchase(){
        getGPStore().startSubscriptionPurchase();
    }

    /**
     * See {@link IGPStore#onProductConsumeStarted(CSkus, Bundle)}
     */
    @Override public void onProductConsumeStarted(CSkus pSku, Bundle pData){
        // Loader stays until onProductConsumeFinished hides it, whatever the outcome.
        showLoader();
    }

    /**
     * See {@link IGPStore#onProductConsumeFinished(CSkus, Bundle, boolean)}
     */
    @Override public void onProductConsumeFinished(CSkus pSku, Bundle pData, boolean pSuccessful){
        hideLoader();
    }

    /*
        Helpers
     */

    /**
     * Lazy creates a new HGPStore object
     * @return
     */
    private HGPStore getGPStore(){
        if(mGPStore == null){
            // Created on first use; this activity is both the context and the store listener.
            mGPStore = new HGPStore(this, this);
        }

        return mGPStore;
    }
}
