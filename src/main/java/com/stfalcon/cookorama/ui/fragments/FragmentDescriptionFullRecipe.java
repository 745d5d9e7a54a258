/*
 * Renders a recipe's description: author, formatted date, cooking time, preparation type, and the
 * recipe body as a column of text paragraphs and images. The recipe arrives serialized in the
 * arguments and is restored in onCreateView. initViews then finds the views, fills the title and
 * category on tablets, prepares shared layout params and calls setViews. setViews strips i, s and
 * u tags from the body HTML, splits it on <br/> into RecipeBlock items and appends each one to
 * recipeHolder. A text block becomes a TextView, and an image block becomes an image view that
 * ImageLoader fills asynchronously.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.RecipeBlock;
import com.stfalcon.cookorama.ui.views.ResizableImageView;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * В ДАННОМ ФРАГМЕНТЕ:
 * Данный фрагмент позволяет пользователю просматривать описание рецепта, автора, дату,
 * время и тип приготовления.
 */

public class FragmentDescriptionFullRecipe extends Fragment {

    @SuppressWarnings("unused")
    public static final String TAG = "FragmentDescription";
    private FullItemRecipe fullItemRecipe;
    private LinearLayout recipeHolder;
    private View mainView;
    private TextView tvType, tvSpeed, tvDate, tvAuthor, tvAuthorLabel;
    /**
     * One params object is shared by every appended block: full width, content height and a 15 px
     * bottom margin.
     */
    private LinearLayout.LayoutParams layoutParams;
    private boolean isFilledHaveData;

    /**
     * The recipe is stored under the key "recipe", which onCreateView reads back.
     */
    public static FragmentDescriptionFullRecipe getInstance(FullItemRecipe recipe) {
        Bundle bundle = new Bundle();
        bundle.putString("recipe", Utils.serialize(recipe, FullItemRecipe.class));
        FragmentDescriptionFullRecipe fragmentDescriptionFullRecipe = new FragmentDescriptionFullRecipe();
        fragmentDescriptionFullRecipe.setArguments(bundle);
        return fragmentDescriptionFullRecipe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_recipe_description, container, false);
        fullItemRecipe = Utils.deserialize(getArguments().getString("recipe", ""),
                FullItemRecipe.class);

        initViews();

        return mainView;
    }

    /**
     * Initialize all view components
     */
    private void initViews() {
        tvAuthorLabel = (TextView) mainView.findViewById(R.id.tv_author_label);
        tvAuthorLabel.setTypeface(CookoramaAPP.museoSansCyrl500);

        tvAuthor = (TextView) mainView.findViewById(R.id.tv_author);
        tvAuthor.setTypeface(CookoramaAPP.museoSansCyrl500);

        tvDate = (TextView) mainView.findViewById(R.id.tv_date);
        tvDate.setTypeface(CookoramaAPP.museoSansCyrl500);

        tvSpeed = (TextView) mainView.findViewById(R.id.tv_time);
        tvType = (TextView) mainView.findViewById(R.id.tv_type);

        // The title and category are filled and made visible only when the isTablet boolean
        // resource is true.
        if (getResources().getBoolean(R.bool.isTablet)){
            TextView tvTitle = (TextView) mainView.findViewById(R.id.tv_title);
            tvTitle.setText(fullItemRecipe.getRecipeTitle());
            tvTitle.setVisibility(View.VISIBLE);

            TextView category = (TextView) mainView.findViewById(R.id.tv_category);
            category.setText(fullItemRecipe.getBlogs());
            category.setVisibility(View.VISIBLE);
        }

        recipeHolder = (LinearLayout) mainView.findViewById(R.id.ll_recipe_content);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 15);

        // Must come last, because setViews uses the views and layout params assigned above.
        setViews();
    }

    /**
     * Set data to view components
     */
    private void setViews() {
        // The leading space separates the author name from its label.
        tvAuthor.setText(" " + fullItemRecipe.getAuthorLogin());
        tvAuthor.setTypeface(CookoramaAPP.museoSansCyrl500);


        String dateFromMode = fullItemRecipe.getDate();
        // Single-letter d, H, m and s accept both padded and unpadded values. If parsing fails,
        // date keeps the current time it was created with.
        SimpleDateFormat httpDate = new SimpleDateFormat("yyyy-MM-d H:m:s");
        Date date = new Date();
        try {
            date = httpDate.parse(dateFromMode);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //formating to date
        SimpleDateFormat behindRecipeDate = new SimpleDateFormat("dd MMMM yyyy");
        // The default-locale formatter writes a two-digit day, the full month name and a
        // four-digit year.
        String needDate = behindRecipeDate.format(date);

        tvDate.setText(needDate);

        // A missing speed hides the whole speed_group. That view is looked up through the host
        // activity rather than through mainView.
        if (fullItemRecipe.getSpeed() != null) {
            tvSpeed.setText(fullItemRecipe.getSpeed());
        } else {
            getActivity().findViewById(R.id.speed_group).setVisibility(View.GONE);
        }

        // The literal string "null" also counts as a missing preparation type.
        if (fullItemRecipe.getTypePreparing() != null && !fullItemRecipe.getTypePreparing().equals("null")) {
            tvType.setText(fullItemRecipe.getTypePreparing());
        } else {
            tvType.setVisibility(View.GONE);
        }

        // The divider is hidden only when both values are actually null; a type equal to the
        // string "null" keeps it shown.
        if (fullItemRecipe.getSpeed() == null && fullItemRecipe.getTypePreparing() == null) {
            getActivity().findViewById(R.id.divider1).setVisibility(View.GONE);
        }

        tvDate.setTypeface(CookoramaAPP.museoSansCyrl500);

        ArrayList<RecipeBlock> blocks = new ArrayList<>();

        String toBeParsed = fullItemRecipe.getRecipeText();

        // Only these exact lowercase italic, strikethrough and underline tags are removed before
        // splitting; other tags reach Html.fromHtml later.
        toBeParsed = toBeParsed.replaceAll("<i>", "");
        toBeParsed = toBeParsed.replaceAll("</i>", "");

        toBeParsed = toBeParsed.replaceAll("<s>", "");
        toBeParsed = toBeParsed.replaceAll("</s>", "");

        toBeParsed = toBeParsed.replaceAll("<u>", "");
        toBeParsed = toBeParsed.replaceAll("</u>", "");

        // Only the exact form <br/> splits the body, so a <br> written any other way stays inside
        // its block.
        String[] s = toBeParsed.split("<br/>");
        for (int i = 0; i < s.length; i++) {
            // A segment marked with the photo class becomes an image block. UrlBuilder rewrites
            // its HTML for the current screen width, and the image source is then pulled out of
            // it.
            if (s[i].contains("class=\"photo\"")) {
                String imageHtml = UrlBuilder.getInstance().buildImageUrl(s[i],
                        CookoramaAPP.getInstance().calculateScreenWidth());
                s[i] = Utils.getImageSourceFromString(imageHtml);

                RecipeBlock block = new RecipeBlock(s[i], RecipeBlock.TYPE_IMAGE);
                blocks.add(block);
            } else {
                // Text segments of two characters or fewer are dropped, so a leftover "\r\n"
                // between breaks produces no empty TextView.
                if (s[i].length() > 2) {
                    blocks.add(new RecipeBlock(s[i], RecipeBlock.TYPE_TEXT));
                }
            }
        }

        // Blocks are appended in body order, which keeps text and images interleaved as in the
        // source.
        for (RecipeBlock block : blocks) {
            try {
                switch (block.type) {
                    case RecipeBlock.TYPE_TEXT:
                        TextView textViewContent = new TextView(getActivity());
                        textViewContent.setTypeface(CookoramaAPP.museoSansCyrl500, Typeface.NORMAL);
                        textViewContent.setTextColor(getResources().getColor(R.color.recipe_text_color));
                        textViewContent.setTextSize(16);
                        recipeHolder.addView(textViewContent, layoutParams);
                        // The remaining inline HTML, such as bold tags, is rendered as styled
                        // text.
                        textViewContent.setText(Html.fromHtml(block.content));
                        break;
                    case RecipeBlock.TYPE_IMAGE:
                        final ResizableImageView image = new ResizableImageView(getActivity());
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The view is added before its bitmap exists, which keeps its place in the
                        // order. The bitmap is set only when loading completes; a failed or
                        // cancelled load leaves the view empty.
                        recipeHolder.addView(image, layoutParams);
                        ImageLoader.getInstance().loadImage(block.content, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Log.d(TAG, "onLoadingComplete() called with: imageUri = [" + imageUri + "], view = [" + view + "], loadedImage = [" + loadedImage + "]");
                                image.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, final View view) {

                            }
                        });
                        break;
                }
                isFilledHaveData = true;
            } catch (Exception e) {
                Log.i(TAG, "User kill activity");
            }
        }
    }

}
