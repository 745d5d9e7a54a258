package com.stfalcon.cookorama.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrobex.sdk.billing.WalletBilling;

/**
 * In-app purchase of the "no_ads" item through the wallet billing SDK.
 *
 * The constructor only keeps the activity: MainActivity creates the manager in a field
 * initializer, before the activity is attached. initHelper asks the billing about the item on the
 * next turn of the main looper, so a listener set right after initHelper still hears the answer:
 * a known price goes to {@link #price} and onPriceUpdate, an owned item sets the no-ads flag and
 * calls onConsume. A finished purchase does the same as an owned item.
 */
public class BillingManager {

    private static final String TAG = "BillingManager";
    private static final String SKU_NO_ADS = "no_ads";

    /**
     * Request code of the purchase flow. Well above the recipe ids MainActivity uses as request
     * codes, and below 65536, the limit of the support library's FragmentActivity.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingListener listener;
    private boolean destroyed;

    /**
     * The display price of the item, "" until the billing reports one.
     */
    public String price = "";

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void initHelper() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                queryItem(SKU_NO_ADS);
            }
        });
    }

    private void queryItem(String sku) {
        String skuPrice = WalletBilling.queryPrice(sku);
        if (skuPrice != null) {
            price = skuPrice;
            if (listener != null) {
                listener.onPriceUpdate(sku);
            }
        }
        if (WalletBilling.isOwned(sku)) {
            grant(sku);
        }
    }

    public void purchase(String sku) {
        if (destroyed) {
            return;
        }
        try {
            activity.startActivityForResult(WalletBilling.purchaseIntent(sku), PURCHASE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No wallet app to take the purchase: nothing is bought.
            Log.w(TAG, "no app takes the purchase of " + sku, e);
        }
    }

    /**
     * Returns true when the result belongs to the purchase flow (it is then handled here), false
     * for any other request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        String sku = WalletBilling.purchasedSku(resultCode, data);
        if (sku != null) {
            grant(sku);
        } else {
            Log.i(TAG, "purchase not completed, result code " + resultCode);
        }
        return true;
    }

    private void grant(String sku) {
        PreferencesManager.setIsNoAds();
        if (listener != null) {
            listener.onConsume(sku);
        }
    }

    public void onDestroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public interface BillingListener {
        void onPriceUpdate(String sku);

        void onConsume(String sku);
    }
}
