/*
 * Loads attractions from a web service, caches the raw JSON to a file, and shows them in an
 * indexable list with one list per airport terminal. The listener callback parses each result into
 * a string map and files it into a T1–T4 bucket, using the terminal found in its first location's
 * map name. It then sorts each bucket by name and concatenates them into the combined list. The
 * five list fields are assigned only in that callback, so the terminal dialog and click handlers
 * read them only after the response has arrived. Choosing a terminal swaps in a new adapter over
 * the chosen bucket. Tapping a row opens a web detail fragment for that row's name and url.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.adapter.ShopByCategoryAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Helpers;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttractionAndServiceFragment extends RootFragment {
	FileReadWriteHelper fileReadWriteHelper;
	private IndexableListView lstAttraction;
	private EditText txtSearch;
	private ShopByCategoryAdapter adapter;     
	WSHelper helper;
	ListenerImplementation impl;
	TextView txtTerminal,mytopbar;
	private String android_id;
	AlertDialog.Builder builder;
	Context context;
	public int position;
	/**
	 * After each response, all holds T1, T2, T3 and T4 entries in that order, and each bucket is
	 * sorted by name on its own.
	 */
	private ArrayList<HashMap<String,String>> all,mT1,mT2,mT3,mT4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_attraction, container,false);
		fileReadWriteHelper=new FileReadWriteHelper(getActivity());
		android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		context=getActivity();
		addWidgets(view);
		// The widgets are wired before this check. Without a connection the method returns null
		// rather than the inflated view, and no request is sent.
		if(!Helpers.checkConnectionAndShowAlert(getActivity()))
		{			
			return null;
		}
		helper=new WSHelper("GETATTRACTIONLIST");
		impl=new ListenerImplementation(getActivity());
		// The result comes back through impl.onAttractionListReceived, which fills the buckets and
		// binds the first adapter.
		helper.getAttractionList(impl,true);
		return view;
	}
	private void addWidgets(View view){
		mytopbar=(TextView)view.findViewById(R.id.lblTopbar);
		mytopbar.setText("Attractions & Services");
		lstAttraction=(IndexableListView)view.findViewById(R.id.lstAttraction);
		lstAttraction.setDivider(null);
		lstAttraction.setTextColor("#aa2065");
		txtSearch=(EditText)view.findViewById(R.id.txtSearch);
		txtTerminal=(TextView)view.findViewById(R.id.txtTerminal);
		txtTerminal.setOnClickListener(new OnTerminalChoose());
		txtSearch.addTextChangedListener(new OnEditChanged());
	}

	private class OnTerminalChoose implements View.OnClickListener{
		/**
		 * The array index equals the which value handled below: 0 selects the combined list and
		 * 1–4 select mT1–mT4.
		 */
		String[] terminals={"All","Terminal 1 (T1)","Terminal 2 (T2)","Terminal 3 (T3)","Terminal 4 (T4)"};
		@Override
		public void onClick(View v) {
			builder=new AlertDialog.Builder(getActivity());
			builder.setTitle("Choose Terminal")
			.setItems(terminals, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which)
					{
					// The combined list shows the generic label "Terminal"; each single terminal
					// shows its short code.
					case 0 :txtTerminal.setText("Terminal");
					setAdapterForDifferentTerminal(all);
					break;
					case 1 :txtTerminal.setText("T1");
					setAdapterForDifferentTerminal(mT1);
					break;
					case 2 :txtTerminal.setText("T2");
					setAdapterForDifferentTerminal(mT2);
					break;
					case 3 :txtTerminal.setText("T3");
					setAdapterForDifferentTerminal(mT3);
					break;
					case 4 :txtTerminal.setText("T4");
					setAdapterForDifferentTerminal(mT4);
					break;
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

	}
	/**
	 * Each of these handlers binds one fixed list: OnAllClicked binds all, OnT1Clicked binds mT1,
	 * OnPublicClicked binds mT2 and OnTransitClicked binds mT3.
	 */
	private class OnAllClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setAdapterForDifferentTerminal(all);
		}
	}
	private class OnT1Clicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setAdapterForDifferentTerminal(mT1);
		}
	}
	private class OnPublicClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setAdapterForDifferentTerminal(mT2);
		}
	}
	private class OnTransitClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setAdapterForDifferentTerminal(mT3);
		}
	}
	private class OnCloseClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			txtSearch.setText("");	
		}
	}
	private class OnEditChanged implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	/**
	 * Looks up the row in the adapter's current list, so position refers to whichever terminal
	 * list is showing. The detail replaces the detailAttraction container and goes on the back
	 * stack, so Back returns to this list.
	 */
	private class OnDetailClickListenter implements android.widget.AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AttractionDetailWeb detail=new AttractionDetailWeb();
			Bundle args=new Bundle();
			// url carries the entry's content_filename value, stored under "url" by the parser.
			args.putString("name", ((HashMap<String,String>)adapter.getList().get(position)).get("name").toString());
			args.putString("url", ((HashMap<String,String>)adapter.getList().get(position)).get("url").toString());
			detail.setArguments(args);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.replace(R.id.detailAttraction,detail);
			ft.addToBackStack(null);
			ft.commit();

		}
	}
	/**
	 * Maps a fixed key to a display name or an asset file name. A flag of "realName" returns the
	 * name and any other flag returns the image, so ("gym","realName") gives "Gym" and
	 * ("gym","img") gives "gym_p.png". An unknown key returns an empty string in both cases.
	 */
	private String getAttractionRealNameAndImage(String input,String flag)
	{    
		String name="";
		String image="";
		if(input.equals("tvlounge"))
		{ name="TV Lounge"; image="tvlounge_p.png";}
		else if(input.equals("butterflygarden")){name="Butterfly Garden";image="butterflygarden_p.png";}
		else if(input.equals("swimmingpool")){name="Swimming Pool";image="swimmingpool_p.png";}
		else if(input.equals("familyzone")){name="Family Zone-Room & Playground";image="familyzone_p.png";}
		else if(input.equals("movietheatre")){name="Movie Theatre";image="movietheatre_p.png";}
		else if(input.equals("gym")){name="Gym";image="gym_p.png";}
		else if(input.equals("slide")){name="The Slide@T3";image="slide_p.png";}
		else if(input.equals("smokingarea")){name="Smoking Area (Lily Pads)";image="smokingarea_p.png";}
		else if(input.equals("crossroads")){name="Cross Roads";image="crossroads_p.png";}
		else if(input.equals("mmshop")){name="M&M's World";image="mmshop_p.png";}
		else if(input.equals("powderroom")){name="Powder Room (Ladies)";image="powderroom_p.png";}
		else if(input.equals("cactusgarden")){name="Cactus Garden";image="cactusgarden_p.png";}
		else if(input.equals("iconnect")){name="Free Internet Kiosk/iConnect";image="iconnect_p.png";}
		else if(input.equals("orchidgarden")){name="Orchid Garden";image="orchidgarden_p.png";}
		else if(input.equals("fishspa")){name="Fish Spa";image="fishspa_p.png";}
		else if(input.equals("transithotel")){name="Transit Hotel Room (Airside View)";image="transithotel_p.png";}
		else if(input.equals("aviationgallery")){name="Aviation Gallery";image="aviationgallery_p.png";}
		else if(input.equals("sunflowergarden")){name="Sunflower Garden";image="sunflowergarden_p.png";}
		else if(input.equals("entertainmentdeck")){name="Entertainment Deck";image="entertainmentdeck_p.png";}
		else if(input.equals("ferngarden")){name="Fern Garden";image="ferngarden_p.png";}
		else if(input.equals("playground")){name="Playground";image="playground_p.png";}

		if(flag.equals("realName"))
			return name;
		else 
			return image;
	}
	private void SortList()
	{		
		// Compares names lower-cased in the default locale, so "apple" sorts before "Banana"
		// ("apple" < "banana") and names differing only in case compare as 0.
		Comparator cmp = new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
				if(!o1.get("name").toString().toLowerCase(Locale.getDefault()).equals(o2.get("name").toString().toLowerCase(Locale.getDefault())))
					return o1.get("name").toString().toLowerCase(Locale.getDefault()).compareTo(o2.get("name").toString().toLowerCase(Locale.getDefault())) ;
				else return 0;

			}
		};
		Collections.sort(mT1,cmp);
		Collections.sort(mT2,cmp);
		Collections.sort(mT3,cmp);
		Collections.sort(mT4,cmp);
		// Appending keeps all grouped by terminal and alphabetical only within each group. Because
		// entries are appended, all must be freshly created before each call, as the callback
		// does; a second call would add every entry again.
		all.addAll(mT1);
		all.addAll(mT2);
		all.addAll(mT3);
		all.addAll(mT4);    	
	}
	/**
	 * Builds a new adapter on each switch and rebinds the item listener so clicks resolve against
	 * the new list, then clears the search box.
	 */
	private void setAdapterForDifferentTerminal(ArrayList<HashMap<String,String>> input)
	{
		adapter=new ShopByCategoryAdapter(getActivity(),input);
		lstAttraction.setAdapter(adapter);
		lstAttraction.setOnItemClickListener(new OnDetailClickListenter());
		txtSearch.setText("");
	}
	private class ListenerImplementation extends WSListener{
		public ListenerImplementation(Context context) {
			super(context);
		}
		@Override
		public void onAttractionListReceived(String value) {	
			super.onAttractionListReceived(value);
			// The raw response is cached before parsing, so the file is written even when parsing
			// later fails.
			fileReadWriteHelper.writeToFile(value,"ws_attractionlist.json");
			// A parse error, such as a missing key or an empty locations array, jumps to the catch
			// below. By then the buckets have already been replaced, so they hold only entries
			// parsed before the failure, and the list view is not rebound.
			try {
				mT1=new ArrayList<HashMap<String,String>>();
				mT2=new ArrayList<HashMap<String,String>>();
				mT3=new ArrayList<HashMap<String,String>>();
				mT4=new ArrayList<HashMap<String,String>>();
				all=new ArrayList<HashMap<String,String>>();
				final ArrayList<HashMap<String,String>> temp=new ArrayList<HashMap<String,String>>();
				final ArrayList<HashMap<String,String>> ml=new ArrayList<HashMap<String,String>>();
				final ArrayList<HashMap<String,String>> temp1=new ArrayList<HashMap<String,String>>();
				JSONObject jObject=new JSONObject(value);
				JSONArray results=jObject.getJSONArray("results");
				for(int i=0;i<results.length();i++)
				{
					JSONObject joj=results.getJSONObject(i);
					final HashMap<String,String> map=new HashMap<String,String>();
					map.put("name", joj.getString("name"));
					map.put("description", joj.getString("description"));
					map.put("img", joj.getString("img"));
					map.put("url", joj.getString("content_filename"));
					// only the first location decides the terminal
					JSONObject mapObject=joj.getJSONArray("locations").getJSONObject(0);
					// Coordinates are kept as strings and passed along unchanged with the map
					// name.
					String mapName=mapObject.getString("mapname");					
					String x=mapObject.getString("x");
					String y=mapObject.getString("y");
					map.put("mapName", mapName);
					map.put("x", x);
					map.put("y", y);
					// The first match wins, so a map name containing both "T1" and "T3" lands in
					// mT1. A name containing none of T1–T4 is dropped and appears in no list, not
					// even the combined one.
					if(mapName.contains("T1"))
						mT1.add(map);
					else if(mapName.contains("T2"))
						mT2.add(map);
					else if(mapName.contains("T3"))
						mT3.add(map);
					else if(mapName.contains("T4"))
						mT4.add(map);
				}
				// Reads the cache back and logs its contents at error level.
				String newJSON=fileReadWriteHelper.readFromFile("ws_attractionlist.json");
				Log.e("data in ws_attraction",newJSON);
				// Must run after every bucket is filled, since it sorts the buckets and then
				// builds all from them.
				SortList();
				adapter=new ShopByCategoryAdapter(getActivity(), all);
				lstAttraction.setAdapter(adapter);
				// Fast scrolling is turned off for this list.
				lstAttraction.setFastScrollEnabled(false);
				lstAttraction.setOnItemClickListener(new OnDetailClickListenter());
			}catch(Exception ex)
			{ex.printStackTrace();}

		}
	}

}
