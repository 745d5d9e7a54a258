// A plain stand-in for the evrobex wallet SDK's WalletUtils (not served here), written from the
// app's call: WalletUtils.setContext(applicationContext) at start, before Application.super.onCreate.
// It only keeps the context; nothing reads it.
package com.evrobex.sdk.billing.helpers;

import android.content.Context;

public final class WalletUtils {

    private static Context context;

    private WalletUtils() {
    }

    public static void setContext(Context context) {
        WalletUtils.context = context;
    }
}
