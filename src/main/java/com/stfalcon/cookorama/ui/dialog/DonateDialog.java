/*
 * Asks whether to buy and reports the answer through ResultCallback: true from the buy button,
 * false from cancel. The passed text is substituted into the donate message. The constructor
 * builds and shows the dialog at once.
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

public class DonateDialog {

    private ResultCallback resultCallback;

    public DonateDialog(final Activity activity, final ResultCallback resultCallback, String text) {
        this.resultCallback = resultCallback;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_donate, null);
        builder.setView(dialogLayout);
        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvSubject = (TextView) dialogLayout.findViewById(R.id.subject);
        tvSubject.setTypeface(CookoramaAPP.museoSansCyrl500);
        // text is the format argument of donate_dialog_text, so that string resource decides where
        // it appears.
        tvSubject.setText(activity.getResources().getString(R.string.donate_dialog_text, text));

        TextView tvBuy = (TextView) dialogLayout.findViewById(R.id.btn_buy);
        tvBuy.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports before cancelling, in the same click.
                resultCallback.onResult(true);
                alert.cancel();
            }
        });

        TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.btn_cancel);
        tvCancel.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultCallback.onResult(false);
                alert.cancel();
            }
        });

        alert.show();

    }

    /**
     * success is true only from the buy button. Closing the dialog any other way, such as with
     * back or a tap outside, calls nothing.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
