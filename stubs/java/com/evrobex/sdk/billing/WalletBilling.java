// A plain stand-in for the evrobex wallet billing SDK (not served here), written for the app's
// BillingManager, which is its only user. Nothing is ever paid through it:
// - queryPrice(sku) knows no price: null.
// - isOwned(sku): nothing is owned: false.
// - purchaseIntent(sku) is an intent for a wallet app (ACTION_PURCHASE with the SKU in EXTRA_SKU);
//   no such app exists here.
// - purchasedSku(resultCode, data): a purchase never completes: null, whatever the result says.
//
// Test-only switch: setPaidForTests(true), for tests only (no app code or setting calls it). While
// it is on: queryPrice answers PRICE_FOR_TESTS for every SKU; purchasedSku answers the EXTRA_SKU of
// the result data when the result code is Activity.RESULT_OK (else null), and that SKU then counts
// as owned; isOwned answers for the SKUs bought so. setPaidForTests(false) turns it off and forgets
// those SKUs. Nothing is stored: a new process starts unpaid.
package com.evrobex.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public final class WalletBilling {

    public static final String ACTION_PURCHASE = "com.evrobex.sdk.billing.PURCHASE";
    public static final String EXTRA_SKU = "com.evrobex.sdk.billing.SKU";

    /** The price answered while the test-only switch is on. */
    public static final String PRICE_FOR_TESTS = "0.99 USD";

    private static boolean paidForTests;
    private static final Set<String> ownedForTests = new HashSet<String>();

    private WalletBilling() {
    }

    /**
     * Test-only switch, see the top comment. Not for app code.
     */
    public static synchronized void setPaidForTests(boolean paid) {
        paidForTests = paid;
        if (!paid) {
            ownedForTests.clear();
        }
    }

    /**
     * The display price of the SKU, or null when none is known.
     */
    public static synchronized String queryPrice(String sku) {
        return paidForTests ? PRICE_FOR_TESTS : null;
    }

    public static synchronized boolean isOwned(String sku) {
        return paidForTests && ownedForTests.contains(sku);
    }

    public static Intent purchaseIntent(String sku) {
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_SKU, sku);
        return intent;
    }

    /**
     * The SKU a purchase flow's result reports as bought, or null when nothing was bought.
     */
    public static synchronized String purchasedSku(int resultCode, Intent data) {
        if (!paidForTests || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        String sku = data.getStringExtra(EXTRA_SKU);
        if (sku != null) {
            ownedForTests.add(sku);
        }
        return sku;
    }
}
