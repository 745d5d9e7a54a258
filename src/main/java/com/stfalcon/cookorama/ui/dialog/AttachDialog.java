/*
 * Shows a two-choice dialog for attaching a photo and reports the choice through ResultCallback as
 * TAKE_PHOTO or PICK_FROM_GALLERY, then closes. The constructor builds, styles and shows the
 * dialog, so creating the object is all a caller does.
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

public class AttachDialog {
    /**
     * Codes passed to ResultCallback.onResult; callers compare against these to decide which
     * source to open.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int PICK_FROM_GALLERY = 2;

    private ResultCallback resultCallback;

    public AttachDialog(final Activity activity, final ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_attachments, null);
        builder.setView(dialogLayout);

        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvTake = (TextView) dialogLayout.findViewById(R.id.btn_take);
        tvTake.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the dialog is cancelled, in the same click.
                resultCallback.onResult(TAKE_PHOTO);
                alert.cancel();
            }
        });

        TextView tvPick = (TextView) dialogLayout.findViewById(R.id.btn_pick);
        tvPick.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultCallback.onResult(PICK_FROM_GALLERY);
                // Same order as the camera button: report first, then cancel.
                alert.cancel();
            }
        });


        alert.show();

    }

    /**
     * Receives 1 for camera or 2 for gallery; this class passes no other value.
     */
    public interface ResultCallback {
        void onResult(int i);
    }
}
