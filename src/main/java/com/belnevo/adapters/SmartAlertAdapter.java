/*
 * Feeds an animated expandable list of alert groups, where each GroupItem holds ChildItems whose
 * data is a map of string keys to objects. Group rows show a title, a child count and an expand
 * indicator; child rows show an image, a title and description picked by language, and a time. A
 * holder object is stored as each row's view tag so recycled rows skip the findViewById lookups.
 * Group titles that mention sign-in are drawn as HTML and made clickable with a tag that the click
 * handler checks.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.ChildItem;
import com.belnevo.model.GroupItem;
import com.belnevo.views.AnimatedExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartAlertAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private LayoutInflater inflater;

    /**
     * Group and child positions index straight into this list and each group's item list.
     */
    ArrayList<GroupItem> items;
    ImageLoader imageLoader;
    Fragment fragment;

    public SmartAlertAdapter(Fragment fragment, Context con, ArrayList<GroupItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(fragment.getActivity());
        imageLoader = ImageLoader.getInstance();
        this.fragment = fragment;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        ChildItem item = (ChildItem) getChild(groupPosition, childPosition);
        // A fresh row is inflated only when there is no view to recycle; otherwise the holder
        // saved in its tag is reused.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.alert_child_item, parent, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.description = (TextView) convertView.findViewById(R.id.txtDescription);
            holder.timeStamp = (TextView) convertView.findViewById(R.id.txtTimestamp);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // When "img" is present the image loads into the view. Otherwise any pending load on the
        // recycled view is cancelled and the picture cleared, so an old image does not appear. The
        // title is made visible only in this branch.
        if (item.getMap().containsKey("img")) {
            imageLoader.displayImage(item.getMap().get("img").toString(), holder.imageView);
        } else {
            imageLoader.cancelDisplayTask(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.title.setVisibility(View.VISIBLE);
        }

        // English reads "name" directly; other languages use "name_zh" if the key exists and
        // otherwise fall back to "name".
        if (LocalizationHelper.isEnglish())
            holder.title.setText(item.getMap().get("name").toString());
        else
            holder.title.setText(item.getMap().containsKey("name_zh") ? item.getMap().get("name_zh").toString() : item.getMap().get("name").toString());
        // Itinerary entries show "location" instead of a description. A failure is logged and the
        // description is cleared.
        if (item.getMap().containsKey("itinerary")) {
            try {
                holder.description.setText(item.getMap().get("location").toString());
            } catch (Exception e) {
                e.printStackTrace();
                holder.description.setText("");
            }
        } else {
            // Descriptions use the same pattern as titles, falling back from "description_zh" to
            // "description".
            if (LocalizationHelper.isEnglish())
                holder.description.setText(item.getMap().get("description").toString());
            else
                holder.description.setText(item.getMap().containsKey("description_zh") ? item.getMap().get("description_zh").toString() : item.getMap().get("description").toString());
        }
        // Every child map must hold "time", because toString is called on its value.
        holder.timeStamp.setText(item.getMap().get("time").toString());
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The child count is the size of the group's item list.
        return items.get(groupPosition).getItems().size();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position, and the child id is its position within its group, so
        // child ids repeat across groups.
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
        GroupHolder holder;
        GroupItem item = (GroupItem) getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.alert_group_item, parent, false);

            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.count = (TextView) convertView.findViewById(R.id.txtCount);
            holder.imgExpend = (ImageView) convertView.findViewById(R.id.imgExpend);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Clickable is reset to false on every bind because recycled rows may have come from a
        // sign-in title.
        holder.title.setText(item.getTitle());
        holder.title.setClickable(false);
        // A title matching "Sign In" or the localized SignIn string is re-set as HTML and tagged
        // 200, the value the click handler checks.
        if(item.getTitle().contains("Sign In")||item.getTitle().contains(fragment.getString(R.string.SignIn))) {
            holder.title.setText(Html.fromHtml(item.getTitle()));
            holder.title.setClickable(true);
            holder.title.setTag(200);
            holder.title.setOnClickListener(new IShopChangiSignIn());
        }

        // iShopChangi titles hide the indicator with INVISIBLE, which keeps its space in the
        // layout.
        if (item.getTitle().contains("iShopChangi")||item.getTitle().contains(fragment.getString(R.string.iShopChangi))) {
            holder.imgExpend.setVisibility(View.INVISIBLE);

        } else {
            holder.imgExpend.setVisibility(View.VISIBLE);
        }

        // An empty group hides the count; otherwise the size is shown as digits, e.g. 3 children
        // show "3".
        if (item.getItems().size() == 0) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.format("%s", item.getItems().size() + ""));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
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

    /**
     * The child's own map is returned as stored.
     */
    public HashMap<String,Object> getChildMap(int groupPosition, int childPosition){
        ChildItem item = items.get(groupPosition).getItems().get(childPosition);
        return item.getMap();
    }

    private class IShopChangiSignIn implements  View.OnClickListener{
        @Override
        public void onClick(View v) {
            // It acts only when the clicked view carries tag 200, which only sign-in titles get,
            // and the event is sent with no parameters.
            if ((int)v.getTag()==200) {
                fragment.getFragmentManager().beginTransaction();
                FlurryHelper.sendFlurryEvent("Smart Alert iShopChangi Sign in click", null);
            }

        }
    }
}
