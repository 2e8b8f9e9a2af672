/*
 * Checks the subscription screen against the billing service that Device binds for Google Play.
 * storeSetUp runs the splash once so that CSkus holds the trial and price before the paywall is
 * built; when those details are null, the offer lines read "-". PaidStandIn answers that the
 * annual subscription is owned. Booting with it shows that a subscription found in the store at
 * start-up gets stored on the signed-in account on the server.
 */
package com.elritor.nightlight;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.elritor.nightlight.gpstore.CSkus;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ui.activities.ASplashscreen_;
import com.elritor.nightlight.ui.activities.ASubscription_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J14: the paywall, with Google Play's stand-in answering unpaid (and, here only, paid). */
public class PaywallTest extends AppTest {

    /** Runs the splash's store set-up, which fills in the subscription's product details. */
    private void storeSetUp() {
        // The splash is built only for its side effects; waiting for the activity it starts waits
        // for the set-up to finish, and that intent is dropped.
        Robolectric.buildActivity(ASplashscreen_.class).setup();
        Device.nextStarted(10000);
    }

    @Test
    public void showsTheTextsTrialAndPriceThenASubscribeThatEndsUnpaid() {
        storeSetUp();
        ASubscription_ paywall = Robolectric.buildActivity(ASubscription_.class).setup().get();
        assertEquals(string(R.string.a_subscription_title), text(paywall, R.id.tvTitle));
        assertEquals(string(R.string.a_subscription_cta), text(paywall, R.id.btnSubscription));
        LinearLayout bullets = paywall.findViewById(R.id.vBulletpoints);
        assertEquals(3, bullets.getChildCount());
        assertEquals(app.getResources().getStringArray(R.array.a_subscription_bulletpoints)[1],
                ((TextView) bullets.getChildAt(1)).getText().toString());
        // Both lines are built from the product details filled in by storeSetUp.
        assertEquals("First 3 days free", text(paywall, R.id.tvInfoTitle));
        assertEquals("Only 2.50 USD a month, billed yearly", text(paywall, R.id.tvInfoPrice));
        assertTrue(until(() -> paywall.findViewById(R.id.vScrollView).getVisibility() == View.VISIBLE));
        assertNull(dialog()); // the loader is gone once the content fits

        // Subscribing against the unpaid answer must end with no dialog, the paywall still open
        // and no subscription on the user.
        click(paywall, R.id.btnSubscription);
        assertTrue(until(() -> dialog() == null));
        assertFalse(paywall.isFinishing());
        assertFalse(HUser.instance().hasSubscription());
    }

    @Test
    public void withoutStoreDetailsTheOfferLinesShowADash() {
        // With all four details null the screen has no offer to show.
        CSkus.SUBSCRIPTION.setSubscriptionInfo(null, null, null, null);
        ASubscription_ paywall = Robolectric.buildActivity(ASubscription_.class).setup().get();
        assertEquals("-", text(paywall, R.id.tvInfoTitle));
        assertEquals("-", text(paywall, R.id.tvInfoPrice));
    }

    /** Google Play answering that the subscription is owned: test code only. */
    private static class PaidStandIn extends PlayStoreBillingStandIn {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Starts from the parent's answer and, for "subs" only, adds one item with purchase
            // data in state 0, the purchased state in Play billing.
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if ("subs".equals(type)) {
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", list("annual_3day_2999"));
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        list("{\"productId\":\"annual_3day_2999\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}"));
            }
            return bundle;
        }

        private static ArrayList<String> list(String item) {
            ArrayList<String> list = new ArrayList<>();
            list.add(item);
            return list;
        }
    }

    @Test
    public void aStoreSubscriptionIsBoundToTheAccountAtStartUp() {
        String email = signIn();
        // Device.boot resets only the in-memory singletons, so the account that signIn stored is
        // still there for the new process.
        app = Device.boot(new PaidStandIn());
        storeSetUp();
        assertTrue(HUser.instance().hasSubscription());
        // The server can learn of the subscription after start-up ends, so the login answer is
        // polled.
        assertTrue(until(() -> ws("login", "email", email, "password", "secret1").contains("\"is_subscription\": \"1\"")));
    }
}
