/*
 * Builds and immediately shows a dialog that cannot be cancelled by the user and lets them pick
 * the app language from a spinner filled with the R.array.languages strings. The spinner position
 * is the stored language value. It is preselected from CookoramaAPP's saved preference and, on
 * confirm, written back only if it differs; after that the device language is sent, the locale is
 * applied and a SettingsActivity is recreated. The inner adapter supplies the styled item views
 * for both the closed spinner and its drop-down list.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.ui.activity.SettingsActivity;
import com.stfalcon.cookorama.utils.LocaleHelper;

public class SelectLanguageDialog {

    /**
     * All work happens in the constructor: creating the object builds and shows the dialog, and
     * the object holds no state afterwards.
     */
    public SelectLanguageDialog(final BaseSpiceActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.select_language_dialog, null);
        // setCancelable(false) blocks dismissal by back press or outside touch, so the positive
        // button is the only visible way out, since the neutral one is hidden below.
        builder.setView(dialogView)
                .setCancelable(false);
        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvTitle.setText(activity.getString(R.string.language_select_dialog_title));

        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        SelectLanguageArrayAdapter arrayAdapter = new SelectLanguageArrayAdapter(
                activity,
                R.layout.language_dialog_spinner_item,
                activity.getResources().getStringArray(R.array.languages));
        arrayAdapter.setDropDownViewResource(R.layout.language_dialog_spinner_item);
        // The saved value is used directly as a spinner position, so it is an index into
        // R.array.languages: a stored 1 preselects the second entry.
        int selectedLanguage = CookoramaAPP.getInstance().getApplicationLanguageFromPrefs();
        spinner.setAdapter(arrayAdapter);
        // The selection is set after the adapter, so the position refers to the adapter's items.
        spinner.setSelection(selectedLanguage);

        TextView tvMessage = (TextView) dialogView.findViewById(R.id.number_picker);
        tvMessage.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvMessage.setText(activity.getString(R.string.language_select_dialog_message));

        TextView tvPositiveButton = (TextView) dialogView.findViewById(R.id.tv_positive_button);
        tvPositiveButton.setText(activity.getString(R.string.language_select_dialog_button_text));
        tvPositiveButton.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, whatever was chosen; confirming the already saved
                // position does nothing else.
                alert.cancel();
                // Example: saved 0, user picks 2, so 2 != 0, 2 is saved and the steps below run;
                // picking 0 again skips them all.
                if (spinner.getSelectedItemPosition() != CookoramaAPP.getInstance().getApplicationLanguageFromPrefs()) {
                    CookoramaAPP.getInstance().saveApplicationLanguageToPrefs(spinner.getSelectedItemPosition());
                    CookoramaAPP.showToastMessage(activity.getString(R.string.language_has_been_changed));
                    // These steps run after the save, so any of them that reads the language
                    // preference sees the new choice.
                    activity.sendDeviceLang();
                    LocaleHelper.setLocale(activity, CookoramaAPP.getInstance().getSavedLocaleName());
                    // Only a SettingsActivity is recreated here to redraw with the new locale;
                    // other host activities keep their current views.
                    if (activity instanceof SettingsActivity) {
                        activity.recreate();
                    }
                }
            }
        });

        TextView tvNeutralButton = (TextView) dialogView.findViewById(R.id.tv_neutral_button);
        // The neutral button is hidden, yet its text, font and cancel listener are still
        // configured.
        tvNeutralButton.setVisibility(View.GONE);
        tvNeutralButton.setText(activity.getString(R.string.dialog_portion_count_cancel));
        tvNeutralButton.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvNeutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        // The enabled flag is stored as soon as the dialog is built, before the user confirms
        // anything.
        CookoramaAPP.getInstance().saveIsApplicationLanguageEnabledToPrefs(true);
        alert.show();
    }

    /**
     * Inflates its own layouts rather than using ArrayAdapter's default views, so the app typeface
     * can be applied; each layout must contain a TextView with id android.R.id.text1.
     */
    private class SelectLanguageArrayAdapter extends ArrayAdapter<String> {
        Context context;
        /**
         * Kept alongside the superclass copy because getView and getDropDownView index it directly
         * by position.
         */
        String[] objects;

        public SelectLanguageArrayAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as is and only a null one is inflated, so text and
            // typeface are reset on every call.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.language_dialog_spinner_item, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(objects[position]);
            ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(CookoramaAPP.museoSansCyrl500);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same pattern as getView but with a separate drop-down layout, so open list rows can
            // differ from the closed spinner.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.select_language_dropdown_item, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(objects[position]);
            ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(CookoramaAPP.museoSansCyrl500);
            return convertView;
        }
    }
}
