/*
 * Shows a list of meals, each row presenting up to three recipes with name, energy, weight and a
 * thumbnail. getView inflates or recycles a row, resets what an earlier binding hid or loaded,
 * fills one slot per recipe, then hides the slots the meal does not use. Tapping the thumbnail
 * strip or any thumbnail opens RecipesMealReferenceActivity for that meal, together with the heat
 * value last set through setHeatData.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataWeightLossRecipes;
import com.soltelor.app.ui.base.soltelorApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecipiesMealListAdapter extends BaseAdapter {
	private final String Tag = RecipiesMealListAdapter.class.getSimpleName();

	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Backing data, held by reference rather than copied, so changes to the caller's list show up
	 * in getCount and getView.
	 */
	private ArrayList<DataWeightLossRecipes.MealItem> list = null;
	private Handler handler = null;
	/**
	 * Heat value handed to the reference screen on click; it stays 0 until setHeatData is called.
	 */
	private int heat = 0;

	/**
	 * 自定义Adapter适配器类的构造函数。
	 * 
	 * @param context
	 *            上下文对象。
	 * @param handler
	 *            Handler对象。
	 * @param list
	 *            数据列表。
	 */
	public RecipiesMealListAdapter(final Context context, final Handler handler, ArrayList<DataWeightLossRecipes.MealItem> list) {
		// The handler is not checked, so only a null list or context is rejected here.
		if (null == list || null == context) {
			throw new IllegalArgumentException("参数不能为null");
		}
		this.context = context;
		this.handler = handler;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	/**
	 * The click listeners read this field when a click happens, not when the row is bound, so a
	 * new value also reaches rows already on screen.
	 */
	public void setHeatData(int heat) {
		this.heat = heat;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Item ids are just positions, so they are not stable if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == list || list.size() == 0) {
			return convertView;
		}

		// The holder caches the findViewById lookups and travels with the row view through its
		// tag.
		Viewholder viewHolder = null;
		if (convertView == null) {
			viewHolder = new Viewholder();
			convertView = inflater.inflate(R.layout.header_recipes_layout, null);
			viewHolder.recipiesContainer1 = (LinearLayout) convertView.findViewById(R.id.header_recipes_recipes1_field);
			viewHolder.recipiesContainer2 = (LinearLayout) convertView.findViewById(R.id.header_recipes_recipes2_field);
			viewHolder.recipiesContainer3 = (LinearLayout) convertView.findViewById(R.id.header_recipes_recipes3_field);

			viewHolder.imgContainer = (LinearLayout) convertView.findViewById(R.id.header_recipes_reference_field);
			viewHolder.imgR1 = (ImageView) convertView.findViewById(R.id.recipes_reference_small_img1);
			viewHolder.imgR2 = (ImageView) convertView.findViewById(R.id.recipes_reference_small_img2);
			viewHolder.imgR3 = (ImageView) convertView.findViewById(R.id.recipes_reference_small_img3);

			viewHolder.divfield1 = (ImageView) convertView.findViewById(R.id.header_recipes_div_field1);
			viewHolder.divfield2 = (ImageView) convertView.findViewById(R.id.header_recipes_div_field2);
			viewHolder.divfield3 = (ImageView) convertView.findViewById(R.id.header_recipes_div_field3);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row may still show the hidden slots and loaded images of whatever meal it
			// displayed last, so every slot is made visible again and set to the default meal
			// bitmap before it is refilled.
			viewHolder = (Viewholder) convertView.getTag();

			viewHolder.recipiesContainer1.setVisibility(View.VISIBLE);
			viewHolder.recipiesContainer2.setVisibility(View.VISIBLE);
			viewHolder.recipiesContainer3.setVisibility(View.VISIBLE);

			viewHolder.imgR1.setVisibility(View.VISIBLE);
			viewHolder.imgR2.setVisibility(View.VISIBLE);
			viewHolder.imgR3.setVisibility(View.VISIBLE);

			viewHolder.divfield1.setVisibility(View.VISIBLE);
			viewHolder.divfield2.setVisibility(View.VISIBLE);
			viewHolder.divfield3.setVisibility(View.VISIBLE);

			viewHolder.imgR1.setImageBitmap(soltelorApplication.MEAL_DEFAULT);
			viewHolder.imgR2.setImageBitmap(soltelorApplication.MEAL_DEFAULT);
			viewHolder.imgR3.setImageBitmap(soltelorApplication.MEAL_DEFAULT);
		}

		final DataWeightLossRecipes.MealItem mealItem = list.get(position);
		// Only indexes 0 to 2 have a slot, so any recipe after the third is skipped.
		for (int j = 0; j < mealItem.mRecipesGroup.size(); j++) {
			final DataWeightLossRecipes.RecipesItem recipesItem = mealItem.mRecipesGroup.get(j);
			// mImgPath may hold several comma-separated paths; only the first is shown, so
			// "a.jpg,b.jpg" loads a.jpg.
			final String[] urlStr = recipesItem.mImgPath.split(",");
			if (j == 0) {
				TextView name = (TextView) viewHolder.recipiesContainer1.findViewById(R.id.header_recipes_name_text);
				name.setText(recipesItem.mDishes);

				TextView energy = (TextView) viewHolder.recipiesContainer1.findViewById(R.id.header_recipes_energy_text);
				// Energy gets the kilocalorie suffix only when present, so "350" shows as "350千卡"
				// and a missing value leaves the field blank.
				if (recipesItem.mEnergy != null && !"".equals(recipesItem.mEnergy)) {
					energy.setText(recipesItem.mEnergy + "千卡");
				} else {
					energy.setText("");
				}

				TextView quantity = (TextView) viewHolder.recipiesContainer1.findViewById(R.id.header_recipes_quantity_text);
				// Quantity always gets the gram suffix, so "200" shows as "200克".
				quantity.setText(recipesItem.mQuantity + "克");

				// An empty first path skips loading, so a recycled row keeps the default bitmap
				// set above.
				if (urlStr.length > 0 && !TextUtils.isEmpty(urlStr[0])) {
					ImageLoader.getInstance().displayImage(urlStr[0], viewHolder.imgR1, soltelorApplication.options);
				}

			} else if (j == 1) {
				TextView name = (TextView) viewHolder.recipiesContainer2.findViewById(R.id.header_recipes_name_text);
				name.setText(recipesItem.mDishes);

				TextView energy = (TextView) viewHolder.recipiesContainer2.findViewById(R.id.header_recipes_energy_text);
				if (recipesItem.mEnergy != null && !"".equals(recipesItem.mEnergy)) {
					energy.setText(recipesItem.mEnergy + "千卡");
				} else {
					energy.setText("");
				}

				TextView quantity = (TextView) viewHolder.recipiesContainer2.findViewById(R.id.header_recipes_quantity_text);
				quantity.setText(recipesItem.mQuantity + "克");

				if (urlStr.length > 0 && !TextUtils.isEmpty(urlStr[0])) {
					ImageLoader.getInstance().displayImage(urlStr[0], viewHolder.imgR2, soltelorApplication.options);
				}
			} else if (j == 2) {
				TextView name = (TextView) viewHolder.recipiesContainer3.findViewById(R.id.header_recipes_name_text);
				name.setText(recipesItem.mDishes);

				TextView energy = (TextView) viewHolder.recipiesContainer3.findViewById(R.id.header_recipes_energy_text);
				if (recipesItem.mEnergy != null && !"".equals(recipesItem.mEnergy)) {
					energy.setText(recipesItem.mEnergy + "千卡");
				} else {
					energy.setText("");
				}

				TextView quantity = (TextView) viewHolder.recipiesContainer3.findViewById(R.id.header_recipes_quantity_text);
				quantity.setText(recipesItem.mQuantity + "克");

				if (urlStr.length > 0 && !TextUtils.isEmpty(urlStr[0])) {
					ImageLoader.getInstance().displayImage(urlStr[0], viewHolder.imgR3, soltelorApplication.options);
				}
			}
		}

		// Hides unused slots by recipe count: 1 hides slots two and three with their thumbnails
		// and dividers, 2 hides only slot three, and 3 or more keeps all three visible.
		if (mealItem.mRecipesGroup.size() == 1) {
			viewHolder.recipiesContainer2.setVisibility(View.GONE);
			viewHolder.recipiesContainer3.setVisibility(View.GONE);

			viewHolder.imgR2.setVisibility(View.GONE);
			viewHolder.imgR3.setVisibility(View.GONE);

			viewHolder.divfield2.setVisibility(View.GONE);
			viewHolder.divfield3.setVisibility(View.GONE);

		} else if (mealItem.mRecipesGroup.size() == 2) {
			viewHolder.recipiesContainer3.setVisibility(View.GONE);
			viewHolder.imgR3.setVisibility(View.GONE);
			viewHolder.divfield3.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind so that the captured mealItem matches the row's
		// current position rather than the meal the recycled view showed before.
		viewHolder.imgContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipesMealReferenceActivity.LaunchSelf(context, mealItem, heat);
			}
		});

		viewHolder.imgR1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipesMealReferenceActivity.LaunchSelf(context, mealItem, heat);
			}
		});

		viewHolder.imgR2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipesMealReferenceActivity.LaunchSelf(context, mealItem, heat);
			}
		});

		viewHolder.imgR3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipesMealReferenceActivity.LaunchSelf(context, mealItem, heat);
			}
		});

		return convertView;
	}

	/**
	 * Holds the views of one row: three recipe text containers, the thumbnail strip with its three
	 * images, and three divider images, with each index matching recipe slot 1 to 3.
	 */
	private static class Viewholder {
		LinearLayout recipiesContainer1 = null;
		LinearLayout recipiesContainer2 = null;
		LinearLayout recipiesContainer3 = null;

		LinearLayout imgContainer = null;

		ImageView divfield1 = null;
		ImageView divfield2 = null;
		ImageView divfield3 = null;

		ImageView imgR1 = null;
		ImageView imgR2 = null;
		ImageView imgR3 = null;
	}
}
