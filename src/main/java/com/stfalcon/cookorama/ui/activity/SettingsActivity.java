/*
 * Settings screen that shows the chosen language and cache size, opens the language and
 * offline-cache dialogs, handles sign-in, registration and logout, and sells the no_ads item.
 * onCreate creates the billing helper first and then initViews binds every row and listener.
 * Billing callbacks later rewrite the price label and hide the donate row. The signed-in state is
 * read from PreferencesManager each time initAuthGroup runs: at start, after a sign-in dialog
 * reports success, and after the server confirms logout. Back navigation always returns to
 * MainActivity.
 */
package com.stfalcon.cookorama.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.LoginResponse;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.ui.dialog.CacheCategoryDialog;
import com.stfalcon.cookorama.ui.dialog.RegistrationDialog;
import com.stfalcon.cookorama.ui.dialog.SelectLanguageDialog;
import com.stfalcon.cookorama.ui.dialog.SignInDialog;
import com.stfalcon.cookorama.utils.BillingManager;
import com.stfalcon.cookorama.utils.PreferencesManager;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseSpiceActivity implements View.OnClickListener {

    /**
     * Sign-in and register buttons, visible only while no access token is stored; logoutGroup is
     * always set to the opposite visibility.
     */
    private View authGroup;
    private View logoutGroup;
    private TextView tvUser;
    private View donateGroup;
    /**
     * Created in initBilling before initViews runs, because initViews reads its price. It is
     * released in onDestroy and gets the first look at activity results.
     */
    private BillingManager billingManager;
    private TextView tvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initBilling();

        // Portrait is forced unless the boolean resource is true, so only configurations that
        // enable rotation can rotate this screen.
        if (!getResources().getBoolean(R.bool.orientation_change_enabled)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initViews();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // After normal back handling finishes this activity, MainActivity is started with
        // CLEAR_TOP and NEW_TASK. An existing instance is brought forward and everything above it
        // is removed, instead of a new copy being stacked; the override swaps in the back
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_enter, R.anim.animation_back_leave);
        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }


    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RelativeLayout rlLang = (RelativeLayout) findViewById(R.id.rl_language);
        rlLang.setOnClickListener(this);

        RelativeLayout rlCache = (RelativeLayout) findViewById(R.id.rl_cache);
        rlCache.setOnClickListener(this);

        TextView tvSelectedLang = (TextView) findViewById(R.id.tv_language);

        // The stored language value is used directly as an index into the languages array, so it
        // must lie within that array's bounds.
        int language = CookoramaAPP.getInstance().getApplicationLanguageFromPrefs();
        tvSelectedLang.setText(getResources().getStringArray(R.array.languages)[language]);

        TextView tvCacheSize = (TextView) findViewById(R.id.tv_cache);
        // Sizes under 0.3 are shown as 0 mb. Larger sizes keep at most two decimals, so 1.456
        // becomes 1.46 mb and 2.5 stays 2.5 mb.
        if (CookoramaAPP.getInstance().getCacheSize() < 0.3) {
            tvCacheSize.setText("0" + " mb");
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            tvCacheSize.setText(df.format(CookoramaAPP.getInstance().getCacheSize()) + " mb");
        }


        authGroup = findViewById(R.id.group_auth);
        logoutGroup = findViewById(R.id.group_logout);

        tvUser = (TextView) findViewById(R.id.tv_user);
        // Needs tvUser, authGroup and logoutGroup assigned just above, since it writes to all
        // three.
        initAuthGroup();

        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached after construction, and only a reported sign-in
                // refreshes the auth and logout groups.
                new SignInDialog(SettingsActivity.this).setListener(new SignInDialog.Listener() {
                    @Override
                    public void onSignIn() {
                        initAuthGroup();
                    }
                });


            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener here, so a finished registration does not change which group is
                // visible.
                new RegistrationDialog(SettingsActivity.this);
            }
        });

        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        donateGroup = findViewById(R.id.rl_donate);
        donateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase of the no_ads item; the outcome comes back through
                // onActivityResult and the billing listener.
                billingManager.purchase("no_ads");
            }
        });
        // Hidden when the purchase is already recorded in preferences.
        if (PreferencesManager.isNoAds()) {
            donateGroup.setVisibility(View.GONE);
        }
        tvPrice = (TextView) findViewById(R.id.tv_donate_price);
        // Shows whatever price the billing manager holds at this moment; onPriceUpdate overwrites
        // it once a price is reported.
        tvPrice.setText(billingManager.price);
    }

    private void initAuthGroup() {
        // A non-empty access token means signed in. The stored login name is written in both
        // branches, and only the visibility of the two groups differs.
        if (PreferencesManager.getAccessToken().length() > 0) {
            tvUser.setText(PreferencesManager.getLoginName());
            authGroup.setVisibility(View.GONE);
            logoutGroup.setVisibility(View.VISIBLE);
        } else {
            tvUser.setText(PreferencesManager.getLoginName());
            authGroup.setVisibility(View.VISIBLE);
            logoutGroup.setVisibility(View.GONE);
        }
    }

    private void initBilling() {
        billingManager = new BillingManager(this);
        billingManager.initHelper();
        // Both callbacks write to views bound in initViews, tvPrice and donateGroup.
        billingManager.setListener(new BillingManager.BillingListener() {
            @Override
            public void onPriceUpdate(String sku) {
                tvPrice.setText(billingManager.price);
            }

            @Override
            public void onConsume(String sku) {
                // The row is hidden only if the preference reports no ads after the consume event;
                // otherwise it stays visible.
                if (PreferencesManager.isNoAds()) {
                    donateGroup.setVisibility(View.GONE);
                }
            }
        });
    }

    public void logout() {
        // Sends the stored token and current language. Local credentials are cleared only when the
        // HTTP call succeeds and the body reports no error state. A non-2xx response does nothing
        // visible, a server error shows its message, and a network failure shows the connection
        // toast.
        Call<BaseResponse<LoginResponse>> call = ApiManager.getService().logout(PreferencesManager.getAccessToken(), UrlBuilder.getLanguage());
        call.enqueue(new Callback<BaseResponse<LoginResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<LoginResponse>> call, Response<BaseResponse<LoginResponse>> response) {
                if (response.isSuccessful()) {
                    if (!response.body().isStateError()) {
                        PreferencesManager.logout();
                        initAuthGroup();
                    } else {
                        Utils.showToast(SettingsActivity.this, response.body().getErrorMassage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<LoginResponse>> call, Throwable t) {
                Utils.showToast(SettingsActivity.this, getString(R.string.check_internet_connection));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the language and cache rows use this listener; the other buttons have their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.rl_language:
                new SelectLanguageDialog(this);
                break;
            case R.id.rl_cache:
                // The cache dialog is opened only with network available; otherwise a toast is
                // shown and nothing opens.
                if (!CookoramaAPP.isInternetEnabled()) {
                    CookoramaAPP.showToastMessage(getString(R.string.check_internet));
                } else {
                    new CacheCategoryDialog(this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper created in onCreate.
        billingManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager handles the result first; the superclass sees it only when the
        // billing manager returns false.
        if (!billingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
