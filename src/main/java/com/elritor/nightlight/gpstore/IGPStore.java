/*
 * Callbacks from HGPStore: started events for purchase and consume flows, and finished events with
 * a success flag for purchases, consumes and the two setup queries.
 */
package com.elritor.nightlight.gpstore;

import android.os.Bundle;

public interface IGPStore {
    // started / finished
    public void onPurchaseStarted(CSkus sku, Bundle bundle);
    public void onPurchaseFinished(CSkus sku, Bundle bundle, boolean success);

    public void onProductConsumeStarted(CSkus sku, Bundle bundle);
    public void onProductConsumeFinished(CSkus sku, Bundle bundle, boolean success);

    public void onInventorySetupFinished(boolean success);
    public void onPurchasesSetupFinished(boolean success);
}
