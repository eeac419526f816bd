/*
 * An adapter that fills a list of rows for one of three kinds of data, chosen by the type given to
 * its constructor: type 1 shows terminal entries, type 2 shows levels and type 3 shows car parks.
 * The entry-list constructor stores type 1 data, and the ArrayList constructor stores type 2 or 3
 * data. getCount and getView branch on the type, so the type must match the constructor used; for
 * any other type getCount returns 0. Every row reuses one cell layout through ViewHolder, and
 * CheckIconTerminal turns a terminal label into an icon or hides the icon.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalListAdapter extends BaseAdapter {
	

	private LayoutInflater inflater = null;
	private Context context;
	private List<Map.Entry<String, List<HashMap<String, String>>>> terminalList;
	private ArrayList<HashMap<String, String>> levelList;
	private ArrayList<HashMap<String, String>> carparkList;
	private int type;
	/**
	 * These are static, so every constructor call overwrites them for all instances with strings
	 * from its own localized resources.
	 */
	private static String PUBLIC ; 
	private static String TRANSIT ;
	private SharedPreferences pref;
	private LocalizationHelper local;
	private Resources res;

	/**
	 * Type 2 stores data as levelList and type 3 as carparkList; any other type stores nothing.
	 * The fragment must be attached, because getActivity() is dereferenced.
	 */
	public TerminalListAdapter(Fragment fragment, ArrayList<HashMap<String,String>> data, int type) {
		
		if(type == 2){
			this.levelList = data;
			
		}else if(type == 3){
			this.carparkList = data;
		}

		this.type = type;
		this.setType(type);
		this.context = fragment.getActivity().getApplicationContext();
		inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The res built here localizes terminal names in getView as well as the two labels below.
		local = new LocalizationHelper(context);
		res = local.getResource();
        PUBLIC = res.getString(R.string.Public);
        TRANSIT = res.getString(R.string.Transit);
		
	}
	
	public TerminalListAdapter(Fragment fragment,List<Map.Entry<String, List<HashMap<String, String>>>> data, int type) { 

		this.terminalList = data;
		this.type = type;
		this.setType(type);
		this.context = fragment.getActivity().getApplicationContext();
		inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		local = new LocalizationHelper(context);
		res = local.getResource();
        PUBLIC = res.getString(R.string.Public);
        TRANSIT = res.getString(R.string.Transit);
	}

	@Override
	public int getCount() {
		if (this.type == 1)
			return terminalList.size();
		else if (this.type == 2)
			return levelList.size();
		else if (this.type == 3)
			return carparkList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;
		// Recycled cells keep their holder in the tag, so the findViewById lookups run only once
		// per inflated cell.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.cell_terminallist, null);
			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.txtName);
			holder.img = (ImageView) vi.findViewById(R.id.img_terminal);
			holder.imgArrow = (ImageView) vi.findViewById(R.id.imgArrow);
			
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		if(type ==1){
			
			// The entry key is the terminal label. It is used for the text and also for the icon,
			// so an icon shows only when the key exactly matches a label known to
			// CheckIconTerminal.
			String level = terminalList.get(position).getKey();

			holder.title.setText( "" + ShopHelper.getTerminal_ZH(level, res));
			
			
			holder.imgArrow.setVisibility(View.VISIBLE);

			int icon = CheckIconTerminal(""+level);
			 if(icon == 0){
				 holder.img.setVisibility(View.GONE);
			 }else{
				 holder.img.setVisibility(View.VISIBLE);
				 holder.img.setImageResource(icon);
			 }
			
		}else if(type ==2){
			
			HashMap<String, String> level= levelList.get(position);
			
			String terminal = null;
			// The icon comes from display_terminal when that key is present, else from mapname.
			// The title always comes from mapname.
			if(level.containsKey("display_terminal"))
				terminal=ShopHelper.getTerminal(level.get("display_terminal").toString(), 1);
			else
				terminal=ShopHelper.getTerminal(level.get("mapname").toString(), 1);
			
			holder.title.setText( "" + ShopHelper.getLevelWithPublicTransit(level.get("mapname"),local,res) + " ");
			holder.imgArrow.setVisibility(View.VISIBLE);

			int icon = CheckIconTerminal(""+terminal);
			 if(icon == 0){
				 holder.img.setVisibility(View.GONE);
			 }else{
				 holder.img.setVisibility(View.VISIBLE);
				 holder.img.setImageResource(icon);
			 }
			
			
		}else if(type ==3){
			// mapname starts with the terminal code (e.g. "T1") followed by the level code
			String terminal =carparkList.get(position).get("mapname").substring(0,2).replace("T", "Terminal ");
			// For example "T1L3" gives "Terminal 1" and "L3", which then becomes "Level 3".
			// mapname must have at least four characters.
			String level =carparkList.get(position).get("mapname").substring(2,4);
			
			// For Terminal 4 the level is every character after the terminal code except the last
			// one, so "T4B1a" gives "B1".
			if(terminal.contains("Terminal 4")){
				level = carparkList.get(position).get("mapname").substring(2);
				level = level.substring(0, level.length() - 1);
				
			}
			String carTerminal="";
			// Every "L" is replaced, and a "B" is replaced only when no "L" is present. A level
			// with neither letter is kept as it is.
			if(level.contains("L"))
				carTerminal=level.replace("L", "Level ");
			else
				carTerminal=level.replace("B", "Basement ");
			
			
			String name= getCarparkName(position);
			
			
			holder.title.setText( name + " "+local.getNameLocalized(carTerminal));


			// Car park rows hide the arrow, while types 1 and 2 show it. Views are recycled, so
			// each branch sets the arrow state explicitly.
			holder.imgArrow.setVisibility(View.GONE);
			int icon = CheckIconTerminal(""+terminal);
			 if(icon == 0){
				 holder.img.setVisibility(View.GONE);
			 }else{
			 	 holder.img.setVisibility(View.VISIBLE);
			 	 holder.img.setImageResource(icon);
			 }
			 
		}
		
		 
		return vi;
	}

	static class ViewHolder {
		TextView title;
		ImageView img;
		ImageView imgArrow;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Matching is exact and case-sensitive. A return of 0 means no icon, and every caller then
	 * sets the image to GONE.
	 */
	private int CheckIconTerminal(String name){
		
		if(name.equals("Terminal 1"))
			return R.drawable.i_t1menu;
		else if(name.equals("Terminal 2"))
			return R.drawable.i_t2menu;
		else if(name.equals("Terminal 3"))
			return R.drawable.i_t3menu;
		else if(name.equals("Terminal 4"))
			return R.drawable.i_t4menu;
		else if(name.equals("JEWEL"))
			return R.drawable.ic_cr_jewel;
		else
			return 0;
	}


/**
 * This reads the key "name" in English and "name_zh" otherwise, from the same row that getView is
 * drawing.
 */
private String getCarparkName(int position) {
        if (LocalizationHelper.isEnglish()){
            return carparkList.get(position).get("name");
        }else{
            return  carparkList.get(position).get("name_zh");
        }
    }

}
