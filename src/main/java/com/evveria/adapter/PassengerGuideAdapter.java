/*
 * Adapts PassengerGuideObj entries to an expandable list: each group is an entry in parentList,
 * and its children come from that entry's own childList. Group rows show a localized title and an
 * arrow whose image and title colour depend on whether the group has children and whether it is
 * expanded. Child rows show the child title in the Lato regular font. getChildrenCount, getChild
 * and getChildView all overwrite the shared childList field with the current group's list, so the
 * field holds whichever group was asked for last. setData swaps in a new parent list without
 * notifying, so notifyDataSetChanged is needed before the list redraws.
 */
package com.evveria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.model.PassengerGuideObj;

import java.util.ArrayList;

public class PassengerGuideAdapter extends BaseExpandableListAdapter{
	

	    private LayoutInflater inflater;

	    private Context context;
	    private Activity activity;
	    private ArrayList<PassengerGuideObj> parentList, childList;

	   /**
	    * getGroupId and getChildId write the last position they were asked about into these
	    * fields.
	    */
	   private int ParentClickStatus=-1, ChildClickStatus=-1;
	   private int mLastPosition = -1;
	   
	   private LocalizationHelper local;

	   private SharedPreferences.Editor edit;
	   private String invoice_id;
	    
	    public PassengerGuideAdapter(Context context, ArrayList<PassengerGuideObj> parentList) {
	    	this.parentList = parentList;
	    	this.context = context;

		   
		   childList = new ArrayList<PassengerGuideObj>();
	   
	   local = new LocalizationHelper(context);
	   
	   inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    }
	    
	    public void setData(ArrayList<PassengerGuideObj> parentlist){
		this.parentList = parentlist;
		}

	    @Override
	    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

		final View v;
		final GroupViewHolder parenHolder;
		PassengerGuideObj parent_data = parentList.get(groupPosition);
		
		if (convertView == null){
			v = inflater.inflate(R.layout.item_passengerguide_parent, parent, false);
			parenHolder = new GroupViewHolder();

			parenHolder.lblGroup = (TextView) v.findViewById(R.id.lblGroup);
			parenHolder.imgExpand = (ImageView) v.findViewById(R.id.imgExpand);
			// The typeface is loaded once per inflated group row, while child rows load it again
			// on every bind.
			parenHolder.lblGroup.setTypeface(Typeface.createFromAsset(context.getAssets(),LatoFont.getLatoRegular()));
			v.setTag(parenHolder);
		} else {
			v = convertView;
			parenHolder = (GroupViewHolder) v.getTag();
		}
		
		
		parenHolder.lblGroup.setText(LocalizationHelper.getNameLocalized(activity, parent_data.title));
		
		// Groups with children show an up arrow in light purple when expanded and a down arrow in
		// dark purple when collapsed; groups without children show a left arrow in dark purple.
		if (parent_data.isHasChild) {
		    if (isExpanded) {
			parenHolder.lblGroup.setTextColor(context.getResources().getColor(R.color.light_purple));
			parenHolder.imgExpand.setImageResource(R.drawable.i_arrow_up);
		    }
		    else {
			parenHolder.lblGroup.setTextColor(context.getResources().getColor(R.color.dark_purple));
			parenHolder.imgExpand.setImageResource(R.drawable.i_arrow_down);
		    }
		    // A group whose idx is 5 gets the left arrow even when it has children, overriding the
		    // up or down arrow set above.
		    if (parent_data.idx == 5) {
			parenHolder.imgExpand.setImageResource(R.drawable.i_arrow_left);
		    }
		}
		else{
			parenHolder.lblGroup.setTextColor(context.getResources().getColor(R.color.dark_purple));
			parenHolder.imgExpand.setImageResource(R.drawable.i_arrow_left);
		}

		return v;
	    }

	    @Override
	    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final View v;
		ChildViewHolder childHolder;
		PassengerGuideObj parent_data = parentList.get(groupPosition);


		if (convertView == null) {
			v = inflater.inflate(R.layout.item_passengerguide_child, parent, false);

			childHolder = new ChildViewHolder();
			childHolder.lblChildName = (TextView) v.findViewById(R.id.lblChildName);
			childHolder.imgNext = (ImageView) v.findViewById(R.id.imgNext);

			v.setTag(childHolder);
		} else{
			v=convertView;
			childHolder = (ChildViewHolder) v.getTag();
		}

		// When the group has no children, the child row's text is left unchanged, so a recycled
		// view keeps its earlier text.
		if (parent_data.isHasChild) {
		
		    childList=parent_data.childList;
		    
		childHolder.lblChildName.setText(childList.get(childPosition).title);
		childHolder.lblChildName.setTypeface(Typeface.createFromAsset(context.getAssets(),LatoFont.getLatoRegular()));
			
		}

		return v;	
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	    PassengerGuideObj parent_data = parentList.get(groupPosition);
	    childList=parent_data.childList;
		return childList.get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
               
		if(ChildClickStatus!=childPosition){
         	   ChildClickStatus= childPosition;
            }

		return childPosition;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	    
	    PassengerGuideObj parent_data = parentList.get(groupPosition);
	    childList=parent_data.childList;
	  
		// A group whose childList is null reports zero children, so the list never asks for its
		// child rows.
		return childList != null ? childList.size() : 0;
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	    	Log.i("Parent", groupPosition + "=  getGroup ");
	    	return parentList.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount() {
		// A null parent list counts as zero groups, which matches isEmpty below.
		return parentList != null ? parentList.size() : 0;
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
		
	    	  ParentClickStatus=groupPosition;
    	        // Group 0 is stored as -1, the same value these fields start with.
    	        if(ParentClickStatus==0)
    		ParentClickStatus=-1;
	  
		return groupPosition;
	    }

	    @Override
	    public void notifyDataSetChanged() {
		// Refresh List rows
		super.notifyDataSetChanged();
	    }

	    @Override
	    public boolean isEmpty() {
		return ((parentList == null) || (parentList.isEmpty()));
	    }

	    @Override
	    public boolean areAllItemsEnabled() 
	    {
		return true;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) 
	    {
		return true;
	    }

	    @Override
	    public boolean hasStableIds() 
	    {
		return true;
	    }
	 
	    static class GroupViewHolder {
	    	ImageView imgExpand;
		TextView lblGroup;
	    }
	 
	    static class ChildViewHolder {
		TextView lblChildName;
		ImageView imgNext;
	    }
	
	}
