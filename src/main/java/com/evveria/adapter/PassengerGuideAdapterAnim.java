/*
 * Supplies passenger-guide rows to an AnimatedExpandableListView. Each element of list is a group,
 * and its childList entries are that group's children. Group and child rows are inflated once and
 * then reused through small holder objects stored in the view's tag. Every getter reads list
 * directly, so that field is the state all methods share. A group's look depends on whether the
 * item has children and whether the group is expanded.
 */
package com.evveria.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.model.PassengerGuideObj;
import com.evveria.views.AnimatedExpandableListView;

import java.util.ArrayList;

public class PassengerGuideAdapterAnim extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private LayoutInflater inflater;
	ImageLoader imageLoader;
	private Context context;
	ArrayList<PassengerGuideObj> list;
	private LocalizationHelper local;
	public PassengerGuideAdapterAnim(Context ctx, ArrayList<PassengerGuideObj> list) {
		inflater = LayoutInflater.from(ctx);
		imageLoader=ImageLoader.getInstance();
		context = ctx;
		local = new LocalizationHelper(ctx);
		this.list = list;
	}
	
	/**
	 * Replaces the backing list without notifying the view, so the caller must signal a data
	 * change afterwards for the new rows to appear. From then on, the positions passed to the
	 * other methods index the new list.
	 */
	public void setData(ArrayList<PassengerGuideObj> arrayList){
		list = arrayList;
	}
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		final PassengerGuideObj data = (PassengerGuideObj) getChild(groupPosition, childPosition);
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_passengerguide_child, parent, false);
			holder.imgNext = (ImageView) convertView.findViewById(R.id.imgNext);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.lblChildName);
			// The typeface is loaded from assets only when a new row is inflated; recycled rows
			// keep the one already set.
			holder.txtTitle.setTypeface(Typeface.createFromAsset(
					context.getAssets(), LatoFont.getLatoRegular() ));
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.txtTitle.setText(data.title);
		
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A group whose childList is null reports zero children, so it still shows as a group with
		// nothing under it.
		ArrayList<PassengerGuideObj> childs = list.get(groupPosition).childList;
		return childs != null ? childs.size() : 0;
	}

	@Override
	public int getGroupCount() {
		// A null list shows as empty, but the other getters do not check for null and expect the
		// list to be set.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final PassengerGuideObj data = (PassengerGuideObj) getGroup(groupPosition);
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_passengerguide_parent, parent, false);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.lblGroup);
			holder.imgExpand = (ImageView) convertView.findViewById(R.id.imgExpand);
			holder.txtTitle.setTypeface(Typeface.createFromAsset(
					context.getAssets(), LatoFont.getLatoRegular() ));
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.txtTitle.setText(data.title);
		
		// For an item with children, expanded shows a light purple title with an up arrow and
		// collapsed shows dark purple with a down arrow. The item whose idx is 5 gets the left
		// arrow in both states but still takes its colour from the expansion state.
		if(data.isHasChild){
			if(isExpanded){
				holder.txtTitle.setTextColor(context.getResources().getColor(R.color.light_purple));
				holder.imgExpand.setImageResource(R.drawable.i_arrow_up);
			}else{
				holder.txtTitle.setTextColor(context.getResources().getColor(R.color.dark_purple));
				holder.imgExpand.setImageResource(R.drawable.i_arrow_down);
			}
			if(data.idx==5){
				holder.imgExpand.setImageResource(R.drawable.i_arrow_left);
			}
		}else{
			holder.txtTitle.setTextColor(context.getResources().getColor(R.color.dark_purple));
			holder.imgExpand.setImageResource(R.drawable.i_arrow_left);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Typed form of getChild, for callers that need a PassengerGuideObj without a cast.
	 */
	public PassengerGuideObj getChildMap(int position, int childPosition) {
        return list.get(position).childList.get(childPosition);
    }
	
	private class ItineraryGroup {
    	PassengerGuideObj grpMap;
    	ArrayList<ItineraryChild> items;
    }
    
    private class ItineraryChild {
    	ArrayList<PassengerGuideObj> childMap;
    }
    
    private class GroupHolder {
		TextView txtTitle;
		ImageView imgExpand;
	}
    
    private class ChildHolder {
		TextView txtTitle;
		ImageView imgNext;
	}
}
