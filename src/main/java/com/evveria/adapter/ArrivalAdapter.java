/*
 * Shows arriving flights, each a HashMap, in a row with time, city, flight number, terminal, belt
 * or check-in row, status and date. getView reuses a row's holder and binds it through
 * addItemToList. It binds every row when from is "here" or "my", but for "alerts" only while
 * Main.isHome is false. Slave flights are added as extra text rows, each with an airline logo when
 * logos are on. Tablet layouts change separators, text size and logo size.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.helpers.Helpers;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.LogoHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrivalAdapter extends BaseAdapter 
{

	private ArrayList<HashMap<String, Object>> menuItems;
	private LocalizationHelper local;
	private LayoutInflater inflater = null;
	SharedPreferences prefs;
	private ImageLoader imLoader;
	private boolean show;
	private FragmentActivity activity;
	private int width;
	private int height;
	private int padding;
	private String from;
	boolean screenLarge=false;
	/**
	 * Constructor 
	 */
	public ArrivalAdapter(FragmentActivity activity, ArrayList<HashMap<String, Object>> menuItems, boolean showFlightLogo, String _from) 
	{
		this.activity = activity;
		this.menuItems = menuItems;
		this.from = _from;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.show = showFlightLogo;
		imLoader = ImageLoader.getInstance();
		// Converts the slave logo size of 82 by 20 dp to pixels once; at density 1.5 this gives
		// 123 by 30 px.
		width = getDP(82);
		height = getDP(20);
		padding = getDP(2);
		local = new LocalizationHelper(activity.getApplicationContext());
		// screenLarge switches the belt format, slave row layout, text size and logo size used
		// when rows are bound.
		if(Helpers.isTablet(this.activity))
		{
			screenLarge=true;	
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override public int getCount()
	{
		if(menuItems == null)
		{
			return 0;
		}
		return menuItems.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override public Object getItem(int position) 
	{
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override public long getItemId(int position)
	{
		return position;
	}

	/*
	 * ViewHolder for the Item 
	 */
	TextView lblFlight;
	private static class ViewHolderItem
	{
		TextView lblTime;
		public TextView lblFrom;
		public TextView lblFlight;
		public TextView lblTerminal;
		public TextView lblBelt;
		public TextView lblDate;
		public TextView lblStatus;
		public TextView lblEstimate;
		public SmartImageView imgLogo;
		public LinearLayout linSlave;
	}
	 
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) 
	{
		Log.e("GetView","ArrivalAdapter");
		ViewHolderItem holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.cell_arrivalact, null);
			holder = new ViewHolderItem();
			holder.lblTime = (TextView) convertView.findViewById(R.id.lblTime);
			holder.lblEstimate = (TextView) convertView.findViewById(R.id.lblEstimate);
			holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			holder.lblFrom = (TextView) convertView.findViewById(R.id.lblFrom);
			holder.lblFlight = (TextView) convertView.findViewById(R.id.lblFlight);
			lblFlight  = (TextView) convertView.findViewById(R.id.lblFlight);
			holder.lblTerminal = (TextView) convertView.findViewById(R.id.lblTerminal);
			holder.lblBelt = (TextView) convertView.findViewById(R.id.lblBelt);
			holder.lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);
			holder.imgLogo = (SmartImageView) convertView.findViewById(R.id.imgLogo);
			holder.linSlave = (LinearLayout) convertView.findViewById(R.id.linSlave);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderItem) convertView.getTag();
		}
		// from is compared ignoring case, and any value other than "here", "my" or "alerts" leaves
		// the row unbound.
		HashMap<String, Object> fileItem = menuItems.get(position);
		if(from.equalsIgnoreCase("here"))
		{
			addItemToList(holder, fileItem, convertView);
		}
		else if(from.equalsIgnoreCase("my"))
		{
			addItemToList(holder, fileItem, convertView);
		}
		else if(from.equalsIgnoreCase("alerts"))
		{
			// While Main.isHome is true an alerts row is returned without binding, so a recycled
			// row still shows its previous flight.
			if(!Main.isHome)
				addItemToList(holder, fileItem, convertView);
		}
		return convertView;
	}
	
	private void addItemToList(ViewHolderItem holder, HashMap<String, Object> fileItem, View convertView)
	{
		// Clears the slave views first, because a recycled row still holds the ones added for its
		// previous flight.
		holder.linSlave.removeAllViews();
		checkShowingFlightCompanyIconOrNot(show, holder.imgLogo, fileItem, convertView);
		
		// "slaves" must be a String array, since the value is cast directly.
		if(fileItem.get("slaves") != null)
			AddSlaveFlightViews((String[]) fileItem.get("slaves"), holder.linSlave);
		
		Log.e("schtime2",""+fileItem.get("scheduled_time").toString());
		// scheduled_time must have at least four characters; "0735" becomes "07:35".
		holder.lblTime.setText(fileItem.get("scheduled_time").toString().substring(0, 2)+":"+fileItem.get("scheduled_time").toString().substring(2, 4));
		holder.lblFrom.setText(fileItem.get("city").toString());
		holder.lblFlight.setText(fileItem.get("flightno").toString());
		// A terminal of "0" shows the localized N/A, and any other value is prefixed with T, so
		// "3" becomes "T3".
		if(fileItem.get("display_terminal").toString().equals("0"))
		{
			holder.lblTerminal.setText(local.getNameLocalized("N/A"));	
		}
		else
		{
			holder.lblTerminal.setText("T"+fileItem.get("display_terminal").toString());
		}				            		

		if(fileItem.get("display_belt").toString().equals(""))
		{
			holder.lblBelt.setText(local.getNameLocalized("N/A"));
		}
		else
		{
			// Tablets put a slash before the belt, so belt "12" shows as "/12".
			if(screenLarge)
				holder.lblBelt.setText("/"+fileItem.get("display_belt").toString());	
			else
		    holder.lblBelt.setText(fileItem.get("display_belt").toString());				             			
		}
		
		// Check-in row counter is put in front of the belt text
		if(fileItem.get("display_checkinrowctr")!=null)
		{
			// Runs after the belt text is set, since it puts the check-in row counter in front of
			// that text.
			if(fileItem.get("display_checkinrowctr").toString().equals("")){
				String hlp = holder.lblBelt.getText().toString();
				holder.lblBelt.setText(local.getNameLocalized("N/A")+"\n"+hlp);
			} else {
				String hlp = holder.lblBelt.getText().toString();
				String space = fileItem.get("display_checkinrowctr").toString();
				try{
					// Parsing strips leading zeros, so "05" becomes "5"; a non-numeric value stays
					// as it is.
					int spaceNumber = Integer.parseInt(space);
					space = ""+spaceNumber;
				}catch(Exception ex){
					// not numeric, keep the value as it is
				}
				// With space "5" and belt text "/12" a tablet shows "/5/12", while a phone shows
				// "5" above "12".
				if(screenLarge)
					holder.lblBelt.setText("/"+space+hlp);
				else
				holder.lblBelt.setText(space+"\n"+hlp);
			}

		}
		String statusParse = fileItem.get("status").toString(); 
		// The text "null" is passed to the color lookup as an empty status, while the label shows
		// the localized status.
		if(statusParse.equalsIgnoreCase("null")){
			statusParse = "";
		}
		holder.lblStatus.setText(fileItem.get(local.getKeyLocalized("status")).toString().toUpperCase());
		holder.lblStatus.setBackgroundColor(Helpers.getFlightStatusColor(statusParse));
		holder.lblEstimate.setText(fileItem.get("display_time").toString());
		holder.lblDate.setText(Helpers.timeConverterFlightList((String) fileItem.get("display_date"), local.getLocal()));	
	}
	
	private void AddSlaveFlightViews(String[] slaveFlights, LinearLayout linSlave) 
	{
		// Each slave string gets its own row with the text and, when show is true, an airline
		// logo.
		for(int i = 0; i < slaveFlights.length; i++)
		{
			LinearLayout linear = new LinearLayout(activity);
			LinearLayout.LayoutParams flightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linear.setLayoutParams(flightParams);
			
			TextView txtSlave = new TextView(activity);
			// The typeface is loaded from assets again for each slave flight.
			Typeface font = Typeface.createFromAsset(activity.getAssets(), LatoFont.getLatoRegular());
			txtSlave.setTypeface(font);
			// Tablets lay text and logo side by side, with the text weighted 0.2; phones stack the
			// logo under the text.
			if(screenLarge)
			{
				linear.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams txtSlParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.2f);
				txtSlave.setLayoutParams(txtSlParams);
			}
			else
			{
				linear.setOrientation(LinearLayout.VERTICAL);
			}
			
			
			txtSlave.setText(slaveFlights[i]);
			if(screenLarge)
				txtSlave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			else
			    txtSlave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			linear.addView(txtSlave);
			if(show)
			{
				SmartImageView image = new SmartImageView(activity);
				LinearLayout.LayoutParams slParams ;	
				
								
				// Tablet logos are 1.3 times larger and truncated, so 164 by 40 px becomes 213 by
				// 52 px.
				if(screenLarge){
					LinearLayout.LayoutParams largeparams = new LayoutParams(
							(int)(width * 1.3),(int)(height * 1.3));
					slParams = largeparams;
				}
				else{
					LinearLayout.LayoutParams smallParams  = new LayoutParams(
							width, height);
					slParams = smallParams;
				}
				if(screenLarge)
				slParams.setMargins(10, 0, 0,10);
				
				image.setLayoutParams(slParams);
				image.setAdjustViewBounds(true);
				image.setBackgroundResource(R.drawable.bg_img_border);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each slave string must have at least two characters, since the first two are
				// used as the airline code for the logo.
				LogoHelper.getInstance().loadAirlineLogo(image, slaveFlights[i].substring(0, 2));
				Log.e("slave",slaveFlights[i]);
				linear.addView(image);
			}
			// linSlave gets the same params and margins on each pass, 10 px top and 20 px right.
			LinearLayout.LayoutParams frParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			frParams.setMargins(0, 10, 20, 0);
			linSlave.setLayoutParams(frParams);
			linSlave.addView(linear);
		}
	}

	private void checkShowingFlightCompanyIconOrNot(boolean showFlightIcon, SmartImageView sCompanyLogo, HashMap<String, Object> fileItem, View rowView)
	{
		// When logos are off the logo view is set to GONE, so a recycled row does not keep an old
		// logo visible.
		if(showFlightIcon)
		{
			sCompanyLogo.setVisibility(View.VISIBLE);
			if(prefs != null)
			{
				// The airline code is the first two characters of "flightno".
				LogoHelper.getInstance().loadAirlineLogo(sCompanyLogo, fileItem.get("flightno").toString().substring(0, 2));
			}
		}
		else
		{
			sCompanyLogo.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Converts density-independent pixels to whole pixels, truncating any fraction.
	 */
	public int DpToPx(int dp)
	{
	    Resources r = activity.getResources();
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());        
	    return px;
	}
    private int getDP(float pixs)
    {
	    Resources r = activity.getResources();
	    // The result is cast to int before it is stored as a float, so any fraction is dropped and
	    // the method returns the same truncated value as DpToPx.
	    float px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixs, r.getDisplayMetrics());        
	    return (int) px;
    }
	
}
