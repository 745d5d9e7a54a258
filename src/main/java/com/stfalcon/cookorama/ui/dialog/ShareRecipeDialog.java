package com.stfalcon.cookorama.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.plus.PlusShare;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.utils.Extras;

import java.util.List;

public class ShareRecipeDialog {

    public ShareRecipeDialog(final BaseSpiceActivity activity, final UiLifecycleHelper uiHelper,
                             final FullItemRecipe recipe) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.share_content_dialog, null);
        builder.setView(v);
        final Dialog alert = builder.create();

        // The title keeps the layout's own text; only its typeface is changed.
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);


        // Used only to list installed share targets; no row sends an image.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(intent, 0);
        // An empty result skips both the row binding and alert.show(), so nothing appears.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Names are lowercased before the contains check, so only lowercase identifiers
                // can match; a later matching activity rebinds the same row.
                if (info.activityInfo.packageName.toLowerCase().contains(
                        Extras.packageNameVK)
                        || info.activityInfo.name.toLowerCase().contains(
                        Extras.packageNameVK)) {
                    final Intent vkIntent = new Intent(Intent.ACTION_SEND);
                    vkIntent.setType("text/plain");
                    // The subject carries the share phrase and the body only the recipe URL.
                    vkIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.i_will_share));
                    vkIntent.putExtra(Intent.EXTRA_TEXT, recipe.getURL());
                    vkIntent.setPackage(info.activityInfo.packageName);

                    TextView tvVK = (TextView) v.findViewById(R.id.tv_vk);
                    tvVK.setVisibility(View.VISIBLE);
                    tvVK.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvVK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            activity.startActivity(vkIntent);
                        }
                    });
                }
                if (info.activityInfo.packageName.toLowerCase().contains(
                        Extras.packageNameFB)
                        || info.activityInfo.name.toLowerCase().contains(
                        Extras.packageNameFB)) {
                    // This row ignores the matched package: the SDK dialog built on click decides
                    // how the share is delivered.
                    TextView tvFB = (TextView) v.findViewById(R.id.tv_facebook);
                    tvFB.setVisibility(View.VISIBLE);
                    tvFB.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvFB.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            // The builder runs inside the click handler, so each tap builds a
                            // fresh share dialog with the phrase as caption and the recipe URL as
                            // link.
                            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                                    .setCaption(activity.getString(R.string.i_will_share))
                                    .setLink(recipe.getURL()).build();
                            // Tracking the pending call lets uiHelper match the later activity
                            // result to this share, so the helper passed in must be the one the
                            // activity drives with its own lifecycle and result events.
                            uiHelper.trackPendingDialogCall(shareDialog.present());
                        }
                    });
                }
                if (info.activityInfo.packageName.toLowerCase().contains(
                        Extras.packageNameTW)
                        || info.activityInfo.name.toLowerCase().contains(
                        Extras.packageNameTW)) {
                    final Intent twIntent = new Intent(Intent.ACTION_SEND);
                    twIntent.setType("text/plain");
                    // No subject here, so phrase and URL share one body: the phrase, a newline,
                    // then the link.
                    twIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.i_will_share) + "\n" + recipe.getURL());
                    twIntent.setPackage(info.activityInfo.packageName);

                    TextView tvTW = (TextView) v.findViewById(R.id.tv_twitter);
                    tvTW.setVisibility(View.VISIBLE);
                    tvTW.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvTW.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            activity.startActivity(twIntent);
                        }
                    });
                }
                if (info.activityInfo.packageName.toLowerCase().contains(
                        Extras.packageNameGP)
                        || info.activityInfo.name.toLowerCase().contains(
                        Extras.packageNameGP)) {
                    TextView tvGP = (TextView) v.findViewById(R.id.tv_plus);
                    tvGP.setVisibility(View.VISIBLE);
                    tvGP.setTypeface(CookoramaAPP.museoSansCyrl700);
                    tvGP.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alert.cancel();
                            // Not pinned to the matched package; PlusShare.Builder builds its own
                            // intent from the text and the parsed recipe URL.
                            Intent shareIntent = new PlusShare.Builder(activity)
                                    .setType("text/plain")
                                    .setText(activity.getString(R.string.i_will_share))
                                    .setContentUrl(Uri.parse(recipe.getURL()))
                                    .getIntent();
                            // Started for a result with request code 0, so the host activity
                            // receives the outcome in onActivityResult under that code.
                            activity.startActivityForResult(shareIntent, 0);
                        }
                    });
                }

                // Rebuilt on every pass with identical content, so the more row behaves the same
                // however many activities were found.
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The phrase here is read through the application instance, so it comes from the
                // application's resources rather than the activity's.
                i.putExtra(Intent.EXTRA_TEXT, CookoramaAPP.getInstance().getString(R.string.i_will_share) + "\n" + recipe.getURL());

                TextView tvMore = (TextView) v.findViewById(R.id.tv_more);
                tvMore.setTypeface(CookoramaAPP.museoSansCyrl700);
                tvMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alert.cancel();
                        activity.startActivity(i);
                    }
                });
            }
            // Reached only after every result was checked, so all matched rows are visible when
            // the dialog opens.
            alert.show();
        }
    }
}
