/*
 * Offers a choice between registering and signing in, and each button opens the matching dialog
 * over the same activity and then closes this one. The constructor builds, styles and shows the
 * dialog, and no result is reported back to the caller.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;

public class AuthorizationDialog {

    public AuthorizationDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_authorization, null);
        builder.setView(dialogLayout);

        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvSubject = (TextView) dialogLayout.findViewById(R.id.subject);
        tvSubject.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvRegister = (TextView) dialogLayout.findViewById(R.id.btn_register);
        tvRegister.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next dialog is created against the caller's activity before this one is
                // cancelled.
                new RegistrationDialog(activity);
                alert.cancel();
            }
        });

        TextView tvSignIn = (TextView) dialogLayout.findViewById(R.id.btn_sign_in);
        tvSignIn.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created without a listener, so the calling screen is not refreshed after a
                // sign-in made through this path.
                new SignInDialog(activity);
                alert.cancel();
            }
        });

        alert.show();

    }
}
