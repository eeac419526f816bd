/*
 * Shows selectable category tiles in a grid, each backed by a string map whose "isSelected" value
 * drives its orange or gray overlay. Tapping a tile flips that value in the caller's map, adjusts
 * a running count that is also written to Prefs, tracks the tile's keyword, and switches the alert
 * text and the show button between states. Three or more selections count as enough.
 * getSelectedKeyword later joins the chosen keywords into one comma-separated string for the
 * caller.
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
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.views.SelectableRoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import timber.log.Timber;

public class CategoryGridViewAdapter extends BaseAdapter {

	private ArrayList<HashMap<String,String>> mItems = new ArrayList<HashMap<String,String>>();
	private int selectedCount = 0;
	HashMap<String, Boolean> selectedKeywordHashMap = new HashMap<>();
	String selectedKeyword = "";
	private final LayoutInflater mInflater;
	private Context context;
	Button btnShow;
	TextView txtAlert;
	ArrayList<String> selectedKeywords;
	public LocalizationHelper local;

	public CategoryGridViewAdapter(Context context, Button button, TextView textView, ArrayList<HashMap<String,String>> objects) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.btnShow = button;
		this.txtAlert = textView;
		local = new LocalizationHelper(context);
		// Sorts the caller's list in place by each map's "order" value compared as strings, so
		// "10" comes before "9". Every item needs an "order" entry or the comparison throws a
		// NullPointerException.
		Collections.sort(objects, new Comparator<HashMap<String,String>>()
				{
					@Override
					public int compare(HashMap<String, String> hashMap1, HashMap<String, String> hashMap2) {
						return hashMap1.get("order").compareTo(hashMap2.get("order"));
					}
				});
		// The adapter keeps the caller's list itself, so the caller sees the sort and every later
		// "isSelected" change made by taps.
		mItems = objects;
		// The starting count is read from Prefs rather than counted from the items' "isSelected"
		// values, so it carries over whatever was last saved there.
		selectedCount = Prefs.getDISelectedCount();
		for (HashMap<String, String> hashMap: objects){
			// Every keyword starts unselected; items that share a keyword share one entry in this
			// map.
			selectedKeywordHashMap.put(hashMap.get("keyword"), false);
		}
		// Filled in tap order, so getSelectedKeyword lists keywords in the order they were tapped.
		selectedKeywords = new ArrayList<>();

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
				R.layout.layout_category, parent, false);

		imgItemViewHolder = (SelectableRoundedImageView) returnView
				.findViewById(R.id.imageView);
		titleViewHolder = (TextView) returnView
				.findViewById(R.id.txtTitle);
		blurViewHolder = (RelativeLayout) returnView
				.findViewById(R.id.blurView);

		final HashMap<String, String> item = getItem(position);

		// The title is read under whatever key LocalizationHelper returns for "description".
		titleViewHolder.setText(item.get(local.getKeyLocalized("description")));
		Timber.e("Item : ", position + item.get("img_link"));

		// Every item needs an "isSelected" entry, since equals is called on it; any value other
		// than "true" counts as unselected.
		if (item.get("isSelected").equals("true"))
		{
			blurViewHolder.setBackgroundResource(R.drawable.rounded_orange_blur_background);
		}
		else{
			blurViewHolder.setBackgroundResource(R.drawable.rounded_gray_blur_background);
		}

		// Prefer the auto-updated image, fall back to the bundled one
		AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
		// For an img_link of "ring" this looks for info/menu_images/ring.png under the auto-update
		// directory, and the fallback reads the same relative path under the bundled autoupdate/
		// assets.
		File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/menu_images/" + item.get("img_link")+".png");
		if(file.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			imgItemViewHolder.setImageBitmap(myBitmap);
		}else{
			imgItemViewHolder.setImageBitmap(Helpers.decodeAssetBitmap(context, "autoupdate/info/menu_images/" + item.get("img_link") + ".png"));
		}

		// enable the button once more than 2 categories are selected
		if (getSelectedCount() > 2){
			// Rendering only ever turns the button on: with a count of 3 (3 > 2) the alert hides,
			// while lower counts leave both views as they are until a tap updates them.
			txtAlert.setVisibility(View.GONE);
			btnShow.setBackgroundResource(R.drawable.rounded_orange_background);
		}

		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap flips the tile and keeps the count, the keyword map and the keyword list
				// in step with the item's new value.
				if (item.get("isSelected").equals("true"))
				{
					item.put("isSelected", "false");
					selectedCount--;
					selectedKeywordHashMap.put(item.get("keyword"), false);
					// ArrayList.remove(Object) drops only the first matching keyword.
					selectedKeywords.remove(item.get("keyword"));
					blurViewHolder.setBackgroundResource(R.drawable.rounded_gray_blur_background);
				}
				else
				{
					item.put("isSelected", "true");
					selectedCount++;
					selectedKeywordHashMap.put(item.get("keyword"), true);
					selectedKeywords.add(item.get("keyword"));
					blurViewHolder.setBackgroundResource(R.drawable.rounded_orange_blur_background);
				}

				// persist the selected count
				Prefs.setDISelectedCount(selectedCount);

				// enable the button only when more than 2 categories are selected
				if (getSelectedCount() > 2){
					txtAlert.setVisibility(View.GONE);
					btnShow.setBackgroundResource(R.drawable.rounded_orange_background);
				}
				else{
					txtAlert.setVisibility(View.VISIBLE);
					btnShow.setBackgroundResource(R.drawable.rounded_gray_background);
				}
			}
		});

		return returnView;
	}

	public int getSelectedCount(){
		return selectedCount;
	}

	public String getSelectedKeyword()
	{
		// Rebuilt from scratch on every call.
		selectedKeyword = "";

		// With no taps recorded in this adapter, the keywords come from items already marked
		// "true", such as ones passed in selected.
		if (selectedKeywords.size() == 0){
			for (HashMap<String, String> storeDetail: mItems)
			{
				// Whole keywords are compared, so only exact duplicates are skipped.
				if (storeDetail.get("isSelected").equals("true") && !(selectedKeyword + ",").contains("," + storeDetail.get("keyword") + ","))
				{
					// Each keyword is added with a leading comma; with "ring" already in, ",ring,"
					// contains ",ring," so a second "ring" is skipped, while "rings" is added.
					selectedKeyword = selectedKeyword + "," + storeDetail.get("keyword");
				}
			}
		}
		else{
			for (String keyword: selectedKeywords)
			{
				selectedKeyword = selectedKeyword + "," + keyword;
			}
		}

		try{
			// Drops the leading comma, turning ",a,b" into "a,b". With nothing selected the string
			// is empty, substring(1) throws, and the catch returns an empty string.
			selectedKeyword = selectedKeyword.substring(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			selectedKeyword = "";
		}
		return selectedKeyword;
	}
}
