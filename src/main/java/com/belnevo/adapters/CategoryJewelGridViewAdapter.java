/*
 * Renders category tiles in a jewel style and toggles each tile's "isSelected" value on tap,
 * swapping its overlay between jewel and gray and updating a running selection count. After every
 * tap the alert text hides and the show button takes the jewel background once one or more tiles
 * are selected. Both revert when none are. Callers read the count through getSelectedCount.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.views.SelectableRoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Jewel-styled category grid. Selection lives only in each item's "isSelected" string and in a
 * count that starts at the number of items passed in already selected.
 */
public class CategoryJewelGridViewAdapter extends BaseAdapter {

	private ArrayList<HashMap<String,String>> mItems = new ArrayList<HashMap<String,String>>();
	private int selectedCount = 0;
	private final LayoutInflater mInflater;
	private Context context;
	Button btnShow;
	TextView txtAlert;

	public CategoryJewelGridViewAdapter(Context context, Button button, TextView textView, ArrayList<HashMap<String,String>> objects) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.btnShow = button;
		this.txtAlert = textView;
		// The comparator reports every pair as equal and Collections.sort is stable, so the
		// caller's order is kept.
		Collections.sort(objects, new Comparator<HashMap<String,String>>()
				{
					@Override
					public int compare(HashMap<String, String> hashMap1, HashMap<String, String> hashMap2) {
						return 0;
					}
				});
		// The caller's list and maps are used directly, so tap changes show up in them.
		mItems = objects;
		for (HashMap<String,String> object : mItems) {
			// Using "true".equals lets an item with no "isSelected" entry count as unselected
			// here; getView calls equals on the stored value, so it needs every item to have one.
			if ("true".equals(object.get("isSelected"))) selectedCount++;
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public HashMap<String,String> getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SelectableRoundedImageView imgItemViewHolder;
		TextView titleViewHolder;
		RelativeLayout blurViewHolder;

		View returnView;

		// Get view for row item
		returnView = mInflater.inflate(
				R.layout.cell_jewel_category, parent, false);

		imgItemViewHolder = (SelectableRoundedImageView) returnView
				.findViewById(R.id.imageView);
		titleViewHolder = (TextView) returnView
				.findViewById(R.id.txtTitle);
		blurViewHolder = (RelativeLayout) returnView
				.findViewById(R.id.blurView);

		final HashMap<String, String> item = getItem(position);

		// The title is read straight from "description", with no localized key.
		titleViewHolder.setText(item.get("description"));
		if (item.get("isSelected").equals("true"))
		{
			blurViewHolder.setBackgroundResource(R.drawable.rounded_jewel_blur_background);
		}
		else{
			blurViewHolder.setBackgroundResource(R.drawable.rounded_gray_blur_background);
		}

		// Prefer the auto-updated image, fall back to the bundled one
		AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
		// An img_link of "ring" resolves to info/menu_images/ring.png under the auto-update
		// directory, or to the same path under the bundled autoupdate/ assets when that file is
		// absent.
		File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + item.get("img_link")+".png");
		if(file.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			imgItemViewHolder.setImageBitmap(myBitmap);
		}else{
			imgItemViewHolder.setImageBitmap(Helpers.decodeAssetBitmap(context, "autoupdate/info/menu_images/" + item.get("img_link") + ".png"));
		}

		// Rendering sets no button state; only taps update the alert and the button.
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.get("isSelected").equals("true"))
				{
					item.put("isSelected", "false");
					selectedCount--;
					blurViewHolder.setBackgroundResource(R.drawable.rounded_gray_blur_background);
				}
				else
				{
					item.put("isSelected", "true");
					selectedCount++;
					blurViewHolder.setBackgroundResource(R.drawable.rounded_jewel_blur_background);
				}

				// One selection is enough here: a count of 1 hides the alert, and dropping back to
				// 0 shows it again with the gray button.
				if (selectedCount > 0){
					txtAlert.setVisibility(View.GONE);
					btnShow.setBackgroundResource(R.drawable.rounded_jewel_background);
				}
				else{
					txtAlert.setVisibility(View.VISIBLE);
					btnShow.setBackgroundResource(R.drawable.rounded_gray_background);
				}

			}
		});

		return returnView;
	}

	public int getSelectedCount() {
		return selectedCount;
	}
}
