/*
 * Shows a dialog offering two ways to send the given content out of the app: as a mail or as an
 * SMS. Each option first cancels the dialog and then launches an intent carrying the content as
 * plain text, using ACTION_SEND, or ACTION_VIEW on older systems for SMS.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.utils.Extras;

public class SendListDialog {

    public SendListDialog(final BaseSpiceActivity activity, final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.send_content_dialog, null);
        builder.setView(v);
        final Dialog alert = builder.create();
        ((TextView) v.findViewById(R.id.tv_title)).setTypeface(CookoramaAPP.museoSansCyrl500);
        TextView sendMail = (TextView) v.findViewById(R.id.send_mail);
        sendMail.setTypeface(CookoramaAPP.museoSansCyrl700);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The intent is restricted to the package in Extras.packageNameGM, and the chooser
                // is then built around that single target with a fixed English title.
                emailIntent.setPackage(Extras.packageNameGM);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.list_to_by));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
                activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });

        TextView sendSms = (TextView) v.findViewById(R.id.send_sms);
        sendSms.setTypeface(CookoramaAPP.museoSansCyrl700);
        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                // Telephony.Sms.getDefaultSmsPackage exists only from KitKat (API 19), hence the
                // version split.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
                    Intent SendIntent =  new Intent(Intent.ACTION_SEND);
                    SendIntent.setType("text/plain");
                    SendIntent.putExtra(Intent.EXTRA_TEXT, content);
                    // With no default SMS app set, the package stays unset and the system resolves
                    // any ACTION_SEND text/plain handler.
                    if (defaultSmsPackage != null) {
                        SendIntent.setPackage(defaultSmsPackage);
                    }
                    activity.startActivity(SendIntent);
                } else {
                    // Before KitKat, the sms: URI with the sms_body extra opens a messaging app
                    // with the body prefilled and no recipient.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:"));
                    sendIntent.putExtra("sms_body", content);
                    activity.startActivity(sendIntent);
                }
            }
        });
        alert.show();
    }
}
