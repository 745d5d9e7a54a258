// A plain stand-in for the evrobex wallet billing SDK (not served here), written for the app's
// BillingManager, which is its only user. It answers unpaid, always; nothing switches it:
// - queryPrice(sku) knows no price: null.
// - isOwned(sku): nothing is owned: false.
// - purchaseIntent(sku) is an intent for a wallet app (ACTION_PURCHASE with the SKU in EXTRA_SKU);
//   no such app exists here.
// - purchasedSku(resultCode, data): a purchase never completes: null, whatever the result says.
package com.evrobex.sdk.billing;

import android.content.Intent;

public final class WalletBilling {

    public static final String ACTION_PURCHASE = "com.evrobex.sdk.billing.PURCHASE";
    public static final String EXTRA_SKU = "com.evrobex.sdk.billing.SKU";

    private WalletBilling() {
    }

    /**
     * The display price of the SKU, or null when none is known.
     */
    public static String queryPrice(String sku) {
        return null;
    }

    public static boolean isOwned(String sku) {
        return false;
    }

    public static Intent purchaseIntent(String sku) {
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_SKU, sku);
        return intent;
    }

    /**
     * The SKU a purchase flow's result reports as bought, or null when nothing was bought.
     */
    public static String purchasedSku(int resultCode, Intent data) {
        return null;
    }
}
