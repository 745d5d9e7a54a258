/*
 * Collects login, email and password, validates them with Utils, and sends a registration call
 * through ApiManager with the current language. On a successful, non-error response the form is
 * hidden, an email-confirmation notice appears, and the same button is relabelled OK and rebound
 * to close the dialog. Server errors are decoded and toasted, and network failures show a
 * connection toast. The terms-of-use label opens a language-specific page in the browser.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.LoginResponse;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationDialog {

    public RegistrationDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_registration, null);
        builder.setView(dialogLayout);

        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvLicense = (TextView) dialogLayout.findViewById(R.id.tv_license);
        tvLicense.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvTermOfUse = (TextView) dialogLayout.findViewById(R.id.tv_term_of_use);
        tvTermOfUse.setTypeface(CookoramaAPP.museoSansCyrl500);

        final EditText etLogin = (EditText) dialogLayout.findViewById(R.id.et_login);
        final EditText etEmail = (EditText) dialogLayout.findViewById(R.id.et_email);
        final EditText etPassword = (EditText) dialogLayout.findViewById(R.id.et_password);

        final View llForm = dialogLayout.findViewById(R.id.ll_fields);
        final View tvConfirm = dialogLayout.findViewById(R.id.tv_confirm_email);

        final TextView btnRegister = (TextView) dialogLayout.findViewById(R.id.btn_register);
        btnRegister.setTypeface(CookoramaAPP.museoSansCyrl700);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.isValidPassword(etPassword);
                Utils.isValidEmail(etEmail);
                Utils.isValidName(etLogin);

                // Any invalid field stops the click here without a request, and the form stays
                // open for correction.
                if (!Utils.isValidPassword(etPassword) ||
                        !Utils.isValidEmail(etEmail) ||
                        !Utils.isValidName(etLogin)) {
                    return;
                }

                // The password text fills both the second and third parameters of registration;
                // the current language is the last.
                Call<BaseResponse<LoginResponse>> call = ApiManager.getService().registration(etLogin.getText().toString(), etPassword.getText().toString(),
                        etPassword.getText().toString(), etEmail.getText().toString(), UrlBuilder.getLanguage());

                call.enqueue(new Callback<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<LoginResponse>> call, Response<BaseResponse<LoginResponse>> response) {
                        // A non-2xx HTTP response is ignored: no toast appears and the form stays
                        // as it is.
                        if (response.isSuccessful()) {
                            if (!response.body().isStateError()) {
                                llForm.setVisibility(View.GONE);
                                tvConfirm.setVisibility(View.VISIBLE);
                                btnRegister.setText(R.string.ok);
                                // Rebinding the listener means a further tap on the button closes
                                // the dialog instead of registering again.
                                btnRegister.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.cancel();
                                    }
                                });
                            } else {
                                // Server error messages go through decodeUnicodeString before they
                                // are shown.
                                Utils.showToast(activity, Utils.decodeUnicodeString(response.body().getErrorMassage()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<LoginResponse>> call, Throwable t) {
                        Utils.showToast(activity, activity.getString(R.string.check_internet_connection));
                    }
                });
            }
        });

        tvTermOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The language segment from UrlBuilder is followed directly by page/, so it must
                // end with a separator for the path to form correctly.
                i.setData(Uri.parse("https://recipes.example/" + UrlBuilder.getLanguage() + "page/terms-of-use/"));
                activity.startActivity(i);
            }
        });

        // Shown at the end of the constructor, so creating the object is all a caller needs to do.
        alert.show();

    }
}
