/*
 * Fills a shopping list with three kinds of rows built from Adapter_item entries: a recipe title
 * row, ingredient rows and a portion-count row. getView reuses a recycled row only when its cached
 * holder has the same type as the item, and otherwise builds a new view and holder through
 * createConvertView and createViewHolder. It then binds text and click handlers for that row type.
 * Title rows delete the recipe from shopping in a background task, ingredient rows flip a checked
 * flag in DataBase, and portion rows open a NumberPicker dialog whose value another background
 * task applies. After each change the code casts context to MainActivity to refresh the shopping
 * data, so the adapter must be created with a MainActivity.
 */
package com.stfalcon.cookorama.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.DataBase;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.Adapter_item;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.ui.fragments.FragmentIngredientsByRecipes;

import java.util.ArrayList;

/**
 * adapter for shopping ingredients for recipe
 *
 */
public class ShopIngredientsForRecipeAdapter extends BaseAdapter {

    /**
     * Holds the same Activity as activity; the click handlers and background tasks cast it to
     * MainActivity.
     */
    private final Context context;

    private final LayoutInflater l_Inflater;
    /**
     * Starts as a copy of the constructor's list, but updateData stores the caller's list itself,
     * so later changes to that list show up here.
     */
    private ArrayList<Adapter_item> itemList = new ArrayList<>();
    private Activity activity;

    /**
     * The fragment argument is not kept; only the Activity is stored, as both context and
     * activity.
     */
    public ShopIngredientsForRecipeAdapter(FragmentIngredientsByRecipes shopingByRecipes, Activity context, ArrayList<Adapter_item> _itemsList) {
        itemList.addAll(_itemsList);
        l_Inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = context;
    }

    /**
     * Only swaps the list reference, and a ListView redraws from the new list only after
     * notifyDataSetChanged is called.
     */
    public void updateData(ArrayList<Adapter_item> _itemList) {
        this.itemList = _itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than the items themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Adapter_item item = itemList.get(position);

        ViewHolder viewHolder;
        // A new view is built when nothing is recycled, when the recycled view has no holder, or
        // when the holder's type differs from the item's, for example a title view offered for an
        // ingredient item; otherwise the holder's cached TextViews are reused.
        if (convertView == null) {
            convertView = createConvertView(item);
            viewHolder = createViewHolder(item, convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                convertView = createConvertView(item);
                viewHolder = createViewHolder(item, convertView);
            } else if (viewHolder.getType() != item.type) {
                convertView = createConvertView(item);
                viewHolder = createViewHolder(item, convertView);
            }
        }

        // The tag is set on every pass so that a freshly built view carries its holder the next
        // time it is recycled.
        convertView.setTag(viewHolder);

        // The switch uses the holder's type, not item.type, because createViewHolder turns any
        // type other than title or ingredient into a portion-count holder; such items are
        // therefore bound as portion rows.
        switch (viewHolder.getType()) {
            case Adapter_item.TYPE_TITLE:
                // The id is parsed once and captured, so the delete button removes the recipe that
                // was bound to this row at bind time.
                final int id = Integer.parseInt(item.id);

                ViewHolderTitle viewHolderTitle = (ViewHolderTitle) viewHolder;
                viewHolderTitle.tvTitle.setText(item.title.toUpperCase());
                viewHolderTitle.tvTitle.setTypeface(CookoramaAPP.museoSansCyrl700);
                // The delete icon is looked up on each bind rather than cached in the holder.
                ImageView ivDelete = convertView.findViewById(R.id.iv_delete);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DeleteRecipeFromShopTask().execute(id);
                    }
                });
                break;
            case Adapter_item.TYPE_INGREDIENT:
                final ViewHolderIngredient viewHolderIngredient = (ViewHolderIngredient) viewHolder;
                viewHolderIngredient.tvIngred.setTypeface(CookoramaAPP.museoSansCyrl500);
                viewHolderIngredient.tvIngred.setText(item.title);
                viewHolderIngredient.tvCount.setTypeface(CookoramaAPP.museoSansCyrl500);
                viewHolderIngredient.tvCount.setText(item.count);
                viewHolderIngredient.tvDimen.setTypeface(CookoramaAPP.museoSansCyrl500);
                // DataParser picks the unit word that matches the count text, so the unit label
                // agrees with the number shown next to it.
                String pieceName = DataParser.getInstance().declinationFromValue(item.count, item.dimen);
                viewHolderIngredient.tvDimen.setText(pieceName);

                // The checked look uses the selected colour on all three texts and shows the check
                // icon; the unchecked look uses the normal colour and hides the icon.
                final ImageView icCheck = convertView.findViewById(R.id.ic_check);
                if (item.isChecked) {
                    viewHolderIngredient.tvIngred.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
                    viewHolderIngredient.tvCount.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
                    viewHolderIngredient.tvDimen.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
                    icCheck.setVisibility(View.VISIBLE);
                } else {
                    viewHolderIngredient.tvIngred.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
                    viewHolderIngredient.tvCount.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
                    viewHolderIngredient.tvDimen.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
                    icCheck.setVisibility(View.GONE);
                }

                // The handler reloads the ingredient from DataBase by item.id and writes back the
                // opposite of item.isChecked as it was at bind time. It recolours the row at once,
                // then has MainActivity reload the shopping data and redraws the list.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataBase dataBase = new DataBase(context);
                        dataBase.open();
                        IngredientItem ingredientItem = dataBase.getIngredient(item.id);
                        // The branch follows item.isChecked from the bound item, not the flag just
                        // read from the database.
                        if (!item.isChecked) {
                            viewHolderIngredient.tvIngred.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
                            viewHolderIngredient.tvCount.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
                            viewHolderIngredient.tvDimen.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
                            icCheck.setVisibility(View.VISIBLE);
                            ingredientItem.setIsChecked(true);
                            dataBase.updateIngredient(ingredientItem);
                            dataBase.close();
                        } else {
                            viewHolderIngredient.tvIngred.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
                            viewHolderIngredient.tvCount.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
                            viewHolderIngredient.tvDimen.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
                            icCheck.setVisibility(View.GONE);
                            ingredientItem.setIsChecked(false);
                            dataBase.updateIngredient(ingredientItem);
                            dataBase.close();
                        }
                        ((MainActivity) context).updateShoppingIngredients();
                        notifyDataSetChanged();
                    }
                });
                break;
            case Adapter_item.TYPE_PORTION_COUNT:
                final int portionCount = Integer.parseInt(item.count);
                // With zero portions the row is left blank and without a click handler, so a
                // recycled row keeps neither from the recipe it showed before.
                if (portionCount != 0) {
                    // The row reads as the count formatted into tv_portion_count, followed by the
                    // portion word that declinationFromValue picks for that number.
                    String portionText = DataParser.getInstance().declinationFromValue(String.valueOf(portionCount), context.getString(R.string.tv_portion_decline));
                    portionText = context.getString(R.string.tv_portion_count, portionCount) + " " + portionText;
                    ViewHolderPortionCount viewHolderPortionCount = (ViewHolderPortionCount) viewHolder;
                    viewHolderPortionCount.tvPortionCount.setTypeface(CookoramaAPP.museoSansCyrl500);
                    viewHolderPortionCount.tvPortionCount.setText(portionText);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The recipe is read on the UI thread to check isHaveProportions; only
                            // recipes with proportions open the dialog, and the others get a
                            // toast.
                            DataBase dataBase = new DataBase(context);
                            dataBase.open();
                            FullItemRecipe fullItemRecipe = dataBase.getRecipeFromDataBase(Integer.parseInt(item.id));
                            dataBase.close();
                            if (fullItemRecipe.isHaveProportions()) {
                                // The current portion count becomes the picker's starting value.
                                showPortionDialog(portionCount, Integer.parseInt(item.id));
                            } else {
                                CookoramaAPP.showToastMessage(context.getString(R.string.no_proportions));
                            }


                        }
                    });
                } else {
                    ((ViewHolderPortionCount) viewHolder).tvPortionCount.setText("");
                    convertView.setOnClickListener(null);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * The layout depends on item.type, and any type other than title or ingredient gets the
     * portion-count layout; the views are inflated without a parent.
     */
    private View createConvertView(Adapter_item item) {
        View convertView;
        switch (item.type) {
            case Adapter_item.TYPE_TITLE:
                convertView = l_Inflater.inflate(R.layout.item_ingredients_by_recipe, null);
                break;
            case Adapter_item.TYPE_INGREDIENT:
                convertView = l_Inflater.inflate(R.layout.item_ingredient_for_shopping, null);
                break;
            default:
                convertView = l_Inflater.inflate(R.layout.item_portion_count, null);
                break;
        }
        return convertView;
    }

    /**
     * The branches must match createConvertView's, because each holder looks up view ids that
     * exist only in the layout chosen there for the same item type.
     */
    private ViewHolder createViewHolder(Adapter_item item, View convertView) {
        ViewHolder viewHolder;
        switch (item.type) {
            case Adapter_item.TYPE_TITLE:
                viewHolder = new ViewHolderTitle();
                ((ViewHolderTitle) viewHolder).tvTitle = convertView.findViewById(R.id.tv_recipe_title);
                break;
            case Adapter_item.TYPE_INGREDIENT:
                viewHolder = new ViewHolderIngredient();
                ((ViewHolderIngredient) viewHolder).tvIngred = convertView.findViewById(R.id.tv_ingredient_name);
                ((ViewHolderIngredient) viewHolder).tvCount = convertView.findViewById(R.id.tv_ingredient_count);
                ((ViewHolderIngredient) viewHolder).tvDimen = convertView.findViewById(R.id.tv_ingredient_dimen);
                break;
            default:
                viewHolder = new ViewHolderPortionCount();
                ((ViewHolderPortionCount) viewHolder).tvPortionCount = convertView.findViewById(R.id.tv_portion_count);
                break;
        }
        return viewHolder;
    }

    /**
     * getType lets getView tell whether a recycled view's layout fits the item now being bound.
     */
    abstract static class ViewHolder {
        protected abstract int getType();
    }

    static class ViewHolderTitle extends ViewHolder {
        TextView tvTitle;
        int type = Adapter_item.TYPE_TITLE;

        @Override
        public int getType() {
            return type;
        }
    }

    static class ViewHolderIngredient extends ViewHolder {
        TextView tvIngred;
        TextView tvCount;
        TextView tvDimen;
        int type = Adapter_item.TYPE_INGREDIENT;

        @Override
        public int getType() {
            return type;
        }
    }

    static class ViewHolderPortionCount extends ViewHolder {
        TextView tvPortionCount;
        int type = Adapter_item.TYPE_PORTION_COUNT;

        @Override
        public int getType() {
            return type;
        }
    }

    /**
     * In the background, this marks all of the recipe's ingredients as not to buy, loads the
     * recipe, and recalculates ingredient counts with its own id and portion count. It then
     * deletes the recipe from shopping using the loaded object. Back on the UI thread it refreshes
     * MainActivity and shows a toast; doInBackground always returns true.
     */
    private class DeleteRecipeFromShopTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... integers) {
            DataBase dataBase = new DataBase(context);
            dataBase.open();
            dataBase.setAllRecipeIngredientsToNotBying(integers[0]);
            FullItemRecipe recipeForDelete = dataBase.getRecipeFromDataBase(integers[0]);
            dataBase.recalculateIngredientsCount(recipeForDelete.getId(), recipeForDelete.getPortionCount());
            dataBase.deleteRecipeFromShopping(recipeForDelete);
            dataBase.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ((MainActivity) context).updateShoppingIngredientsAfterDeletingOrEditingPortion();
            CookoramaAPP.toast(context.getString(R.string.toast_deleted_from_shoping));
        }
    }

    /**
     * The dialog uses its own layout and text buttons instead of the builder's buttons, so each
     * button closes the dialog itself through alert.cancel.
     */
    private void showPortionDialog(int portionCount, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.dialog_change_portions_count, null);
        builder.setView(dialogLayout).setCancelable(true);

        final Dialog alert = builder.create();
        TextView tvTitle = ((TextView) dialogLayout.findViewById(R.id.tv_title));
        tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvTitle.setText(activity.getString(R.string.dialog_portion_count_title));

        final NumberPicker picker = dialogLayout.findViewById(R.id.number_picker);
        // The picker offers 1 to 50 portions, and wrapping is turned off so scrolling stops at
        // either end.
        picker.setMaxValue(50);
        picker.setMinValue(1);

        picker.setValue(portionCount);
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is chosen by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        CookoramaAPP.setNumberPickerTextColor(picker, context.getResources().getColor(R.color.rate_dialog_message_color));

        TextView tvNeutral = dialogLayout.findViewById(R.id.tv_neutral_button);
        tvNeutral.setText(activity.getString(R.string.dialog_portion_count_cancel));
        tvNeutral.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without changing anything.
                alert.cancel();
            }
        });
        TextView tvPositive = dialogLayout.findViewById(R.id.tv_positive_button);
        tvPositive.setText(activity.getString(R.string.dialog_portion_count_set));
        tvPositive.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set closes the dialog and passes the recipe id and the picked count to
                // ChangePortionCountTask, in that order.
                alert.cancel();
                ChangePortionCountTask task = new ChangePortionCountTask();
                task.execute(id, picker.getValue());
            }
        });

        alert.show();
    }

    /**
     * params[0] is the recipe id and params[1] is the new portion count. The counts are
     * recalculated and an analytics event is recorded in the background, then MainActivity is
     * refreshed and the list redrawn on the UI thread.
     */
    private class ChangePortionCountTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            DataBase dataBase = new DataBase(context);
            dataBase.open();
            int value = params[1];

            dataBase.recalculateIngredientsCount(params[0], value);
            dataBase.close();
            CookoramaAPP.getInstance().
                    trackEvent("ShopingByRecipe_Screen", "CHANGE_PORTION_COUNT", "recipeID", String.valueOf(params[0]), 1L);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ((MainActivity) context).updateShoppingIngredientsAfterDeletingOrEditingPortion();
            notifyDataSetChanged();
        }
    }

}
