/*
 * Backs an animated expandable list of alerts: each GroupItem is a header and its ChildItem
 * entries are rows whose map supplies image keys, name, description and time. Group headers pick
 * an icon by matching their title against an English literal or a localized string from the
 * hosting fragment, show the child count and an expand arrow. A header whose title contains a
 * sign-in string becomes a clickable link; IShopChangiSignIn then swaps IShopChangiFragment into
 * R.id.alertfragment through the fragment's FragmentManager. Both row types cache their subviews
 * in a holder stored as the view tag, so recycled views skip findViewById.
 */
package com.evveria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.fragments.IShopChangiFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.belnevo.model.ChildItem;
import com.belnevo.model.GroupItem;
import com.evveria.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartAlertAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{

	private LayoutInflater inflater;
	/**
	 * Groups in display order; group and child positions index straight into this list and each
	 * group's child list.
	 */
	ArrayList<GroupItem> items;
	ImageLoader imageLoader;
	/**
	 * Source of localized strings and of the FragmentManager used by the sign-in click, so it must
	 * stay attached while rows are drawn or clicked.
	 */
	Fragment fragment;
	
	
	public SmartAlertAdapter(Fragment f,Context ctx, ArrayList<GroupItem> items) {
		this.items = items;
		// Needs the fragment already attached so getActivity returns an activity to inflate with.
		inflater = LayoutInflater.from(f.getActivity());
		imageLoader = ImageLoader.getInstance();
		fragment=f;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getItems().get(childPosition);
	}
	
	public HashMap<String,Object> getChildMap(int groupPosition, int childPosition)
	{
		// Casts the stored child to ChildItem, so every child in a group must be a ChildItem.
		return ((ChildItem) items.get(groupPosition).getItems().get(childPosition)).getMap();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildItem item = (ChildItem) getChild(groupPosition, childPosition);
		ChildHolder holder;
		// A new row creates its holder once and stores it as the tag; a recycled row reads the
		// holder back instead of searching its subviews again.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.child_item, parent, false);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.title = (TextView)convertView.findViewById(R.id.txtTitle);
			holder.description = (TextView)convertView.findViewById(R.id.txtDescription);
			holder.timeStamp = (TextView)convertView.findViewById(R.id.txtTimestamp);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// These checks run in order and later keys override earlier ones. "img" loads a remote
		// image, then "ishop", "fst", "ctp" and "evdenor" each set a bundled drawable, and the last
		// match wins. With none of them the row shows no image.
		imageLoader.cancelDisplayTask(holder.imageView);
		// Clearing the drawable after cancelling any pending load keeps a recycled row from
		// showing the previous child's image.
		holder.imageView.setImageDrawable(null);
		if(item.getMap().containsKey("img")){
			imageLoader.displayImage(item.getMap().get("img").toString(), holder.imageView);
		}
		
		if(item.getMap().containsKey("ishop")){
			holder.imageView.setImageResource(R.drawable.ishopchangi_flow);
		}
		
		if(item.getMap().containsKey("fst")){
			holder.imageView.setImageResource(R.drawable.fst_temp);
		}
		
		if(item.getMap().containsKey("ctp")){
			holder.imageView.setImageResource(R.drawable.ctp_temp);
		}
		
		if(item.getMap().containsKey("evdenor")){
			holder.imageView.setImageResource(R.drawable.ctp_temp);
			holder.title.setVisibility(View.INVISIBLE);
		}else{
			// Restores the title on recycled rows that last displayed an "evdenor" child.
			holder.title.setVisibility(View.VISIBLE);
		}
		
		if(LocalizationHelper.isEnglish()){
			holder.title.setText(item.getMap().get("name").toString());
		}
		else{
			// Outside English, "name_zh" is used when present and otherwise the row falls back to
			// "name".
			holder.title.setText(item.getMap().containsKey("name_zh")?item.getMap().get("name_zh").toString() : item.getMap().get("name").toString());
		}
		
		// itinerary items show their location instead of a description
		if(item.getMap().containsKey("itinerary")){
			holder.description.setText(item.getMap().get("location").toString());
		}else{
			if(LocalizationHelper.isEnglish()){
				holder.description.setText(item.getMap().get("description").toString());
			}
			else{
				holder.description.setText(item.getMap().containsKey("description_zh")?item.getMap().get("description_zh").toString() : item.getMap().get("description").toString());
			}
		}
		
		// Each child map must hold "time" and "name", plus "location" for itinerary items or
		// "description" otherwise; a missing key throws NullPointerException at toString.
		holder.timeStamp.setText(item.getMap().get("time").toString());
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return items.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		GroupItem item = (GroupItem) getGroup(groupPosition);
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group_item, parent, false);
			holder.icon = (ImageView)convertView.findViewById(R.id.imageView);
			holder.title = (TextView)convertView.findViewById(R.id.txtTitle);
			holder.count = (TextView)convertView.findViewById(R.id.txtCount);
			holder.imgExpend=(ImageView)convertView.findViewById(R.id.imgExpend);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
	
		holder.title.setText(item.getTitle());
		
		// Reset first because a recycled header may have been a sign-in link.
		holder.title.setClickable(false);
		// Sign-in titles may hold HTML markup, so they are rendered with Html.fromHtml and made
		// clickable.
		if(item.getTitle().contains("Sign In") || item.getTitle().contains(fragment.getString(R.string.SignIn))){
			holder.title.setText( Html.fromHtml(item.getTitle())   );
			holder.title.setClickable(true);
			// Tag 200 is the marker IShopChangiSignIn.onClick checks before opening the sign-in
			// screen.
			holder.title.setTag(200);
			holder.title.setOnClickListener(new IShopChangiSignIn());
		}
		
		// Only the first matching title in this chain sets the icon; unmatched titles get the shop
		// icon.
		if(item.getTitle().equalsIgnoreCase("promotions") || item.getTitle().equalsIgnoreCase(fragment.getString(R.string.Promotions))){
			holder.icon.setImageResource(R.drawable.i_smartalert_promotion);
		}
		else if(item.getTitle().equalsIgnoreCase("things to do") || item.getTitle().equalsIgnoreCase(fragment.getString(R.string.ThingsToDo))){
			holder.icon.setImageResource(R.drawable.i_list_white);
			holder.icon.setColorFilter(Color.BLACK);
			// equalsIgnoreCase accepts any casing, so the English title is rewritten with fixed
			// capitalisation.
			if(item.getTitle().equalsIgnoreCase("things to do"))
				holder.title.setText("Things to Do");
		}
		else if(item.getTitle().contains("iShopChangi") || item.getTitle().contains(fragment.getString(R.string.iShopChangi))){
			holder.icon.setImageResource(R.drawable.i_smartalert_ishop);
		}
		else if(item.getTitle().equalsIgnoreCase("changi transit programme") || item.getTitle().equalsIgnoreCase(fragment.getString(R.string.transit_program))){
			holder.icon.setImageResource(R.drawable.search_attraction);
		}
		else if(item.getTitle().equalsIgnoreCase("free singapore tour") || item.getTitle().equalsIgnoreCase(fragment.getString(R.string.FreeSgTour))){
			holder.icon.setImageResource(R.drawable.search_attraction);
		}
		else{
			holder.icon.setImageResource(R.drawable.search_shop);
		}
		
		if(isExpanded){
			holder.imgExpend.setImageResource(R.drawable.i_arrow_up);
			
		}
		else{
			holder.imgExpend.setImageResource(R.drawable.i_arrow_down);
		}
		
		// iShopChangi headers hide the arrow with INVISIBLE, keeping its space so titles stay
		// aligned with other headers.
		if(item.getTitle().contains("iShopChangi") || item.getTitle().contains(fragment.getString(R.string.iShopChangi))){
			holder.imgExpend.setVisibility(View.INVISIBLE);
		}
		else{
			holder.imgExpend.setVisibility(View.VISIBLE);
		}
									
			// Empty groups hide the count entirely with GONE; a group with 3 children shows "3".
			if(item.getItems().size()==0 ){
				holder.count.setVisibility(View.GONE);
				
			}else{
				holder.count.setVisibility(View.VISIBLE);
				String count = String.format("%s",item.getItems().size()+"");
				holder.count.setText(count);
			}
		
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
	
	private static class GroupHolder {
		ImageView icon;
		TextView title;
		TextView count;
		ImageView imgExpend;
	}
	
	private static class ChildHolder {
		ImageView imageView;
		TextView title;
		TextView description;
		TextView timeStamp;
	}

	
	private class IShopChangiSignIn implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The tag must be an Integer, as set on sign-in titles, or the cast throws
			// ClassCastException.
			int v = (Integer) arg0.getTag();

			if (v == 200) {
				FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
				
				// Any fragment in the alert container is hidden in the same transaction that
				// replaces it.
				Fragment previousFragment = fragment.getFragmentManager().findFragmentById(R.id.alertfragment);
				if (previousFragment != null) trans.hide(previousFragment);
				
				FlurryHelper.sendFlurryEvent("Smart Alert iShopChangi Sign in click", null);
				
				trans.replace(R.id.alertfragment, new IShopChangiFragment());
				
				// Adding to the back stack lets the back button reverse this transaction and
				// return to the alerts.
				trans.addToBackStack(null);
				trans.commit();
				return;
			}
		}
		
	}
	
}
