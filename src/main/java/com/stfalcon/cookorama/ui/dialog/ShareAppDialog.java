package com.stfalcon.cookorama.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.utils.Extras;

import java.util.List;

public class ShareAppDialog {

    public ShareAppDialog(final BaseSpiceActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.share_content_dialog, null);
        builder.setView(v);
        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvTitle.setText(activity.getString(R.string.share_app));

        // This intent only probes for installed share targets and is never launched; the rows
        // below send text/plain instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        // With an empty list no rows are bound and the alert.show() inside this block is skipped,
        // so the constructor returns without displaying anything.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {

                // Matching is by substring on both names after lowercasing them, so an identifier
                // with uppercase letters can never match; if several activities match, each later
                // one rebinds the same row and the last in the list wins.
                if (info.activityInfo.packageName.toLowerCase().contains(Extras.packageNameVK)
                        || info.activityInfo.name.toLowerCase().contains(Extras.packageNameVK)) {
                    final Intent vk = new Intent(Intent.ACTION_SEND);
                    vk.setType("text/plain");
                    // This target gets the share title as a subject and the link alone as the
                    // body.
                    vk.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_share));
                    vk.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_url));
                    // Pinning the package makes startActivity go straight to the matched app with
                    // no chooser.
                    vk.setPackage(info.activityInfo.packageName);
                    TextView tvVK = (TextView) v.findViewById(R.id.tv_vk);
                    // Setting VISIBLE here is what reveals the row; unmatched rows keep the
                    // visibility the layout gives them.
                    tvVK.setVisibility(View.VISIBLE);
                    tvVK.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvVK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            activity.startActivity(vk);
                        }
                    });
                }
                // The four checks are separate ifs, not else-ifs, so one activity whose names
                // contain several identifiers binds several rows.
                if (info.activityInfo.packageName.toLowerCase().contains(Extras.packageNameFB)
                        || info.activityInfo.name.toLowerCase().contains(Extras.packageNameFB)) {
                    final Intent fb = new Intent(Intent.ACTION_SEND);
                    fb.setType("text/plain");
                    fb.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_share));
                    fb.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_url));
                    fb.setPackage(info.activityInfo.packageName);
                    TextView tvFB = (TextView) v.findViewById(R.id.tv_facebook);
                    tvFB.setVisibility(View.VISIBLE);
                    tvFB.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvFB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            activity.startActivity(fb);
                        }
                    });
                }
                if (info.activityInfo.packageName.toLowerCase().contains(Extras.packageNameTW)
                        || info.activityInfo.name.toLowerCase().contains(Extras.packageNameTW)) {
                    final Intent tw = new Intent(Intent.ACTION_SEND);
                    tw.setType("text/plain");
                    // No subject is set here, so title and link are joined into one body: the
                    // title, a newline, then the URL.
                    tw.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_share) + "\n" + activity.getString(R.string.app_url));
                    tw.setPackage(info.activityInfo.packageName);
                    TextView tvTW = (TextView) v.findViewById(R.id.tv_twitter);
                    tvTW.setVisibility(View.VISIBLE);
                    tvTW.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvTW.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            activity.startActivity(tw);
                        }
                    });
                }
                if (info.activityInfo.packageName.toLowerCase().contains(Extras.packageNameGP)
                        || info.activityInfo.name.toLowerCase().contains(Extras.packageNameGP)) {
                    final Intent gp = new Intent(Intent.ACTION_SEND);
                    gp.setType("text/plain");
                    // Same single-body format as the row above.
                    gp.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_share) +  "\n" + activity.getString(R.string.app_url));
                    gp.setPackage(info.activityInfo.packageName);
                    TextView tvGP = (TextView) v.findViewById(R.id.tv_plus);
                    tvGP.setVisibility(View.VISIBLE);
                    tvGP.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvGP.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            activity.startActivity(gp);
                        }
                    });
                }

                // The fallback intent is rebuilt and the more row rebound on every pass; each pass
                // builds the same text, so the number of results does not change what it sends.
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_share) +  "\n" + activity.getString(R.string.app_url));

                TextView tvMore = (TextView) v.findViewById(R.id.tv_more);
                tvMore.setTypeface(CookoramaAPP.museoSansCyrl700);
                tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.cancel();
                        // No package is set, so the system chooses or asks for a plain-text
                        // handler.
                        activity.startActivity(i);
                    }
                });
            }
            // Called after the loop, so every matched row is already visible and bound when the
            // dialog appears.
            alert.show();
        }
    }

}
