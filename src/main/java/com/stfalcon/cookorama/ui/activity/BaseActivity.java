package com.stfalcon.cookorama.ui.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. Holds at most one progress dialog: showing it again only changes its
 * message, and hiding it is safe at any time, also when nothing is shown.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Shows the progress dialog with the given message. If it is already showing, the same dialog
     * is kept and only its message changes, so one hideProgressDialog() always closes it.
     */
    public void showProgressDialog(String message) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Closes the progress dialog if it is showing; does nothing otherwise.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A response that arrives after the screen is gone then finds no dialog to dismiss.
        hideProgressDialog();
        progressDialog = null;
        super.onDestroy();
    }
}
