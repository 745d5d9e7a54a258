package com.stfalcon.cookorama.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;

/**
 * Rows of the drawer menu. A row's position is the MainActivity FRAGMENT_TYPE_* it opens:
 * 0 new recipes, 1 catalog, 2 favorites, 3 shopping.
 * The checked row (ListView singleChoice) is drawn on another background and in another text
 * colour: ListView marks it activated, and the row's state lists follow that state.
 */
public class DrawerMenuAdapter extends BaseAdapter {

    private static final int[] TITLES = {
            R.string.adapters_drawer_new_recipes,
            R.string.adapters_drawer_catalog,
            R.string.adapters_drawer_favorites,
            R.string.adapters_drawer_shopping
    };

    private final Context context;
    private final LayoutInflater inflater;

    public DrawerMenuAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public String getItem(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView tvTitle;
        if (convertView == null) {
            tvTitle = (TextView) inflater.inflate(R.layout.item_drawer_menu, parent, false);
            tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);
            Resources res = context.getResources();
            // Each row needs its own drawable, because a drawable holds the state of one view.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_activated},
                    new ColorDrawable(res.getColor(R.color.adapters_drawer_checked_background_color)));
            background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            ViewCompat.setBackground(tvTitle, background);
            tvTitle.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_activated}, new int[]{}},
                    new int[]{res.getColor(R.color.adapters_drawer_checked_text_color),
                            res.getColor(R.color.adapters_drawer_text_color)}));
        } else {
            tvTitle = (TextView) convertView;
        }
        tvTitle.setText(TITLES[position]);
        return tvTitle;
    }
}
