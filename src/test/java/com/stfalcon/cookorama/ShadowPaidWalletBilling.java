package com.stfalcon.cookorama;

import android.app.Activity;
import android.content.Intent;

import com.evrobex.sdk.billing.WalletBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashSet;
import java.util.Set;

/**
 * Paid billing for the paid purchase test alone: every SKU has PRICE, and the SKU of an OK purchase
 * result counts as bought and owned from then on (until Robolectric resets it after the test).
 */
@Implements(WalletBilling.class)
public class ShadowPaidWalletBilling {

    static final String PRICE = "0.99 USD";

    private static final Set<String> owned = new HashSet<String>();

    @Implementation
    protected static String queryPrice(String sku) {
        return PRICE;
    }

    @Implementation
    protected static boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    @Implementation
    protected static String purchasedSku(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        String sku = data.getStringExtra(WalletBilling.EXTRA_SKU);
        if (sku != null) {
            owned.add(sku);
        }
        return sku;
    }

    @Resetter
    public static void reset() {
        owned.clear();
    }
}
