/*
 * Renders a list of arrival flights, each a HashMap of string keys, into recycled row views for a
 * ListView. getView reads fixed keys such as scheduled_time, flightno, display_terminal,
 * display_belt, status and display_date, and formats them into the row's labels. When show is true
 * it also loads logos for the flight and for each code-share entry in "slaves". The adapter keeps
 * a reference to the caller's list, so remove and clearItems change that list before redrawing.
 * Pixel sizes for the code-share logos are computed once in the constructor from dp values.
 */
package com.evveria.adapter;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.Helpers;
import com.belnevo.helpers.LatoFont;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.LogoHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.MyFlight;
import com.evveria.wshelper.WSListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ArrivalAdapterMyFlight extends BaseAdapter {
	/**
	 * The caller's list, held by reference rather than copied; row positions index straight into
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> menuItems;
	private LayoutInflater inflater = null;
	private int padding;
	private int width;
	private int height;
	/**
	 * When true, rows show the flight's logo and a logo after every code-share label; when false
	 * the main logo is hidden.
	 */
	private boolean show;
	private FragmentActivity activity;
	private ImageLoader imLoader;
	Fragment fragment;
	String device_id;
	SharedPreferences prefs;
	View cView;
	MyFlight flight;
	private LocalizationHelper local;

	/**
	 * Takes the localization context from the fragment's host activity, and converts 82, 20 and 2
	 * dp to pixels for the current screen density; width and height size each code-share logo.
	 */
	public ArrivalAdapterMyFlight(Fragment fragment, FragmentActivity a, ArrayList<HashMap<String, Object>> menuItems, String device_id, boolean show) {
		this.fragment = fragment;
		activity = a;
		this.menuItems = menuItems;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		local = new LocalizationHelper(fragment.getActivity().getApplicationContext());
		this.device_id=device_id;
		inflater = a.getLayoutInflater();
		this.show=show;
		imLoader = ImageLoader.getInstance();
		this.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, activity.getResources().getDisplayMetrics());
		this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Same setup as the fragment constructor, except the localization context comes from the
	 * activity itself and fragment stays null.
	 */
	public ArrivalAdapterMyFlight(FragmentActivity a, ArrayList<HashMap<String, Object>> menuItems, String device_id, boolean show, WSListener listener) {
		activity = a;
		this.menuItems = menuItems;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.device_id=device_id;
		inflater = a.getLayoutInflater();
		this.show=show;
		imLoader = ImageLoader.getInstance();
		local = new LocalizationHelper(a.getApplicationContext());

		this.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, activity.getResources().getDisplayMetrics());
		this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
	}	

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		// A fresh row inflates cell_arrivalact_myflight and caches its child views in a
		// ViewHolderItem tag; a recycled row reuses those cached lookups.
		if (convertView == null) {
			holder = new ViewHolderItem();
			convertView = inflater.inflate(R.layout.cell_arrivalact_myflight, null, false);
			holder.lblTime = (TextView) convertView.findViewById(R.id.lblTime);
			holder.lblEstimate = (TextView) convertView.findViewById(R.id.lblEstimate);
			holder.lblFrom = (TextView) convertView.findViewById(R.id.lblFrom);
			holder.lblFlight = (TextView) convertView.findViewById(R.id.lblFlight);
			holder.lblTerminal = (TextView) convertView.findViewById(R.id.lblTerminal);
			holder.lblBelt = (TextView) convertView.findViewById(R.id.lblBelt);
			holder.lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);
			holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			holder.imgLogo = (SmartImageView) convertView.findViewById(R.id.imgLogo);
			holder.linSlave= (LinearLayout) convertView.findViewById(R.id.linSlave);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem)convertView.getTag();
		}
		// A recycled row still holds the code-share views of its previous flight, and
		// AddSlaveFlightViews only appends, so the container is emptied first.
		holder.linSlave.removeAllViews();
		HashMap<String, Object> hashmap = menuItems.get(position);

		checkShowingFlightCompanyIconOrNot(show, holder.imgLogo, hashmap, convertView);
		// When present, "slaves" must be a String[]; any other type fails the cast.
		if(hashmap.get("slaves")!=null){
			AddSlaveFlightViews((String[]) hashmap.get("slaves"), holder.linSlave,activity.getResources().getColor(R.color.black));

		}
		try{
			Log.e("schtime2",hashmap.get("scheduled_time").toString());
			// scheduled_time is read as "HHmm", e.g. "0945" -> "09:45". A missing key or a string
			// shorter than four characters throws here, and the label is cleared.
			holder.lblTime.setText(hashmap.get("scheduled_time").toString().substring(0,2)+":"+hashmap.get("scheduled_time").toString().substring(2,4));
		}
		catch (Exception e) {
			holder.lblTime.setText("");
			e.printStackTrace();
		}
		// city and appendix are joined with no separator; as with the other keys read below, a
		// missing key throws NullPointerException from toString.
		holder.lblFrom.setText(hashmap.get("city").toString()+hashmap.get("appendix").toString());
		holder.lblFlight.setText(hashmap.get("flightno").toString());
		// Terminal "0" shows as N/A; any other value gets a T prefix, so "2" becomes "T2".
		if(hashmap.get("display_terminal").toString().equals("0"))
		{
			holder.lblTerminal.setText("N/A");
		}
		else
		{
			holder.lblTerminal.setText("T"+hashmap.get("display_terminal").toString());
		}
		if(hashmap.get("display_belt").toString().equals(""))
		{
			holder.lblBelt.setText("N/A");
		}
		else
		{
			holder.lblBelt.setText(hashmap.get("display_belt").toString());
		}
		
		// A check-in counter that is present and is not the literal text "null" goes on a line
		// above the belt text already set.
		if(hashmap.get("display_checkinrowctr")!=null && !hashmap.get("display_checkinrowctr").toString().equals("null"))
		{
			String tmpBeltOutput = hashmap.get("display_checkinrowctr").toString();
			// Numeric counters are normalised (e.g. leading zeros dropped)
			try{
				// For example, "07" parses to 7, so the row reads "7" over the belt; text that
				// isn't a whole number keeps tmpBeltOutput as given.
				int checkinno=Integer.parseInt(hashmap.get("display_checkinrowctr").toString());
				tmpBeltOutput = ""+checkinno;
			}
			catch(Exception e){
				
			}
			
			// An empty counter shows as N/A, giving "N/A\nN/A" when the belt is empty too.
			if(hashmap.get("display_checkinrowctr").toString().equals(""))
			{
				String str = holder.lblBelt.getText().toString();
				holder.lblBelt.setText("N/A\n"+str);
			}
			else
			{
				String str = holder.lblBelt.getText().toString();
				holder.lblBelt.setText(tmpBeltOutput+"\n"+str);
			}
		}
		
		// The raw status value picks the background color, while the shown text comes from the key
		// returned by getKeyLocalized("status"), in upper case.
		String status=hashmap.get("status").toString();
		holder.lblStatus.setText(hashmap.get(local.getKeyLocalized("status")).toString().toUpperCase());
		holder.lblStatus.setBackgroundColor(Helpers.getFlightStatusColor(status));
		// An empty display_date clears lblDate.
		if(!hashmap.get("display_date").toString().equals(""))
			holder.lblDate.setText(Helpers.timeConverterFlightList((String) hashmap.get("display_date"),local.getLocal()));	
		else
			holder.lblDate.setText("");
		
		Log.d("Dana", Prefs.getTodayDate()+" == "+hashmap.get("display_date").toString());
		holder.lblEstimate.setText(hashmap.get("display_time").toString());
		
		// The values are compared as objects with equals; when the displayed date differs from the
		// scheduled one, the converted date is added on a second line in parentheses under
		// display_time.
		if(!hashmap.get("display_date").equals(hashmap.get("scheduled_date")))
			holder.lblEstimate.setText(holder.lblEstimate.getText()+"\n("+Helpers.timeConverter2((String) hashmap.get("display_date"), local.getLocal())+")");

		return convertView;
	}

	/**
	 * Removes the item from the caller's list as well, since it is the same object, then redraws.
	 */
	public void remove(int pos){
		menuItems.remove(pos);	
		notifyDataSetChanged();
	}

	private static class ViewHolderItem {

		TextView lblTime;
		TextView lblEstimate;
		TextView lblFrom, lblTo;
		TextView lblFlight;
		TextView lblTerminal;
		TextView lblBelt;
		TextView lblStatus;
		TextView lblDate;
		SmartImageView imgLogo;
		LinearLayout linSlave;

	}
	/**
	 * Parses a "dd MMM yyyy" string into a Calendar; if parsing fails, the stack trace is printed
	 * and the Calendar keeps the current time.
	 */
	public Calendar getTimeline(String datefull){


		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

		Calendar calendar = Calendar.getInstance();
		try {
			Date from = sdf.parse(datefull);
			calendar.setTime(from);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Reformats "yyyy-MM-dd" into "dd MMM yyyy" with month names in the default locale; on any
	 * failure the input comes back unchanged.
	 */
	private String timeConverter(String datefull){
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1 = format1.parse(datefull);
			SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy");
			return format2.format(dt1);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datefull;
	}
	
	private void checkShowingFlightCompanyIconOrNot(boolean show, SmartImageView imgLogo, HashMap<String,Object> hashmap, View convertView)
	{
		if(show)
		{
			imgLogo.setVisibility(View.VISIBLE);
			// The first two characters of flightno are the prefix passed to loadAirlineLogo; a
			// flightno shorter than two characters throws StringIndexOutOfBoundsException.
			LogoHelper.getInstance().loadAirlineLogo(imgLogo,(hashmap
					.get("flightno").toString().substring(0, 2)));
		}
		else
		{
			imgLogo.setVisibility(View.GONE);
		}
	}
	/**
	 * Multiplies by display density and truncates, so 1 dp at density 2.75 gives 2 px.
	 */
	public int DpToPx(int dp) {
    	final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * scale );
	}
	// Adds a label (and optionally a logo) for each code-share flight
	private void AddSlaveFlightViews(String[] slaves, LinearLayout linSlave,int status) {
        // The status parameter is used as the text color, and getView passes black. A new Typeface
        // is created from the Lato asset for each entry. When show is true, each slave string
        // needs at least two characters for loadAirlineLogo. Its logo is width by height pixels,
        // 82 by 20 dp, with FIT_XY scaling and 1 dp padding inside the border background.
        for (int i = 0; i < slaves.length; i++) {
        	TextView lblShare = new TextView(activity);
        	lblShare.setTextColor(status);
        	Typeface tf= Typeface.createFromAsset(activity.getAssets(), LatoFont.getLatoRegular());
  			lblShare.setTypeface(tf);

        	lblShare.setText(slaves[i]);
        	lblShare.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        	linSlave.addView(lblShare);
        	if(show){
        		SmartImageView slaveLogo = new SmartImageView(activity);
        		slaveLogo.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        		slaveLogo.setAdjustViewBounds(true);
        		slaveLogo.setBackgroundResource(R.drawable.bg_img_border);
        		slaveLogo.setPadding(DpToPx(1), DpToPx(1), DpToPx(1), DpToPx(1));
        		slaveLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        		LogoHelper.getInstance().loadAirlineLogo(slaveLogo, slaves[i].substring(0, 2));
        		Log.e("slave",slaves[i]);
        		linSlave.addView(slaveLogo);
        	}
        }
    }
	
	/**
	 * Same conversion as the constructor's: a dp value becomes truncated pixels for this screen.
	 */
	private int getDP(float dimension) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, activity.getResources().getDisplayMetrics());
	}
	
	/**
	 * Empties the caller's list in place, so the caller sees it empty too.
	 */
	public void clearItems(){
		menuItems.clear();
		notifyDataSetChanged();
	}
}
