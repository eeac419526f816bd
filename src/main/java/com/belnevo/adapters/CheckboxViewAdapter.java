/*
 * Lists DataStatus items as tinted checkboxes whose checked state is written straight back to each
 * item's selected flag. When a SegmentedGroup is supplied, each render and each check change
 * re-evaluates the selection. A lone selected item titled JEWEL forces the group to its btnAll
 * option and disables it, while any other selection enables it. updateList swaps in a new list and
 * redraws, and the helper methods count and inspect selections in whatever list is passed to them.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.DataStatus;
import com.belnevo.views.SegmentedGroup;

import java.util.ArrayList;

public class CheckboxViewAdapter extends BaseAdapter{
    private ArrayList<DataStatus> itemList;
    private Context context;
    private final LayoutInflater mInflater;
    private LocalizationHelper local;
    /**
     * Null when the two-argument constructor is used, which turns off all segmented-group
     * handling.
     */
    SegmentedGroup segmentedArea;

    public CheckboxViewAdapter(Context context, ArrayList<DataStatus> itemList, SegmentedGroup segmentedArea) {
        mInflater = LayoutInflater.from(context);
        this.itemList = itemList;
        this.context = context;
        this.segmentedArea = segmentedArea;
        local = new LocalizationHelper(context);
    }

    public CheckboxViewAdapter(Context context, ArrayList<DataStatus> itemList) {
        mInflater = LayoutInflater.from(context);
        this.itemList = itemList;
        this.context = context;
        local = new LocalizationHelper(context);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public DataStatus getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View returnView;

        // Get view for row item
        returnView = mInflater.inflate(
                R.layout.cell_checkbox, parent, false);

        final CheckBox checkBox = (CheckBox) returnView
                .findViewById(R.id.checkBox);

        // ColorStateList picks the first state set that matches, so a checked box takes
        // default_purple and every other box gray_DD.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked}, // unchecked
                };

        int[] colors = new int[] {
                context.getResources().getColor(R.color.default_purple),
                context.getResources().getColor(R.color.gray_DD),
                };

        ColorStateList myColorList = new ColorStateList(states,colors);

        // button tint is only available from API 23
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            checkBox.setButtonTintList(myColorList);
        }

        final DataStatus item = getItem(position);

        // Any language other than English shows the ZH title.
        if (!local.isEnglish()){
            checkBox.setText(item.getTitleZH());
        }
        else{
            checkBox.setText(item.getTitle());
        }
        // The checked state is set before the listener is attached, so drawing the row does not
        // trigger it.
        checkBox.setChecked(item.isSelected());

        // Applying the rule on render keeps the group in step with selections made before the row
        // was drawn; for example, one selected item titled "jewel" in any letter case disables the
        // group.
        if (segmentedArea != null) {
            if (getCheckedCount(itemList) == 1 && getCheckedItemTitle(itemList).equalsIgnoreCase("JEWEL")) {
                segmentedArea.check(R.id.btnAll);
                segmentedArea.disableSegmentedGroup();
            } else {
                segmentedArea.enableSegmentedGroup();
            }
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // The item is updated before the rule runs, so the count and title checks see the
                // new selection.
                if (isChecked) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }

                if (segmentedArea != null) {
                    if (getCheckedCount(itemList) == 1 && getCheckedItemTitle(itemList).equalsIgnoreCase("JEWEL")) {
                        segmentedArea.check(R.id.btnAll);
                        segmentedArea.disableSegmentedGroup();
                    } else {
                        segmentedArea.enableSegmentedGroup();
                    }
                }
            }
        });

        return returnView;

    }

    public void updateList(ArrayList<DataStatus> list) {
        // The adapter keeps the new list itself, and notifyDataSetChanged redraws every row from
        // it.
        itemList = list;
        notifyDataSetChanged();
    }

    /**
     * Counts selected items in the list argument, which need not be the adapter's own list.
     */
    public int getCheckedCount(ArrayList<DataStatus> itemList)
    {
        int count = 0;
        for (DataStatus dataStatus : itemList)
        {
            if (dataStatus.isSelected())
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the title of the first selected item in list order, or an empty string when none is
     * selected; paired with a count of 1 this names the only selection.
     */
    public String getCheckedItemTitle(ArrayList<DataStatus> itemList)
    {
        String title = "";
        for (DataStatus dataStatus : itemList)
        {
            if (dataStatus.isSelected())
            {
                title = dataStatus.getTitle();
                break;
            }
        }
        return title;
    }

    /**
     * True when exactly one item is selected and any item, selected or not, is titled JEWEL; for
     * [JEWEL unselected, RING selected] it returns true.
     */
    public Boolean onlyJewel(ArrayList<DataStatus> itemList)
    {
        Boolean flag = false;
        int count = 0;
        boolean isJewelAvailable = false;
        for (DataStatus dataStatus : itemList){
            if (dataStatus.isSelected()) {
                count++;
            }

            if (dataStatus.getTitle().equalsIgnoreCase("JEWEL")){
                isJewelAvailable = true;
            }
        }

        if (count == 1 && isJewelAvailable){
            flag = true;
        }
        return flag;
    }
}
