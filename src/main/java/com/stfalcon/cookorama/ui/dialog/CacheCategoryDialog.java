/*
 * Lets the user pick blog categories whose recipes are downloaded for offline use. The constructor
 * reads the category list only from the app's cached response for the main-list endpoint and shows
 * the titles in a multiple-choice list. On Done it collects the ids of the checked categories and
 * queues a LOAD_RECIPES_TO_CACHE SpiceDataService job on the activity's spice manager. The blogs
 * list and the adapter's names share one order, so a checked position indexes straight back into
 * blogs.
 */
package com.stfalcon.cookorama.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.services.SpiceDataService;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheCategoryDialog {

    public CacheCategoryDialog(final BaseSpiceActivity activity) {
        // Empty parameters; the built URL must match the key the category list was cached under,
        // since no network request is made here.
        Map<String, Object> params = new HashMap<>();
        String urlCategory = UrlBuilder.getInstance().buildUrl("api/blog/main-list/", params);
        String result = CookoramaAPP.getInstance().getDataFromCache(urlCategory);
        final ArrayList<CatalogItem> blogs = DataParser.parseBlogsList(result);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_cache_categories, null);
        builder.setView(dialogLayout);

        final Dialog alert = builder.create();

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);

        TextView tvSubject = (TextView) dialogLayout.findViewById(R.id.subject);
        tvSubject.setTypeface(CookoramaAPP.museoSansCyrl500);

        final ListView blogsList = (ListView) dialogLayout.findViewById(R.id.list);
        blogsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        blogsList.setAdapter(new ArrayAdapter<String>(activity, R.layout.list_item_multiple_choise, getBlogsNames(blogs)));

        TextView tvRegister = (TextView) dialogLayout.findViewById(R.id.tv_done);
        tvRegister.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions that were checked and then unchecked stay in the array as false, so
                // each value is tested. Checking rows 0 and 2 and then unchecking 0 gives keys 0
                // (false) and 2 (true), so only blogs.get(2).id is collected.
                SparseBooleanArray checked = blogsList.getCheckedItemPositions();
                ArrayList<Integer> selectedItems = new ArrayList<>();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        selectedItems.add(blogs.get(checked.keyAt(i)).id);
                    }
                }
                // Pressing Done with nothing checked just closes the dialog.
                if (selectedItems.isEmpty()) {
                    alert.cancel();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putIntArray(SpiceDataService.DATA, integerListToArray(selectedItems));
                    // Without network the dialog stays open with its selection intact.
                    if (!CookoramaAPP.isInternetEnabled()) {
                        CookoramaAPP.showToastMessage(activity.getString(R.string.check_internet));
                    } else {
                        SpiceDataService service = new SpiceDataService(activity, SpiceDataService.LOAD_RECIPES_TO_CACHE, bundle);
                        // A null listener: the download's result is not observed from here.
                        activity.getSpiceManager().execute(service, null);
                        alert.cancel();
                    }
                }
            }
        });
        alert.show();

    }

    /**
     * Titles in list order, so adapter position i corresponds to blogs.get(i).
     */
    private static String[] getBlogsNames(ArrayList<CatalogItem> blogs){
        String[] result = new String[blogs.size()];
        for (int i=0; i<blogs.size(); i++){
            result[i] = blogs.get(i).getTitles();
        }
        return result;
    }

    /**
     * Converts to a primitive array because Bundle.putIntArray takes int[], not a list of Integer.
     */
    private static int[] integerListToArray(List<Integer> list){
        final int[] ints = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ints[i] = list.get(i);
        }
        return ints;
    }
}
