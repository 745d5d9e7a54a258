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
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.utils.UrlBuilder;

import java.util.ArrayList;

/**
 * Grid tiles for blogs (mode 1) and recipes (mode 2). The mode applies to the whole adapter and is
 * the one of the latest add, so blogs and recipes are never mixed in one list.
 */
public class CatalogAdapter extends BaseAdapter {

    private static final int MODE_BLOGS = 1;

    private final ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
    private final LayoutInflater inflater;
    private int catalogItemWidth;
    private int catalogItemHeight;
    private int categoryItemHeightAndWidth;
    private int mode;

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter.
     */
    public CatalogAdapter(int catalogItemWidth, int catalogItemHeight, int categoryItemHeightAndWidth, int mode,
                          Context context, ArrayList<CatalogItem> items) {
        this.catalogItemWidth = catalogItemWidth;
        this.catalogItemHeight = catalogItemHeight;
        this.categoryItemHeightAndWidth = categoryItemHeightAndWidth;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        this.items.addAll(items);
    }

    /**
     * Square recipe tiles of cellSize (mode 2).
     */
    public CatalogAdapter(int cellSize, Context context, ArrayList<CatalogItem> items) {
        this(cellSize, cellSize, cellSize, 2, context, items);
    }

    /**
     * Appends the items and switches every tile to the given mode. The grid is notified at once,
     * so its count is up to date when this returns.
     */
    public void add(int mode, ArrayList<CatalogItem> newItems) {
        this.mode = mode;
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void recalculateImagesSize(int catalogItemWidth, int catalogItemHeight, int categoryItemHeightAndWidth) {
        this.catalogItemWidth = catalogItemWidth;
        this.catalogItemHeight = catalogItemHeight;
        this.categoryItemHeightAndWidth = categoryItemHeightAndWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CatalogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mode == MODE_BLOGS ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View v;
        if (convertView == null) {
            v = inflater.inflate(mode == MODE_BLOGS ? R.layout.item_catalog_blog : R.layout.item_catalog_recipe,
                    parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) v.findViewById(R.id.iv_image);
            holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            holder.tvTitle.setTypeface(mode == MODE_BLOGS ? CookoramaAPP.museoSansCyrl700 : CookoramaAPP.museoSansCyrl500);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The tile's width is the grid column; its height is set here: catalogItemHeight for blogs,
        // the width itself (a square) for recipes.
        int imageWidth = mode == MODE_BLOGS ? catalogItemWidth : categoryItemHeightAndWidth;
        int imageHeight = mode == MODE_BLOGS ? catalogItemHeight : categoryItemHeightAndWidth;
        ViewGroup.LayoutParams params = holder.ivImage.getLayoutParams();
        if (params.height != imageHeight) {
            params.height = imageHeight;
            holder.ivImage.setLayoutParams(params);
        }

        CatalogItem item = items.get(position);
        // FragmentCatalog reads this text back as the screen title when a blog is tapped.
        holder.tvTitle.setText(item.getTitles());
        if (item.imageUrl != null) {
            ImageLoader.getInstance().displayImage(UrlBuilder.getInstance().buildImageUrl(item.imageUrl, imageWidth),
                    holder.ivImage);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.ivImage);
        }
        return v;
    }
}
