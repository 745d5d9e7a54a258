package com.stfalcon.cookorama.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.Item_list;

import java.util.ArrayList;

/**
 * Grid tiles of the saved favorite recipes: image and title. Every entry must be a FullItemRecipe,
 * which is what the database returns for favorites.
 */
public class FavoriteRecipeAdapter extends BaseAdapter {

    private final ArrayList<Item_list> items;
    private final LayoutInflater inflater;

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
    }

    public FavoriteRecipeAdapter(Context context, ArrayList<Item_list> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item_list getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_favorite_recipe, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) v.findViewById(R.id.iv_image);
            holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            holder.tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        FullItemRecipe recipe = (FullItemRecipe) items.get(position);
        holder.tvTitle.setText(recipe.getRecipeTitle());
        // The same URL as the recipe screen's header, so an image seen there comes from the disk
        // cache even offline.
        ImageLoader.getInstance().displayImage(recipe.getBitmapURL(), holder.ivImage);
        return v;
    }
}
