/*
 * Shows one attraction's detail from its fragment arguments: its name, description, an image
 * loaded from assets and a terminal badge. The badge text and colour come from the first of T1–T4
 * found in the map name. Tapping the location image opens a TerminalMapFragment with the map name,
 * coordinates, name and a level that ShopHelper derives from the map name.
 */
package com.evveria.fragments;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.ShopHelper;

import java.io.IOException;
import java.io.InputStream;

public class AttractionDetailFragment extends Fragment {
	TextView txtName,txtDesc,txtTerminal,title;
	ImageView imgLocation,imgDetail;
	String name,map,desc,img,x,y;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_attraction_detail, container,false);
		// Expected keys are name, desc, image, map, x and y. addWidget calls map.contains, so a
		// map argument must be supplied.
		Bundle args=getArguments();
		if(args!=null)
		{
			name=args.getString("name");
			desc=args.getString("desc");
			img=args.getString("image");
			map=args.getString("map");
			x=args.getString("x");
			y=args.getString("y");
		}
		addWidget(view);
		return view;
	}
	private void addWidget(View view)
	{
		imgLocation=(ImageView)view.findViewById(R.id.imgLocation);
		imgLocation.setOnClickListener(new OnLocationClick());
		txtName=(TextView)view.findViewById(R.id.lblAttractionName);
		txtDesc=(TextView)view.findViewById(R.id.lblDes);
		imgDetail=(ImageView)view.findViewById(R.id.imgAttraction);
		txtTerminal=(TextView)view.findViewById(R.id.txtTerminal);
		title=(TextView)view.findViewById(R.id.lblTopbar);
		title.setText("Attractions");
		txtName.setText(name);
		txtDesc.setText(desc);
		Bitmap bitmap=getBitmapFromAsset(img);
		imgDetail.setImageBitmap(bitmap);
		// Tests run in T1–T4 order and the first match wins. A map name with none of them leaves
		// the badge as the layout defines it.
		if(map.contains("T1"))
		{txtTerminal.setText("T1");txtTerminal.setBackgroundColor(Color.parseColor("#0B77BD"));}
		else if(map.contains("T2"))
		{txtTerminal.setText("T2");txtTerminal.setBackgroundColor(Color.parseColor("#D92031"));}
		else if(map.contains("T3"))
		{txtTerminal.setText("T3");txtTerminal.setBackgroundColor(Color.parseColor("#0E7E73"));}
		else if(map.contains("T4"))
		{txtTerminal.setText("T4");txtTerminal.setBackgroundColor(Color.parseColor("#71266F"));}
	}
	
	private class OnLocationClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			TerminalMapFragment mapFrag=new TerminalMapFragment();
			Bundle args = new Bundle();
			args.putString("mapName", map);
			args.putString("x", x);
			args.putString("y", y);
			args.putString("name", name);
			// The level is computed from the map name by ShopHelper.getLevel with a second
			// argument of 2.
			args.putString("selLevel", ShopHelper.getLevel(map, 2));
			mapFrag.setArguments(args);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			// Replaces the shared detailAttraction container and adds the change to the back
			// stack, so Back returns to this detail.
			ft.replace(R.id.detailAttraction, mapFrag);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	// getting image from asset
	private Bitmap getBitmapFromAsset(String strName) 
	{
	    // Opens the named asset and decodes it into a bitmap. If opening fails, the error is
	    // printed and decoding runs on a null stream. The stream is closed only after decoding.
	    AssetManager assetManager = getActivity().getAssets();
	    InputStream istr=null;
	    try {
	        istr = assetManager.open(strName);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
	    if (istr != null) {
	        try {
	            istr.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return bitmap;
	}
	
}
