/*
 * Shows a login dialog with mail and password fields and sends the credentials through
 * ApiManager's Retrofit service. On a successful response that is not flagged as an error, the
 * returned hash is stored as the access token along with the login name, the optional Listener is
 * notified and the dialog closes. A server-side error marks the login field and shows the server's
 * message, and a network failure shows a connectivity toast; in both cases the dialog stays open
 * for another try. setListener can be called after construction, because the listener is read only
 * when the response arrives.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.LoginResponse;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.utils.PreferencesManager;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog for login input
 */
public class SignInDialog {

    private final String LOG_TAG = BaseSpiceActivity.class.getName();
    /**
     * Null until setListener is called, and checked for null before use.
     */
    private Listener listener;
    final EditText etLogin;
    final EditText etPassword;
    final Dialog alert;

    public SignInDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.dialog_sign_in, null);
        builder.setView(v);
        alert = builder.create();

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        etLogin = (EditText) v.findViewById(R.id.et_login);
        etPassword = (EditText) v.findViewById(R.id.et_password);

        TextView btnSignIn = (TextView) v.findViewById(R.id.btn_sign_in);
        btnSignIn.setTypeface(CookoramaAPP.museoSansCyrl700);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail string is captured at click time and later saved as the login name, so
                // edits made while the request is in flight do not change it.
                final String mail = etLogin.getText().toString();
                String password = etPassword.getText().toString();

                // Validate both fields first so each one shows its own error
                Utils.isValidName(etLogin);
                Utils.isValidPassword(etPassword);

                // A request is sent only when both checks pass; these repeated calls apply the
                // same validation again.
                if (Utils.isValidName(etLogin) && Utils.isValidPassword(etPassword)) {
                    // enqueue runs the request in the background and, on Android, delivers the
                    // callbacks on the main thread, which the view and toast calls below depend
                    // on.
                    ApiManager.getService().login(mail, password, UrlBuilder.getLanguage()).enqueue(new Callback<BaseResponse<LoginResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<LoginResponse>> call, Response<BaseResponse<LoginResponse>> response) {
                            // A non-2xx status falls through both branches: no token is stored,
                            // nothing is shown and the dialog stays open.
                            if (response.isSuccessful()) {
                                if (!response.body().isStateError()) {
                                    // Token and name are saved before the listener runs, so
                                    // onSignIn can already read them from PreferencesManager.
                                    PreferencesManager.setAccessToken(response.body().getResponse().getHash());
                                    PreferencesManager.setLoginName(mail);
                                    if (listener != null) {
                                        listener.onSignIn();
                                    }
                                    alert.cancel();
                                } else {
                                    // The fixed error text goes on the login field, while the
                                    // toast shows the server's own message.
                                    etLogin.setError(etLogin.getContext().getString(R.string.error_incorrect_auth_data));
                                    Utils.showToast(activity, response.body().getErrorMassage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<LoginResponse>> call, Throwable t) {
                            // The dialog is not closed on failure, so the user can retry with the
                            // same input.
                            Utils.showToast(activity, activity.getString(R.string.check_internet_connection));
                        }
                    });
                }
            }
        });
        alert.show();
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSignIn();
    }
}
