/*
 * Keeps one shared record per store product for the whole process: its store id, an ownership flag
 * with a purchase token, and the price, description and subscription details filled in from the
 * store. HGPStore writes these records after its queries and purchases, and reads them to choose
 * what to buy or consume, so every caller sees the same state. INVENTORY_SETUP and PURCHASES_SETUP
 * have empty ids and only mark which store query is running.
 */
package com.elritor.nightlight.gpstore;

import com.elritor.nightlight.helpers.HRemoteConfig;
import com.elritor.nightlight.helpers.HUser;

import java.util.ArrayList;

public enum CSkus {
    INVENTORY_SETUP("", false),
    PURCHASES_SETUP("", false),

    SUBSCRIPTION("annual_3day_2999", true);

    private final String sku;
    /**
     * Mutable state on an enum constant is shared by every user of that constant; it starts false
     * and changes only through setIsOwned.
     */
    private boolean mIsOwned;
    public final boolean isConsumable;

    private String mSubscriptionPeriod, mSubscriptionFreeTrialPeriod, mCurrency;
    private String mPriceWithCurrency, mDescription;
    private String mPurchaseToken;
    private Long mPriceMicros;

    CSkus(String sku, boolean isConsumable) {
        this.mIsOwned = false;
        this.sku = sku;
        this.isConsumable = isConsumable;
    }

    /** WARNING: SUBSCRIPTION needs to be from RC or local **/
    public String getSku() {
        // The remote-config id takes priority, and the built-in id is used only when remote config
        // returns null, so the id matched against store replies can change at runtime.
        if(this == SUBSCRIPTION) {
            String sku = HRemoteConfig.instance().getSku();
            return sku == null ? this.sku : sku;
        }

        return this.sku;
    }

    /**
     * Clears ownership and token on INVENTORY_SETUP and SUBSCRIPTION only; store info stays.
     */
    public static void resetAll() {
        INVENTORY_SETUP.setIsNotOwned();
        SUBSCRIPTION.setIsNotOwned();
    }

    public static void printSkuStatesAsString() {
        String s = "";
        s += " [SUBSCRIPTION: " + (SUBSCRIPTION.isOwned()) + "]";
        s += " [WS subscription: " + HUser.instance().hasSubscription() + "]";
        System.out.println("SKU STATES: " + s);
    }

    // *public api
    public static ArrayList<String> getInAppSkus() { // this are products which can be purchased
        // Always returns an empty list.
        return new ArrayList<String>() {};
    }

    public static ArrayList<String> getSubsSkus() {
        return new ArrayList<String>() {{
            add(SUBSCRIPTION.getSku());
        }};
    }

    public void setStoreInfo(String priceWithCurrency, String description) {
        mPriceWithCurrency = priceWithCurrency;
        mDescription = description;
    }

    public void setIsOwned(boolean isOwned, String purchaseToken) {
        mIsOwned = isOwned;
        mPurchaseToken = purchaseToken;
    }

    public void setIsNotOwned() {
        setIsOwned(false, null);
    }

    public boolean isOwned() {
        return mIsOwned;
    }

    /**
     * Null becomes an empty string here and in the description and token getters below, so callers
     * never get null from them.
     */
    public String getmPriceWithCurrency() {
        return mPriceWithCurrency == null ? "" : mPriceWithCurrency;
    }

    public String getDescription() {
        return mDescription == null ? "" : mDescription;
    }

    public String getPurchaseToken() {
        return mPurchaseToken == null ? "" : mPurchaseToken;
    }

    public void setSubscriptionInfo(String period, String freeTrial, Long micros, String currency) {
        mSubscriptionPeriod = period;
        mSubscriptionFreeTrialPeriod = freeTrial;
        mPriceMicros = micros;
        mCurrency = currency;
    }

    /**
     * Unlike the getters above, these return null until setSubscriptionInfo has run.
     */
    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public String getSubscriptionFreeTrialPeriod() {
        return mSubscriptionFreeTrialPeriod;
    }

    public Long getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
