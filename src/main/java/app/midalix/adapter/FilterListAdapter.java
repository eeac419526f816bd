/*
 * Backs a single-choice filter list. The constructor fills items either from the fixed
 * LPDateFilter string array or from the distinct, non-empty merchant or category names in the
 * given transactions. getView then renders each entry as a CheckedTextView. The preselected value
 * is matched once during rendering and pushed into the owning LPFilterListActivity's
 * selectedPosition and list view.
 */
package app.midalix.adapter;

import app.midalix.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import widget.midalix.com.widget.activity.LPFilterListActivity;
import widget.midalix.com.widget.model.LPCardTrx;

public final class FilterListAdapter extends ArrayAdapter {


    public final LayoutInflater inflater;
    public final LPFilterListActivity activity;
    public List items;
    /**
     * The value to pre-check; it is cleared after its first match, so later rebinds of rows never
     * check it again.
     */
    public String selectedValue;

    public FilterListAdapter(LPFilterListActivity context, int clickedID, ArrayList trxList, String selectedValue) {
        super(context, 0);

        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.selectedValue = selectedValue;
        activity = context;

        if (clickedID == R.string.lp_nav_title_filter_by_date) {
            items = Arrays.asList(context.getResources().getStringArray(R.array.LPDateFilter));
        } else {
            // A HashSet drops duplicate names, so a merchant seen in many transactions appears
            // once. Its iteration order is undefined, hence the sort below.
            Set<String> trx = new HashSet<>();

            Iterator<LPCardTrx> iterator = trxList.iterator();
            while (iterator.hasNext()) {
                LPCardTrx item = iterator.next();

                if (clickedID == R.string.lp_nav_title_filter_by_merchant) {
                    // merchant_name and category must be non-null because isEmpty is called on
                    // them; empty strings are skipped.
                    if (!item.merchant_name.isEmpty()) trx.add(item.merchant_name);
                } else if (clickedID == R.string.lp_nav_title_filter_by_category) {
                    if (!item.category.isEmpty()) trx.add(item.category);
                } else if (clickedID == R.string.lp_select_bank) {
                    // The bank choice lists merchant names, the same as the merchant filter.
                    if (!item.merchant_name.isEmpty()) trx.add(item.merchant_name);
                }

            }

            items.addAll(trx);
            // Case-insensitive sort: "apple", "Banana", "cherry" stay in that order rather than
            // uppercase names coming first.
            Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CheckedTextHolder holder;

        // The holder stores the CheckedTextView looked up once per inflated row, so recycled rows
        // skip findViewById.
        if (view == null) {
            holder = new CheckedTextHolder();
            view = inflater.inflate(R.layout.lp_filter_item, parent, false);
            holder.checkedText = (CheckedTextView) view.findViewById(R.id.lp_tv_filter_item);

            view.setTag(holder);
        } else {
            holder = (CheckedTextHolder) view.getTag();
        }

        String item = (String) items.get(position);
        holder.checkedText.setText(item);

        // The match ignores case, and a null entry never matches.
        if (item != null && item.equalsIgnoreCase(selectedValue)) {
            activity.selectedPosition = position;
            activity.listView.setItemChecked(position, true);
            selectedValue = "";
        }

        return view;
    }
}
