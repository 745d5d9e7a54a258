/*
 * Builds one list row per recipe, and each row holds that recipe's ingredients grouped under
 * headers. getView casts the entry to FullItemRecipe and inflates one header per IngredientGroup.
 * Under each header it inflates one row per IngredientItem, showing name, count and unit text, and
 * all these views are added to the row's ll_ingredient_groups container. The container is emptied
 * on each bind, so a recycled row shows only the current recipe.
 */
package com.stfalcon.cookorama.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.entities.Item_list;
import com.stfalcon.cookorama.services.DataParser;

import java.util.ArrayList;

/**
 * Адаптер для рецептов. В нем хранится массив ингридиентов для рецептов.
 * */

public class RecipeIngredientsAdapter extends BaseAdapter
{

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
	 * addAll copies the element references into the adapter's own list, so adding to or removing
	 * from the caller's list later does not change what is shown here.
	 */
	public RecipeIngredientsAdapter(Activity activity, ArrayList<Item_list> data)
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
		// Swaps in the caller's list object itself rather than a copy. The method does not trigger
		// a redraw on its own.
		itemList = data;
	}

	@Override
	public int getCount()
	{
		return itemList.size();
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
		final View v;
		// Every entry must be a FullItemRecipe for this cast to succeed.
		FullItemRecipe item = (FullItemRecipe) itemList.get(pos);

		// A recycled view is cleared and filled again for the current item, like a new one
		{
			// A fresh holder is built and stored as the tag on every call, even for a recycled
			// view; the tag is never read back in this adapter.
			final ViewHolderRecipe holder = new ViewHolderRecipe();

			v = convertView != null ? convertView : inflater.inflate(R.layout.item_ingredients_in_recipe, null);

			holder.llIngredientGroups = (LinearLayout) v.findViewById(R.id.ll_ingredient_groups);

			v.setTag(holder);

			ArrayList<IngredientGroup> ingredientsGroups = item.getIngredientsGroups();

			// Without this, a recycled row would keep the previous recipe's headers and rows, and
			// new ones would be appended after them.
			holder.llIngredientGroups.removeAllViewsInLayout();
			holder.llIngredientGroups.setClickable(false);
			holder.llIngredientGroups.setOnClickListener(null);
			v.setOnClickListener(null);

			int groupsCount = ingredientsGroups.size();

			for (int i = 0; i < groupsCount; i++)
			{
				IngredientGroup ingredientGroup = ingredientsGroups.get(i);
				String groupName = ingredientGroup.getGroupName();

				View groupHeader = inflater.inflate(R.layout.ingredients_group_in_recipe, null);

				TextView tvGroupName = (TextView) groupHeader.findViewById(R.id.tv_recipe_title);
				// A group named "Sauce" is shown as "SAUCE:".
				tvGroupName.setText((groupName + ":").toUpperCase());
				tvGroupName.setTypeface(CookoramaAPP.museoSansCyrl700);

				holder.llIngredientGroups.addView(groupHeader);
				ArrayList<IngredientItem> ingredients = ingredientGroup.getIngredients();

	       		int ingredientsInGroupCount = ingredients.size();

		 		for (int j = 0; j < ingredientsInGroupCount; j++)
				{
					IngredientItem ingredientItem = ingredients.get(j);
					String ingredientName = ingredientItem.getIngredient();
					String ingredientCount = ingredientItem.getCount();

					LinearLayout llIngredient = (LinearLayout) inflater.inflate(R.layout.item_ingredient_for_recipe, null);

					TextView tvIngredient = (TextView) llIngredient.findViewById(R.id.tv_ingredient_name);
					tvIngredient.setTypeface(CookoramaAPP.museoSansCyrl500);
					tvIngredient.setText(ingredientName);

	                TextView tvIngredientCount = (TextView) llIngredient.findViewById(R.id.tv_ingredient_count);
	                tvIngredientCount.setTypeface(CookoramaAPP.museoSansCyrl500);
	                tvIngredientCount.setText(ingredientCount);

	                TextView tvIngredientDimen = (TextView) llIngredient.findViewById(R.id.tv_ingredient_dimen);
	                tvIngredientDimen.setTypeface(CookoramaAPP.museoSansCyrl500);
	                // The unit text comes from DataParser, which receives both the count and the
	                // dimension strings, so it can depend on the amount.
	                tvIngredientDimen.setText(DataParser.getInstance().declinationFromValue(ingredientItem.getCount(), ingredientItem.getDimension()));


	                // Drops the divider under the last ingredient of each group, so no divider
	                // sits between that row and the next group header.
	                if (j == ingredientsInGroupCount - 1)
	                {
	                    View divider = llIngredient.findViewById(R.id.ingredient_divider);
	                    llIngredient.removeView(divider);
	                }




					holder.llIngredientGroups.addView(llIngredient);
				}

			}

		}




		return v;
	}
}
