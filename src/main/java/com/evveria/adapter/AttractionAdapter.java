/*
 * Shows attractions as rows with a thumbnail, a name, and an icon for each terminal, Public or
 * Transit key present in the item, and filters them by area and terminal. tmpItems keeps the full
 * list given at construction, while mItems is what the list shows. ResultFilter always builds its
 * result from tmpItems and publishResults swaps it into mItems, so repeated filters never narrow
 * an already filtered list. setArea and setTerminal supply the criteria and must be called before
 * filtering with a non-empty constraint, because both fields are read then.
 */
package com.evveria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

public class AttractionAdapter extends BaseAdapter implements Filterable{
	Context context;
	ArrayList<HashMap<String,Object>> mItems;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	String area,terminal;
	ArrayList<HashMap<String,Object>> tmpItems;
	LocalizationHelper local;

	public AttractionAdapter(Context ctx, ArrayList<HashMap<String, Object>> items) {
		this.context=ctx;
		this.mItems=items;
		// Both fields start as the same list; only mItems is replaced later, by the filter.
		tmpItems=items;
		this.mItems= items;
		imageLoader= ImageLoader.getInstance();
		local = new LocalizationHelper(context);
		inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder holder ;
		
		if (convertView == null) {
			holder = new CustomViewHolder();
			convertView = inflater.inflate(R.layout.cell_attraction, null, false);
			
			holder.img = (ImageView)convertView.findViewById(R.id.imgThumbnail);
			holder.txtLabel = (TextView)convertView.findViewById(R.id.lblName);
			holder.imgTerminal1 = (ImageView)convertView.findViewById(R.id.imgTerminal1);
			holder.imgTerminal2 = (ImageView)convertView.findViewById(R.id.imgTerminal2);
			holder.imgTerminal3 = (ImageView)convertView.findViewById(R.id.imgTerminal3);
			holder.imgTerminal4 = (ImageView)convertView.findViewById(R.id.imgTerminal4);
			holder.imgPublic = (ImageView)convertView.findViewById(R.id.imgPublic);
			holder.imgPublic.setVisibility(View.GONE);
			holder.imgTransit = (ImageView)convertView.findViewById(R.id.imgTransit);
			holder.imgTransit.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (CustomViewHolder)convertView.getTag();
		}
		HashMap<String,Object> model = mItems.get(position);
		// The placeholder is set first so a recycled row doesn't show the previous item's image
		// while ImageLoader fetches the new URL.
		holder.img.setImageResource(R.drawable.placeholder);
		imageLoader.displayImage(model.get("img").toString(), holder.img);
		
		// Only the presence of each key matters, not its value; visibility is set in both branches
		// because rows are recycled.
		if(model.containsKey("terminal1")){
			holder.imgTerminal1.setVisibility(View.VISIBLE);
		}else{
			holder.imgTerminal1.setVisibility(View.GONE);
		}
		
		if(model.containsKey("terminal2")){
			holder.imgTerminal2.setVisibility(View.VISIBLE);
		}else{
			holder.imgTerminal2.setVisibility(View.GONE);
		}
		
		if(model.containsKey("terminal3")){
			holder.imgTerminal3.setVisibility(View.VISIBLE);
		}else{
			holder.imgTerminal3.setVisibility(View.GONE);
		}

		if(model.containsKey("terminal4")){
			holder.imgTerminal4.setVisibility(View.VISIBLE);
		}else{
			holder.imgTerminal4.setVisibility(View.GONE);
		}

		if(model.containsKey("Public")){
			holder.imgPublic.setVisibility(View.VISIBLE);
		}else{
			holder.imgPublic.setVisibility(View.GONE);
		}

		if(model.containsKey("Transit")){
			holder.imgTransit.setVisibility(View.VISIBLE);
		}else{
			holder.imgTransit.setVisibility(View.GONE);
		}
		
		// The name comes from name_zh when the stored LOCAL preference is "zh", otherwise from
		// name; the preference defaults to "en".
		String language = Prefs.getPrefs().getString("LOCAL","en");
		if(language.equals("zh"))
			holder.txtLabel.setText(model.get("name_zh").toString());
		else
			holder.txtLabel.setText(model.get("name").toString());
		return convertView;
	}
	
	/**
	 * Returns the list currently shown, which after filtering is the filtered result rather than
	 * the full list.
	 */
	public ArrayList<HashMap<String, Object>> getList(){
		return mItems;
	}
	@Override
	public Filter getFilter() {
		return new ResultFilter();
	}

	private class ResultFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results= new FilterResults();

			// The constraint's text is never compared with anything; only whether it is empty
			// matters. An empty constraint, or area and terminal both "all", restores the full
			// list.
			if(constraint.length()!=0 && (!area.equals("all") || !terminal.equals("all"))){
				ArrayList<HashMap<String,Object>> newList= new ArrayList<HashMap<String,Object>>();
				// With area "all", items are kept when mapname contains the terminal string;
				// terminal "T2" keeps any mapname containing "T2", and items without mapname are
				// dropped.
				if(area.equals("all")){
					ArrayList<HashMap<String,Object>> tempList= new ArrayList<HashMap<String,Object>>();
					HashMap<String, Object> tempItem= new HashMap<String, Object>();
					for (int i = 0; i < tmpItems.size(); i++) {
						tempItem= tmpItems.get(i);
						if(tempItem.get("mapname")!=null && tempItem.get("mapname").toString().contains(terminal)){
							Log.e("result", String.valueOf(tempItem.get("area")));
							tempList.add(tempItem);
						}
					}
					newList= tempList;
				}else{
					// With terminal "all", items are kept when area equals the selected area
					// exactly.
					if(terminal.equals("all")){
						ArrayList<HashMap<String,Object>> tempList= new ArrayList<HashMap<String,Object>>();
						HashMap<String, Object> tempItem= new HashMap<String, Object>();
						for (int i = 0; i < tmpItems.size(); i++) {
							tempItem= tmpItems.get(i);
							if(tempItem.containsKey("area") && tempItem.get("area").toString().equals(area)){
								Log.e("result", tempItem.get("area").toString());
								tempList.add(tempItem);
							}
						}
						newList= tempList;
					}else{
						// With both set, an item needs an area equal to the selection and a
						// mapname containing the terminal; items missing either key are dropped.
						ArrayList<HashMap<String,Object>> tempList= new ArrayList<HashMap<String,Object>>();
						HashMap<String, Object> tempItem= new HashMap<String, Object>();
						for (int i = 0; i < tmpItems.size(); i++) {
							tempItem= tmpItems.get(i);
							if(tempItem.containsKey("area") && tempItem.get("mapname")!=null){
								if(tempItem.get("area").toString().equals(area) && (tempItem.get("mapname").toString().contains(terminal))){
									Log.e("result", tempItem.get("area").toString());
									tempList.add(tempItem);
								}
							}

						}
						newList= tempList;
					}
				}
				
				results.values= newList;
				results.count= newList.size();
			}else{
				results.values= tmpItems;
				results.count= tmpItems.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// Runs on the UI thread and replaces mItems with the result, which in the unfiltered
			// case is tmpItems itself.
			mItems= (ArrayList<HashMap<String, Object>>) results.values;
			notifyDataSetChanged();
		}

	}

	public void setArea(String str){
		this.area= str;
	}

	public void setTerminal(String str){
		this.terminal= str;
	}
	
	private class CustomViewHolder {
		ImageView img;
		ImageView imgTerminal1,imgTerminal2,imgTerminal3,imgTerminal4;
		ImageView imgPublic,imgTransit;
		TextView txtLabel;
	}
}
