/*
 * Shows the shopping ingredients of a recipe entry as checkable rows and stores each check in the
 * database. getView reads only the first IngredientGroup of the entry and sorts its items in place
 * so that unchecked items come before checked ones. It then rebuilds the row's container from that
 * order. A tap flips the item's checked flag, recolours the row, writes the flag through DataBase,
 * asks MainActivity to refresh, and calls notifyDataSetChanged. That redraw runs getView and the
 * sort again, so the tapped item moves into its group. The list handled last is kept in
 * ingredientItems for getIngredients.
 */
package com.stfalcon.cookorama.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.DataBase;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.entities.Item_list;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import java.util.ArrayList;

/**
 * Адаптер для ингридиентов на панели закупок.
 * */


public class ShopIngredientsForGoodsAdapter extends BaseAdapter
{
	/**
	 * Set on each getView call to the first group's list, so it holds whichever entry was bound
	 * most recently, and is null before any bind.
	 */
	private ArrayList<IngredientItem> ingredientItems;
	private ArrayList<Item_list> itemList = new ArrayList<Item_list>();

	private final LayoutInflater inflater;
	private final Context context;
	private Activity activity;

	public interface Holder
	{
		int getType();
	}

	static class ViewHolderRecipe implements Holder
	{
		LinearLayout llIngredientGroups;
		TextView tvTitle;
		int type = 3;

		@Override
		public int getType()
		{
			return 3;
		}
	}

	/**
	 * addAll copies the element references, so later changes to the caller's list do not reach
	 * this adapter until updateData is called.
	 */
	public ShopIngredientsForGoodsAdapter(Activity activity, ArrayList<Item_list> data)
	{
		itemList.addAll(data);
		inflater = LayoutInflater.from(activity);
		context = activity;
		this.activity = activity;

	}

	/**
	 * Update data
	 *
	 * @param data
     */
	public void updateData(ArrayList<Item_list> data)
	{
		// Keeps the caller's list object itself and does not trigger a redraw.
		itemList = data;
	}

	@Override
	public int getCount()
	{
		return itemList.size();
	}

	public ArrayList<IngredientItem> getIngredients(){
		return ingredientItems;
	}

	@Override
	public Object getItem(int position)
	{
		return itemList.get(position);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		final ViewHolderRecipe holder;
		final View v;
		// Every entry must be a FullItemRecipe for this cast to succeed.
		FullItemRecipe item = (FullItemRecipe) itemList.get(pos);

		if (convertView == null)
		{
			holder = new ViewHolderRecipe();

			v = inflater.inflate(R.layout.item_ingredients_by_goods, null);

			holder.llIngredientGroups = (LinearLayout) v.findViewById(R.id.ll_ingredient_groups);

			v.setTag(holder);

		} else
		{
			// A recycled view reuses the holder that was stored as its tag when it was first
			// inflated.
			holder = (ViewHolderRecipe) convertView.getTag();
			v = convertView;
		}

		ArrayList<IngredientGroup> ingredientsGroups = item.getIngredientsGroups();



		// The container is emptied before rebuilding, because otherwise a recycled or redrawn row
		// would append its rows after the old ones.
		holder.llIngredientGroups.removeAllViewsInLayout();
		holder.llIngredientGroups.setClickable(false);
		holder.llIngredientGroups.setOnClickListener(null);
		v.setOnClickListener(null);


        // Only the first group is read, so the entry must have at least one group, and any further
        // groups are not shown.
        ArrayList<IngredientItem> ingredients = ingredientsGroups.get(0).getIngredients();

        ingredientItems = ingredients;
	 	// The size is read before sorting, which is fine because the sort only moves items and
	 	// never changes how many there are.
	 	int ingredientsInGroupCount = ingredients.size();

        // Sorting rearranges the recipe's own list in place, which is the same list getIngredients
        // returns.
        sortIngredients(ingredients);

	 	for (int j = 0; j < ingredientsInGroupCount; j++){
	 		final IngredientItem ingredientItem = ingredients.get(j);
	 		String ingredientName = ingredientItem.getIngredient();
	 		String ingredientCount = ingredientItem.getCount();

	 		LinearLayout llIngredient = (LinearLayout) inflater.inflate(R.layout.item_ingredient_for_shopping_by_goods, null);

	 		final TextView tvIngredient = (TextView) llIngredient.findViewById(R.id.tv_ingredient_name);
	 		tvIngredient.setTypeface(CookoramaAPP.museoSansCyrl500);
	 		tvIngredient.setText(ingredientName);

	 		final TextView tvIngredientCount = (TextView) llIngredient.findViewById(R.id.tv_ingredient_count);
	 		tvIngredientCount.setTypeface(CookoramaAPP.museoSansCyrl500);
	 		tvIngredientCount.setText(ingredientCount);

	 		final TextView tvIngredientDimen = (TextView) llIngredient.findViewById(R.id.tv_ingredient_dimen);
	 		tvIngredientDimen.setTypeface(CookoramaAPP.museoSansCyrl500);
	 		tvIngredientDimen.setText(DataParser.getInstance().declinationFromValue(ingredientItem.getCount(), ingredientItem.getDimension()));

	 		final ImageView ivCheck = (ImageView) llIngredient.findViewById(R.id.ic_check);
	 		// Sets the initial look from the stored flag, using the selected colour with the check
	 		// icon or the normal colour with the icon gone. The click handler below repeats the
	 		// same two styles.
	 		if (ingredientItem.getIsChecked()){
	 			tvIngredient.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
	 			tvIngredientCount.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
	 			tvIngredientDimen.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
	 			ivCheck.setVisibility(View.VISIBLE);
	 		} else {
	 			tvIngredient.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
	 			tvIngredientCount.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
	 			tvIngredientDimen.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
	 			ivCheck.setVisibility(View.GONE);
	 		}

	 		// The listener keeps this row's views and item, so it restyles only this row before
	 		// the redraw.
	 		llIngredient.setOnClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(View v) {

		 			if (!ingredientItem.getIsChecked()){
		 				tvIngredient.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
		 				tvIngredientCount.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
		 				tvIngredientDimen.setTextColor(context.getResources().getColor(R.color.ingredient_selected_text_color));
		 				ivCheck.setVisibility(View.VISIBLE);
		 				ingredientItem.setIsChecked(true);
		 				// Each tap opens a new DataBase, writes the flag, and closes it again.
		 				DataBase dataBase = new DataBase(context);
                        dataBase.open();
                        dataBase.updateIngredientsShoppingByGoods(ingredientItem, true);
                        dataBase.close();


		 			} else {
		 				tvIngredient.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
		 				tvIngredientCount.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
		 				tvIngredientDimen.setTextColor(context.getResources().getColor(R.color.ingredient_normal_text_color));
		 				ivCheck.setVisibility(View.GONE);
		 				ingredientItem.setIsChecked(false);
		 				DataBase dataBase = new DataBase(context);
                        dataBase.open();
                        dataBase.updateIngredientsShoppingByGoods(ingredientItem, false);
                        dataBase.close();
		 			}

		 		 	((MainActivity)context).updateShoppingIngredients();
                     // The redraw sorts the list again, so a newly checked item moves below the
                     // unchecked ones.
                     notifyDataSetChanged();

	 			}
	 		});

	 		// The last row has no divider.
	 		if (j == ingredientsInGroupCount - 1){
                View divider = llIngredient.findViewById(R.id.ingredient_divider);
                llIngredient.removeView(divider);
	 		}

	 		holder.llIngredientGroups.addView(llIngredient);
	 	}
		return v;
	}

    /**
     * A stable in-place sort with unchecked items first. Example: [C1, U1, C2, U2] becomes [C1,
     * U1, U2, C2] after C2 is handled, then C1 moves past U1 and U2 and stops at C2, giving [U1,
     * U2, C1, C2].
     */
    private void sortIngredients (ArrayList<IngredientItem> ingredients){
        int count=ingredients.size();
        IngredientItem i;
        IngredientItem j;
        // Going from the end means every checked item to the right has already reached its final
        // place, so the inner loop can stop at the first checked item it meets.
        for (int a=count-1;a>=0;a--){
            i= ingredients.get(a);
            // отмеченный ингредиент опускается ниже идущих за ним неотмеченных
            if (i.getIsChecked()){

                for (int b=a+1;b<count;b++){
                    j=ingredients.get(b);
                    if (j.getIsChecked()){
                       break;
                    }

                    // replace ingredients

                    int c;
                    // The item being moved always sits at position b-1. Replacing b first and then
                    // b-1 swaps the two items without changing the list size.
                    c=b-1;
                    ingredients.remove(b);
                    ingredients.add(b,i);
                    ingredients.remove(c);
                    ingredients.add(c,j);

                }
            }

        }
    }



}
