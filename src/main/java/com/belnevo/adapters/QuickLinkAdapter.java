/*
 * Lists quick links, each a string map, so the user can pick them in order, and enables a Done
 * button once enough are picked. The constructor and refreshList both fill two sorted lists, one
 * with every link and one without the "changirewards_quicklink" entry. isCRT decides which list
 * getItemCount and getItem use. Binding reads order_to_show: a negative value marks the link as
 * chosen and records its slot in assignedOrder, and after each bind isAllAssigned decides whether
 * btnDone is enabled. Taps reach the ItemClickListener as adapter positions, which the caller
 * resolves with getItem.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickLinkAdapter extends RecyclerView.Adapter<QuickLinkAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private QuickLinkAdapter.ItemClickListener mClickListener;
    private ArrayList<HashMap<String, String>> mItemList;
    private ArrayList<HashMap<String, String>> mItemList2;
    public LocalizationHelper local;
    /**
     * Four slots holding the strings "true" or "false". Slot n turns "true" when a row whose
     * order_to_show is n-4 is bound.
     */
    private String[] assignedOrder = new String[4];
    private Context context;
    private Button btnDone;
    /**
     * Set only in the constructor, so an instance always shows the same one of the two lists.
     */
    private boolean isCRT;

    public QuickLinkAdapter(Fragment context, ArrayList<HashMap<String, String>> _itemList, Button btnDone, boolean isCRT) {
        this.context = context.getContext();
        this.mInflater = LayoutInflater.from(context.getContext());
        this.btnDone = btnDone;
        this.isCRT = isCRT;

        mItemList = new ArrayList<>();
        mItemList2 = new ArrayList<>();
        setDefaultData(_itemList);

        // provide default value for assignedOrder[]
        for (int x = 0; x < assignedOrder.length; x++)
            assignedOrder[x] = "false";

        local = new LocalizationHelper(context.getActivity());


    }

    /**
     * Every item needs a "keyword" entry, or equals is called on null and throws. Both lists share
     * the same map objects, so a change made to a map in one list shows in the other.
     */
    private void setDefaultData(ArrayList<HashMap<String, String>> _itemList){
        for (HashMap<String, String> item : _itemList){
            if(!item.get("keyword").equals("changirewards_quicklink"))
                mItemList2.add(item);

            mItemList.add(item);
        }

        // The lists are replaced by the sorted results.
        mItemList = ShopHelper.sortByOrder(mItemList);

        mItemList2 = ShopHelper.sortByOrder(mItemList2);
    }

    private void setDataFromPref(String QuickLinkItems){
        try {
            JSONArray jsonArray = new JSONArray(QuickLinkItems);
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                HashMap<String, String> item = new HashMap<>();
                if(!temp.optString("status").equals("0")) {
                    item.put("status", temp.optString("status"));
                    item.put("link", temp.optString("link"));
                    item.put("link_zh", temp.optString("link_zh"));
                    item.put("description", temp.optString("description"));
                    item.put("description_zh", temp.optString("description_zh"));
                    item.put("menu_type", temp.optString("menu_type"));
                    item.put("img_link", temp.optString("img_link"));
                    item.put("order", temp.optString("order"));
                    item.put("order_to_show", temp.optString("order_to_show"));
                    item.put("isAssigned", temp.optString("isAssigned"));
                    item.put("keyword", temp.optString("keyword"));

                    if(!item.get("keyword").equals("changirewards_quicklink"))
                        mItemList2.add(item);

                    mItemList.add(item);

                }
            }

            mItemList = ShopHelper.sortByOrder(mItemList);

            mItemList2 = ShopHelper.sortByOrder(mItemList2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public QuickLinkAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.row_quick_link_item, viewGroup, false);
        return new QuickLinkAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuickLinkAdapter.ViewHolder holder, int position) {
        HashMap<String, String> data = getItem(position);
        // The title comes from the description entry for the current language's key.
        holder.txtTitle.setText(data.get(local.getKeyLocalized("description")));

        // order_to_show must parse as an int. Values -4 to -1 map to slots 0 to 3, for example -3
        // shows badge "1" and sets slot 1. Values below -4 would index past the array.
        int order_to_show = Integer.parseInt(data.get("order_to_show"));
        if(order_to_show<0){
            holder.backgroundSequence.setBackground(context.getResources().getDrawable(R.drawable.rounded_orange_quick_link_background));
            int new_order_to_show = order_to_show+4;
            holder.txtSequence.setText(String.valueOf(new_order_to_show));
            // Written into the shared map, so later binds and the caller see this link as chosen.
            data.put("isAssigned","true");
            assignedOrder[new_order_to_show]="true";
        }else {
            holder.backgroundSequence.setBackground(context.getResources().getDrawable(R.drawable.rounded_gray_quick_link_background));
            holder.txtSequence.setText("");
        }

        // The item must have an "isAssigned" entry. "false" forces a gray badge with no number.
        if(data.get("isAssigned").equals("false")){
            holder.backgroundSequence.setBackground(context.getResources().getDrawable(R.drawable.rounded_gray_quick_link_background));
            holder.txtSequence.setText("");
        }

        // Checked on every bind, so the button follows the slots recorded so far. Nothing in this
        // class sets a slot back to "false" except updateAssignedOrder.
        if(isAllAssigned()){
            btnDone.setBackgroundResource(R.drawable.rounded_orange_background);
            btnDone.setEnabled(true);
        }else{
            btnDone.setBackgroundResource(R.drawable.rounded_gray_background);
            btnDone.setEnabled(false);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list isCRT selects.
        if(isCRT)
            return mItemList.size();
        else
            return mItemList2.size();
    }

    public HashMap<String, String> getItem(int pos) {
        if(isCRT)
            return mItemList.get(pos);
        else
            return mItemList2.get(pos);
    }

    /**
     * Returns the live array, not a copy, so changes made by the caller affect isAllAssigned
     * directly.
     */
    public String[] getAssignedOrder() {
        return assignedOrder;
    }

    /**
     * The index must be 0 to 3.
     */
    public void updateAssignedOrder(int index, String assignedStatus) {
        assignedOrder[index] = assignedStatus;
    }

    /**
     * Only slots 1 to 3 count and slot 0 is ignored. For example, false, true, true, true returns
     * true.
     */
    public boolean isAllAssigned(){
        // start from index 1 because there are 4 array, but only need to check 3 array
        for(int i=1;i<assignedOrder.length;i++){
            if(assignedOrder[i].equals("false"))
                return false;
        }

        return true;
    }

    /**
     * Rebuilds both lists from scratch in the same way as setDefaultData, then redraws.
     * assignedOrder is not reset, so earlier slots remain.
     */
    public void refreshList(ArrayList<HashMap<String, String>> _itemList){
        mItemList = new ArrayList<>();
        mItemList2 = new ArrayList<>();
        for (HashMap<String, String> item : _itemList){
            if(!item.get("keyword").equals("changirewards_quicklink"))
                mItemList2.add(item);

            mItemList.add(item);
        }

        mItemList = ShopHelper.sortByOrder(mItemList);
        mItemList2 = ShopHelper.sortByOrder(mItemList2);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle, txtSequence;
        RelativeLayout backgroundSequence;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSequence = itemView.findViewById(R.id.txtSequence);
            backgroundSequence = itemView.findViewById(R.id.backgroundSequence);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position refers to the list selected by isCRT, so it should be resolved with
            // getItem.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setClickListener(QuickLinkAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
