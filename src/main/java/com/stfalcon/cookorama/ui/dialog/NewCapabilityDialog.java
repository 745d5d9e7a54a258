/*
 * Announces a feature and, if the user accepts, opens CacheCategoryDialog on the same activity;
 * cancel just closes. It takes a BaseSpiceActivity rather than any Activity because the category
 * dialog queues its download on that activity's spice manager. The constructor builds and shows
 * the dialog at once.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;

public class NewCapabilityDialog {

    public NewCapabilityDialog(final BaseSpiceActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_new_ability, null);
        builder.setView(dialogLayout);

        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvSubject = (TextView) dialogLayout.findViewById(R.id.subject);
        tvSubject.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvDone = (TextView) dialogLayout.findViewById(R.id.tv_done);
        tvDone.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network check before opening. The category dialog reads its list from cache
                // and checks connectivity only when its Done button is pressed.
                new CacheCategoryDialog(activity);
                alert.cancel();
            }
        });

        TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.tv_cancel);
        tvCancel.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });

        alert.show();

    }
}
