/*
 * Drives an expandable list of order groups, where each group is an ISCCategoryItem and its
 * children are the row maps stored in listDataChild under that item's name. getGroupView shows the
 * localized group name, its icon, an up or down arrow for the expanded state, and a text and arrow
 * tint picked by the group type. getChildView shows the order number, departure and arrival
 * collection points and their dates, with a column header only above the first child. The group
 * list is fixed at construction, while UpdateData swaps in a new child map and asks the list to
 * redraw.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.belnevo.model.ISCCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ISCMainExpandListAdapter extends BaseExpandableListAdapter {
    private ArrayList<ISCCategoryItem> arrHeader;
    private Context context;
    private LocalizationHelper local;
    /**
     * Keyed by group name. Every name in arrHeader must be a key, because getChild and
     * getChildrenCount use the lookup result without a null check.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> listDataChild;

    public ISCMainExpandListAdapter(Context context, ArrayList<ISCCategoryItem> arrHeader, HashMap<String, ArrayList<HashMap<String, Object>>> listDataChild) {
        this.context = context;
        this.arrHeader = arrHeader;
        this.listDataChild = listDataChild;
        local = new LocalizationHelper(context);
    }

    /**
     * Only the children are replaced and the groups stay the same, so the new map still needs an
     * entry for each group name.
     */
    public void UpdateData(HashMap<String, ArrayList<HashMap<String, Object>>> listDataChild) {
        this.listDataChild = listDataChild;
        notifyDataSetChanged();
    }

    @Override
    public HashMap<String, Object> getChild(int groupPosition, int childPosition) {
        return this.listDataChild.get(this.arrHeader.get(groupPosition).getName()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.isc_child_item, null);
            holder = new ChildViewHolder();
            holder.txtOrderno = (TextView) convertView
                    .findViewById(R.id.txtOrderno);
            holder.txtCollectionDep = (TextView) convertView
                    .findViewById(R.id.txtCollectionDep);
            holder.txtCollectionDepDate = (TextView) convertView
                    .findViewById(R.id.txtCollectionDepDate);
            holder.txtCollectionArrival = (TextView) convertView
                    .findViewById(R.id.txtCollectionArrival);
            holder.txtCollectionArrivalDate = (TextView) convertView
                    .findViewById(R.id.txtCollectionArrivalDate);
            // Text colors are saved at inflation so that a date turned red for one row can be
            // given back the layout's own colors when the view is recycled for another.
            holder.depDateColors = holder.txtCollectionDepDate.getTextColors();
            holder.arrivalDateColors = holder.txtCollectionArrivalDate.getTextColors();
            holder.lblOrderNo = (TextView) convertView
                    .findViewById(R.id.lblOrderNo);
            holder.lblCollectionLocationOrType = (TextView) convertView
                    .findViewById(R.id.lblCollectionLocationOrType);
            holder.lblCollectionDate = (TextView) convertView
                    .findViewById(R.id.lblCollectionDate);
            holder.layoutHeader = (LinearLayout) convertView
                    .findViewById(R.id.layoutHeader);
            holder.layout_child_item = (LinearLayout) convertView
                    .findViewById(R.id.layout_child_item);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The raw type string builds the date keys below, so its case must match the map keys;
        // only the header and color switches lowercase it.
        String categoryType = getGroup(groupPosition).getType();
        // Header labels appear only above the first child of each group. Ready, collected and
        // uncollected share the location and flight date labels, and cancelled uses type and
        // cancellation date. Any other type leaves whatever labels the recycled view had.
        if (childPosition == 0) {
            holder.layoutHeader.setVisibility(View.VISIBLE);
            switch (categoryType.toLowerCase()) {
                case "ready":
                    holder.lblCollectionLocationOrType
                            .setText(context
                                    .getString(R.string.CollectionLocation));
                    holder.lblCollectionDate.setText(context
                            .getString(R.string.FlightDate));
                    break;
                case "collected":
                    holder.lblCollectionLocationOrType
                            .setText(context
                                    .getString(R.string.CollectionLocation));
                    holder.lblCollectionDate.setText(context
                            .getString(R.string.FlightDate));
                    break;
                case "cancelled":
                    holder.lblCollectionLocationOrType.setText(context
                            .getString(R.string.Type));
                    holder.lblCollectionDate.setText(context
                            .getString(R.string.CancellationDate));
                    break;
                case "uncollected":
                    holder.lblCollectionLocationOrType
                            .setText(context
                                    .getString(R.string.CollectionLocation));
                    holder.lblCollectionDate.setText(context
                            .getString(R.string.FlightDate));
                    break;
            }

        } else {
            holder.layoutHeader.setVisibility(View.GONE);
        }
        // OrderNo, CollectionPointD and CollectionPointA must be present in each child map, or
        // toString throws.
        HashMap<String, Object> tempHash = this.getChild(groupPosition, childPosition);
        holder.txtOrderno.setText(tempHash.get("OrderNo").toString());
        holder.txtCollectionDep.setText(tempHash.get("CollectionPointD").toString());
        holder.txtCollectionDep.setVisibility(View.VISIBLE);
        // Dates are stored under the type plus D for departure and plus A for arrival, so type
        // Ready reads ReadyD and ReadyA. A missing key hides both the point and its date.
        if (tempHash.containsKey(categoryType + "D")) {
            holder.txtCollectionDepDate.setVisibility(View.VISIBLE);
            holder.txtCollectionDepDate.setText(timeConverter(tempHash
                    .get(categoryType + "D").toString()));
            // The comparison runs on the text after timeConverter, ignoring case.
            if (holder.txtCollectionDepDate.getText().toString()
                    .equalsIgnoreCase("Cancelled")) {
                holder.txtCollectionDepDate.setTextColor(Color.RED);
            } else {
                holder.txtCollectionDepDate.setTextColor(holder.depDateColors);
            }
        } else {
            holder.txtCollectionDep.setVisibility(View.GONE);
            holder.txtCollectionDepDate.setText("");
            holder.txtCollectionDepDate.setVisibility(View.GONE);
        }

        holder.txtCollectionArrival.setText(tempHash.get(
                "CollectionPointA").toString());
        holder.txtCollectionArrival.setVisibility(View.VISIBLE);
        // The arrival date is made visible before the key test; the else branch hides it again
        // when the key is absent.
        holder.txtCollectionArrivalDate.setVisibility(View.VISIBLE);
        if (tempHash.containsKey(categoryType + "A")) {
            holder.txtCollectionArrivalDate.setVisibility(View.VISIBLE);
            holder.txtCollectionArrivalDate.setText(timeConverter(tempHash.get(
                    categoryType + "A").toString()));
            if (holder.txtCollectionArrivalDate.getText().toString()
                    .equalsIgnoreCase("Cancelled")) {
                holder.txtCollectionArrivalDate.setTextColor(Color.RED);
            } else {
                holder.txtCollectionArrivalDate.setTextColor(holder.arrivalDateColors);
            }
        } else {
            holder.txtCollectionArrival.setVisibility(View.GONE);
            holder.txtCollectionArrivalDate.setText("");
            holder.txtCollectionArrivalDate.setVisibility(View.GONE);
        }
        // Rows alternate background by child position, with #efeff4 on even positions and white on
        // odd ones, so every recycled row gets one of the two.
        if (childPosition % 2 == 0) {
            holder.layout_child_item.setBackgroundColor(Color
                    .parseColor("#efeff4"));
        } else {
            holder.layout_child_item.setBackgroundColor(Color.parseColor("#ffffff"));

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.arrHeader.get(groupPosition).getName()).size();
    }

    @Override
    public ISCCategoryItem getGroup(int groupPosition) {
        return this.arrHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.arrHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new GroupViewHolder();
            convertView = infalInflater.inflate(R.layout.isc_group_item, null);
            holder.imgISCGroup = (ImageView) convertView.findViewById(R.id.imgISCGroup);
            holder.txtISCGroupName = (TextView) convertView.findViewById(R.id.txtISCGroupName);
            holder.imgISCGroupExp = (ImageView) convertView.findViewById(R.id.imgISCGroupExp);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ISCCategoryItem schedulesByCategory = getGroup(groupPosition);
        // The name is localized only for display; the unlocalized name remains the key into
        // listDataChild.
        holder.txtISCGroupName.setText(local.getNameLocalized(schedulesByCategory.getName()));
        holder.imgISCGroup.setImageResource(schedulesByCategory.getIcon());
        // The arrow follows the expanded state passed in by the list, so it is set on every call,
        // whether the view is recycled or not.
        if (isExpanded) {
            holder.imgISCGroupExp.setImageResource(R.drawable.arrow_up2);
        } else {
            holder.imgISCGroupExp.setImageResource(R.drawable.arrow_down2);

        }
        // Uncollected groups use the processed color. Types outside these four keep the colors of
        // the recycled view, or the layout defaults on a fresh one.
        switch (schedulesByCategory.getType().toLowerCase()) {
            case "ready":
                holder.txtISCGroupName.setTextColor(context.getResources().getColor(R.color.isc_ready_color));
                holder.imgISCGroupExp.setColorFilter(context.getResources().getColor(R.color.isc_ready_color));
                break;
            case "collected":
                holder.txtISCGroupName.setTextColor(context.getResources().getColor(R.color.isc_collected_color));
                holder.imgISCGroupExp.setColorFilter(context.getResources().getColor(R.color.isc_collected_color));
                break;
            case "cancelled":
                holder.txtISCGroupName.setTextColor(context.getResources().getColor(R.color.isc_cancelled_color));
                holder.imgISCGroupExp.setColorFilter(context.getResources().getColor(R.color.isc_cancelled_color));
                break;
            case "uncollected":
                holder.txtISCGroupName.setTextColor(context.getResources().getColor(R.color.isc_processed_color));
                holder.imgISCGroupExp.setColorFilter(context.getResources().getColor(R.color.isc_processed_color));
                break;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the data changes, so they are not declared
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The literal string null, in any case, becomes an empty string. Otherwise x goes to
     * Helpers.phyoFormateDateFromstring with patterns yyyy-MM-dd and dd MMM yyyy, and again with
     * yyyy年M月d日 when the LOCAL preference is zh (default en). On any exception the stack trace is
     * printed and x is returned unchanged.
     */
    private String timeConverter(String x) {
        try {
            if ("null".equalsIgnoreCase(x)) {
                return "";

            } else {
                String output = Helpers.phyoFormateDateFromstring(
                        "yyyy-MM-dd", "dd MMM yyyy", x);
                android.content.SharedPreferences pref = Prefs.getPrefs();
                String lang = pref.getString("LOCAL", "en");
                if (lang.equals("zh")) {
                    output = Helpers.phyoFormateDateFromstring(
                            "yyyy-MM-dd", "yyyy年M月d日", x);
                }
                return output;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return x;
        }
    }

    /**
     * Holds the views found once per inflated child row, plus the two date text color states
     * captured at inflation.
     */
    private static class ChildViewHolder {
        TextView txtOrderno, txtCollectionDep, txtCollectionDepDate,
                txtCollectionArrival;

        TextView txtCollectionArrivalDate;
        ColorStateList depDateColors, arrivalDateColors;

        TextView lblOrderNo;
        TextView lblCollectionLocationOrType;
        TextView lblCollectionDate;
        LinearLayout layoutHeader, layout_child_item;

    }

    private static class GroupViewHolder {
        TextView txtISCGroupName;
        ImageView imgISCGroup, imgISCGroupExp;
    }
}
