/*
 * Turns a flat, ordered list of itinerary maps into groups for an animated expandable list and
 * draws their rows. The constructor walks the list once: an entry whose "category_type" is
 * "header" opens a group, and the entries after it, up to the next header, become that group's
 * children. The count, lookup and view methods then read the grouped list by position, reuse row
 * views through holder objects, and load pictures from "img" URLs with the shared ImageLoader.
 */
package com.evveria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ItineraryDetailListAdapterSmart extends
        AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private LayoutInflater inflater;

    /**
     * Groups in the order their headers appeared; every position-based method indexes into this
     * list and into each group's child list.
     */
    ArrayList<ItineraryGroup> items;
    ImageLoader imageLoader;
    private LocalizationHelper local ;

    /**
     * Example: entries [header A, x, y, header B, z] become group A with children x and y, then
     * group B with child z; a header followed directly by another header still yields a group,
     * with an empty child list.
     */
    public ItineraryDetailListAdapterSmart(Context context, ArrayList<HashMap<String, Object>> items) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();

        local = new LocalizationHelper(context);
        this.items = new ArrayList<ItineraryGroup>();

        // A "header" entry starts a new group; the entries after it are its children
        ArrayList<ItineraryChild> chItems = null;
        ItineraryGroup group = null;
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, Object> mapObj = items.get(i);
            if (mapObj.get("category_type").equals("header")) {
                // A later header closes the group still open: that group receives the children
                // gathered since its header and is stored before a new group starts.
                if (group != null) {

                    if (chItems != null) {
                        group.items = chItems;
                        this.items.add(group);
                    }
                    group = new ItineraryGroup();
                    group.grpMap = mapObj;
                    chItems = new ArrayList<ItineraryChild>();

                }
                // The header's map becomes the group's data, and a fresh child list collects the
                // entries that follow.
                group = new ItineraryGroup();
                group.grpMap = mapObj;
                chItems = new ArrayList<ItineraryChild>();
            } else {
                // A non-header entry joins the child list of the most recent header.
                ItineraryChild child = new ItineraryChild();
                child.childMap = mapObj;
                chItems.add(child);
            }

        }

        // The last group has no later header to close it, so it is stored here; an empty input
        // leaves the adapter with zero groups.
        if (chItems != null && group != null) {
            group.items = chItems;
            this.items.add(group);
        }


    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return items.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child's index within its group, so they repeat across groups; group
        // ids are likewise the group index.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        final ItineraryChild child = (ItineraryChild) getChild(groupPosition,
                childPosition);

        ItineraryChildHolder holder;
        // A recycled row keeps its holder in the view tag, so the view lookups only run for newly
        // inflated rows.
        if (convertView == null) {
            holder = new ItineraryChildHolder();
            convertView = inflater.inflate(R.layout.itinerary_child_item, parent, false);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.txtTitle);

            convertView.setTag(holder);
        } else {
            holder = (ItineraryChildHolder) convertView.getTag();
        }

        // The placeholder is set first so a recycled row never shows a previous child's picture;
        // it stays when the map has no "img" value.
        holder.imageView.setImageResource(R.drawable.placeholder);

        if (child.childMap.get("img")!=null)
            imageLoader.displayImage(child.childMap.get("img").toString(),holder.imageView);

        // The title is read under the key the localization helper returns for "name", and each
        // two-character sequence of a backslash and n in it becomes a real line break.
        holder.txtTitle.setText(child.childMap.get(local.getKeyLocalized("name")).toString().replace("\\n","\n"));

        convertView.setBackgroundColor(Color.WHITE);


        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(groupPosition).items.size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final ItineraryGroup group = (ItineraryGroup) getGroup(groupPosition);

        ItineraryGroupHolder holder;
        if (convertView == null) {
            holder = new ItineraryGroupHolder();
            convertView = inflater.inflate(R.layout.itinerary_group_item, parent, false);
            holder.imgItinerary = (ImageView) convertView.findViewById(R.id.imgItineraryDetail);
            holder.txtItineraryName = (TextView) convertView.findViewById(R.id.txtItineraryName);
            holder.imgExpand = (ImageView) convertView.findViewById(R.id.imgExpand);

            convertView.setTag(holder);
        } else {
            holder = (ItineraryGroupHolder) convertView.getTag();
        }


        holder.txtItineraryName.setText(group.grpMap.get(local.getKeyLocalized("name")).toString());

        // The arrow follows the expanded state passed in, so it flips whenever the list redraws
        // the group.
        if (isExpanded) {
            holder.imgExpand.setImageResource(R.drawable.i_arrow_up);
        } else {
            holder.imgExpand.setImageResource(R.drawable.i_arrow_down);
        }

        holder.imgItinerary.setImageResource(R.drawable.placeholder);

        imageLoader.displayImage(group.grpMap.get("img").toString(), holder.imgItinerary);

        return convertView;
    }

    /**
     * Returns the original map behind a child row, for callers that need more fields than the row
     * shows.
     */
    public HashMap<String, Object> getChildMap(int groupPosition, int childPosition) {
        return items.get(groupPosition).items.get(childPosition).childMap;
    }

    public HashMap<String, Object> getGroupMap(int groupPosition) {
        return items.get(groupPosition).grpMap;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }


    private class ItineraryChild {
        HashMap<String, Object> childMap;
    }

    private class ItineraryGroup {
        ArrayList<ItineraryChild> items;
        HashMap<String, Object> grpMap;
    }

    private class ItineraryChildHolder {
        ImageView imageView;
        TextView txtTitle;
        TextView txtDescription;
    }

    private class ItineraryGroupHolder {
        ImageView imgItinerary;
        TextView txtItineraryName;
        ImageView imgExpand;
    }

}
