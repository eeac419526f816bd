/*
 * Turns map JSON into lists of HashMaps for the map layers: check-in rows, amenities, shops and
 * dining, and attractions. Each parser walks a "details" array and emits one map per point in each
 * entry's "loc" array. The same class inflates and fills one shop popup row, derives integer
 * marker ids from coordinates, maps attraction ids to display names or image files, and supplies a
 * natural-order comparator for names. State is shared through the static _context and frombelt
 * fields and the singleton from getInstance. getAmenities also appends to amenitiesNameList on
 * every call.
 */
package com.evveria.helpers;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.fragments.HomeFragment;
import com.evveria.imageloader.ImageLoaderMapLocal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TerminalMapHelper {
    /**
     * Set once per constructor to the default display's pixel height, minus 148 dp converted
     * through dpToPx.
     */
    private int tileview_height = 0;
    /**
     * Set once per constructor to the default display's pixel width.
     */
    private int tileview_width = 0;
    /**
     * Starts as the four-letter text "null". The constructors and setStringtoreplace overwrite it,
     * and getInstance(FragmentActivity) passes that same text back in.
     */
    String stringtoreplace = "null";
    /**
     * Only the three-argument constructor sets this; otherwise it stays false.
     */
    boolean isServices = false;
    
    private static final String TAG = "TerminalMapHelper";
    /**
     * Created empty by each constructor and handed out by reference through getCallOutList, so
     * callers fill and read the same list.
     */
    private ArrayList<HashMap<String, Object>> callOutList;

	/**
	 * getAmenities appends one {"name": ...} map per detail entry on every call. Nothing here
	 * clears it, so parsing the same JSON twice lists each name twice.
	 */
	private ArrayList<HashMap<String, Object>> amenitiesNameList;

    private static TerminalMapHelper instance;
    
    /**
     * Static, so each new instance overwrites it for every instance. dpToPx reads it, which is why
     * each constructor assigns it before calling dpToPx.
     */
    public static Context _context;
    /**
     * Static, so a value set through setFrombelt is seen by every instance until it is set again.
     */
    public static String frombelt = "nobelt";
    
    public static final int GLOBAL_ROUTE_MARKER = 2;
    private static final int GLOBAL_MARKER_KEY = 1;
    private static final int GLOBAL_MARKER_VALUE = 100;

    /**
     * Category name to marker ids, filled by addToMarkerIDsList and read through getMakerIDs.
     */
    private ArrayMap<String, ArrayList<Integer>> marker_ids_list = new ArrayMap<String, ArrayList<Integer>>();
    private ImageLoaderMapLocal imLoader;
    
    /**
     * Emptied by flushMarkerIDs.
     */
    private SparseIntArray markerIds;
    
    /**
     * _context must be assigned before the height line, because dpToPx reads it; reordering those
     * steps would make dpToPx read a stale or null context.
     */
    public TerminalMapHelper(Context con, String stringtoreplace) {
        _context = con;
        this.stringtoreplace = stringtoreplace;
        imLoader = new ImageLoaderMapLocal(con, 1);
        amenitiesNameList = new ArrayList<HashMap<String, Object>>();
        callOutList = new ArrayList<HashMap<String, Object>>();
        
    	Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        int width = display.getWidth();
        // Example: a 1920-pixel display at density 2.0 loses 148 dp = 296 px, leaving 1624.
        int height =(int) (display.getHeight() - dpToPx(148));
        
        tileview_height = height;
        tileview_width = width;

        markerIds = new SparseIntArray();
    }

    /**
     * Does the same work as the two-argument constructor, but also records isServices.
     */
    public TerminalMapHelper(Context con, String stringtoreplace, boolean isServices) {
        _context = con;
        this.stringtoreplace = stringtoreplace;
        this.isServices = isServices;
        imLoader = new ImageLoaderMapLocal(con, 1);
        amenitiesNameList = new ArrayList<HashMap<String, Object>>();
        callOutList = new ArrayList<HashMap<String, Object>>();

        Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int width = display.getWidth();
        int height =(int) (display.getHeight() - dpToPx(148));

        tileview_height = height;
        tileview_width = width;

        markerIds = new SparseIntArray();
    }
    
    public void setStringtoreplace(String _st){
    	stringtoreplace = _st;
    }
        
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<HashMap<String, Object>> getCallOutList() {
        return callOutList;
    }
    
	public ArrayList<HashMap<String, Object>> getAmenitesNameList() {
		return amenitiesNameList;
	}
    
    /**
     * The result comes from arithmetic on the entry's coordinates, so two entries with the same
     * numbers get the same id. The key "name" must be present, because it is read first and a
     * missing key throws. itemType is compared case-sensitively against "Amenities".
     */
    public int getImageViewId(HashMap<String, Object> obj, String itemType) {

        int id = 0;
        String name = obj.get("name").toString();

        if (itemType.equals("Amenities")) {
	        Double x = Double.parseDouble(obj.get("x").toString());
	        Double y = Double.parseDouble(obj.get("y").toString());
			// Example: x = 12, y = 345 gives 12 * 10000 + 345 = 120345. A fractional sum is
			// truncated by the cast.
			id = (int) ((x * 10000) + y);
        } else {
            int w1 = Integer.parseInt(obj.get("start_x").toString());
            int h1 = Integer.parseInt(obj.get("start_y").toString());

            int w2 = Integer.parseInt(obj.get("height").toString());
            int h2 = Integer.parseInt(obj.get("width").toString());

            // The height and width terms are both multiplied by 1111111, so swapping them gives
            // the same id. Example: start_x 10, start_y 20, height 2, width 3 gives 10 + 20 +
            // 1111111 + 2222222 + 3333333 = 6666696.
            double width = (double) w1 + h1 + 1111111.0 + (1111111 * w2) + (1111111 * h2);
            id = (int) width;
        }
        
        return id;
    }
    
    /**
     * Emits one map per "loc" point, holding x and y as strings plus a normalised row name. On
     * JSONException the partly built list is dropped and null is returned, so callers must check
     * for null.
     */
    public ArrayList<HashMap<String, Object>> getCheckInRow(JSONObject _mapobj) {
        JSONObject o;
        JSONArray a;
        try {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            
            JSONArray jArray = _mapobj.getJSONArray("details");
            for (int n = 0; n < jArray.length(); n++) {
                JSONObject e = jArray.getJSONObject(n);
                String objname = e.get("name").toString();
                
                // A five-character name such as "Row 7" becomes "07", so single-digit rows get a
                // leading zero. "Row 12" has six characters and becomes "12". A five-character
                // name without "Row " passes through unchanged.
                if(objname.length() == 5) {
                    objname = objname.replace("Row ", "0");
                }
                else {
                    objname = objname.replace("Row ", "");
                }
                
                a = e.getJSONArray("loc");
                Object x = "", y = "";
                for (int i = 0; i < a.length(); i++) {
                    o = a.getJSONObject(i);
                    String _x = o.get("x").toString();
                    String _y = o.get("y").toString();
                    x = _x;
                    y = _y;
                
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("x", x);
                    map.put("y", y);
                    map.put("name", objname);            
                    list.add(map);
                }
            }
            return list;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }    
        
        return null;
    
    }

    /**
     * The singleton keeps the application Context from its first creation. Later calls only update
     * stringtoreplace, and a different Context passed later is ignored.
     */
    public static TerminalMapHelper getInstance(Context con, String stringtoreplace) {
        // The null check and assignment are not synchronized, so this relies on being called from
        // one thread.
        if (instance == null) {
        	instance = new TerminalMapHelper(con.getApplicationContext(), stringtoreplace);
        }
        
        // Runs on every call, including the first, so the most recent caller's text wins for every
        // holder of the singleton.
        instance.setStringtoreplace(stringtoreplace);
        return instance;
    }
    
	public static TerminalMapHelper getInstance(FragmentActivity _act) {
		
        // Passes the text "null", which overwrites whatever stringtoreplace held before.
        return getInstance(_act, "null");
	}
    
    /**
     * Copies every key, reading each one with getString. In the Android Bundle, a value stored
     * under another type comes back as null, and ArrayMap keeps that null.
     */
    public ArrayMap<String, String> toMap(Bundle bundle) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        Set<String> keys = bundle.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    /**
     * Unknown names get a fresh empty list that is not stored. Known names return the stored list
     * itself, so adding to it changes marker_ids_list.
     */
    public ArrayList<Integer> getMakerIDs(String name) {
        ArrayList<Integer> l = marker_ids_list.get(name);
        if(l == null)
            return new ArrayList<Integer>();
        return l;
    }
    
    /**
     * Clears only markerIds; marker_ids_list keeps its entries.
     */
    public void flushMarkerIDs() {
        if(markerIds != null) {
            markerIds.clear();
        }
    }
    
    /**
     * Emits one map per "loc" point, holding a Point under the entry's name and the same name
     * under "name". Coordinates go through Integer.parseInt, so a non-integer string throws
     * NumberFormatException, which this method does not catch. Only JSONException leads to the
     * null return.
     */
    public ArrayList<HashMap<String, Object>> getAmenities(JSONObject _mapobj) {
        JSONObject o;
        JSONArray a;
        try {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

            JSONArray jArray = _mapobj.getJSONArray("details");
            for (int n = 0; n < jArray.length(); n++) {
                JSONObject e = jArray.getJSONObject(n);
                String objname = e.get("name").toString();
                
                a = e.getJSONArray("loc");

                Point p;
                HashMap<String, Object> map;
                
                // The name-list map is built before the "GST" rename, so amenitiesNameList holds
                // "GST" while the point maps below use "GST Refund".
                map = new HashMap<String, Object>();
                map.put("name", objname);            
                
                if(objname.equals("GST")) {
                	objname = "GST Refund";
                }
                
                amenitiesNameList.add(map);
                
                for (int i = 0; i < a.length(); i++) {
                    o = a.getJSONObject(i);
                    String _x = o.get("x").toString();
                    String _y = o.get("y").toString();
                    
                    p = new Point(Integer.parseInt(_x), Integer.parseInt(_y));
                    map = new HashMap<String, Object>();
                    // Using the entry name as the key means an entry literally named "name" has
                    // its Point overwritten by the next put.
                    map.put(objname, p);
                    map.put("name", objname);            
                    list.add(map);
                }
            }
            return list;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }    
        
        return null;
    
    }

    /**
     * Emits one map per "loc" point, combining entry-level fields with point-level fields.
     * layerType is stored under "type" and zoomFocusName under "mapName". A missing required key,
     * including the entry's "icon", throws JSONException, and the whole method then returns null.
     */
    public ArrayList<HashMap<String, Object>> getShopAndDine(JSONObject _mapobj,
                                                             String layerType, String zoomFocusName) {
        JSONObject o;
        JSONArray a;
        try {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            JSONArray jArray = _mapobj.getJSONArray("details");
            for (int n = 0; n < jArray.length(); n++) {
                JSONObject e = jArray.getJSONObject(n);
                String objname = e.get("name").toString();
                String img_new ="";
                String shopId="";
                String desc="";
                Object category="";
                String converCategory="";
                
                // img_new, shop_id, desc and category are optional and default to empty text.
                if(e.has("img_new"))
                    img_new = e.get("img_new").toString();
                
                if(e.has("shop_id"))
                    shopId = e.get("shop_id").toString();
                
                if(e.has("desc"))
                    desc = e.get("desc").toString();
                
                if(e.has("category"))
                    category = e.get("category");
                
                // An array is joined with ", " after every element, so ["Food","Bar"] becomes
                // "Food, Bar, " with a trailing separator. An empty array gives "". Any other
                // value uses its toString, so a missing category stays "".
                if(category instanceof JSONArray) {
                	JSONArray categoryArray = (JSONArray) category;
                	
                	for (int i = 0; i < categoryArray.length(); i++) {
                		category = categoryArray.get(i);
                		converCategory += category.toString() + ", ";
                	}
                } else {
                	converCategory = category.toString();
                }
                
                category = converCategory;
                
                a = e.getJSONArray("loc");

                Point p;
                Point p2;
                HashMap<String, Object> map;
                
                for (int i = 0; i < a.length(); i++) {
                    o = a.getJSONObject(i);
                    String _x = o.get("x").toString();
                    String _y = o.get("y").toString();
                    
                    // start_x, start_y, filename, height and width are required on every point;
                    // caption is optional.
                    String s_x = o.get("start_x").toString();
                    String s_y = o.get("start_y").toString();
                    
                    String filename = o.get("filename").toString();
                    String height = o.get("height").toString();
                    String width = o.get("width").toString();
                    String caption = "";
                    
                    if(o.has("caption"))
                        caption = o.get("caption").toString();
                    
                    p = new Point(Integer.parseInt(_x), Integer.parseInt(_y));
                    p2 = new Point(Integer.parseInt(s_x), Integer.parseInt(s_y));
                    map = new HashMap<String, Object>();
                    // The Point goes in first under the entry name, so a name that equals a fixed
                    // key written later, such as "desc" or "type", is replaced by that later
                    // value.
                    map.put(objname, p);
                    map.put("name", objname);
                    map.put("mapName", zoomFocusName);

                    map.put("desc", desc);
                    map.put("shop_id", shopId);
                    map.put("img_new", img_new);
                    map.put("icon", e.getString("icon"));
                    // "img" and "img_new" hold the same text.
                    map.put("img", img_new);
                    map.put("groupTerminal", "none");
                                        
                    map.put("start_point", p2);
                    map.put("filename", filename);
                    map.put("caption", caption);
                    map.put("height", height);
                    map.put("width", width);
                    
                    map.put("start_x",s_x );
                    map.put("start_y", s_y);
                    map.put("category", category);
                    map.put("type", layerType);
                    
                    // x and y are kept both as strings here and inside the Points stored above.
                    map.put("x", _x);
                    map.put("y", _y);
                    map.put("location", "");
                    
                    list.add(map);
                }
            }
            return list;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }    
        
        return null;
    }
    
    

	
	
	/**
	 * Creates the list for a category on first use. Repeated ids are appended again, not merged.
	 */
	private void addToMarkerIDsList(String cat, int mId) {
	    if(!marker_ids_list.containsKey(cat))
            marker_ids_list.put(cat, new ArrayList<Integer>());
        marker_ids_list.get(cat).add(mId);
	}
	
   public int generateMarkerID(double[] coords) {
        // coords needs at least two elements. Example: [1.5, 20.7] gives 15000 + 20.7 = 15020.7,
        // truncated to 15020.
        return (int)((coords[0] * 10000) + (coords[1]));
    }
    
    public int getPromPinId(int siteid, int routeid) {
        // Example: site 3, route 42 gives 30042. Different pairs only give different ids while
        // routeid stays within 0..9999.
        int id = (10000 * siteid) + routeid;
        return id;
    }
    
    private void SyncPinSize(ImageView imgPin, double zoomScale) {
    }
    
    private int getGlobalMarkerValue() {
        return 2;
    }
    
    public void KeepPinSize(ImageView imgPin, double zoomScale_orig) {
    }
    
    public void KeepShopSize(final ImageView imgMark, double scale_orig, int scaleLimitTo, int _s) {
    }

    public void setFrombelt(String _f) {
    	frombelt = _f;
    }
    
    /**
     * Converts through the static _context's display metrics. Example: at density 3.0, 148 dp
     * gives 444 px.
     */
    public float dpToPx(int dp) {
        DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);       
        return px;
    }
    
    /**
     * Reads the metrics from the view's own context, so it does not depend on the static _context.
     */
    public float DpToPx(ImageView imgMark, int dp) {
        DisplayMetrics displayMetrics = imgMark.getContext().getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);       
        return px;
    }
    
    /**
     * Inflates one popup row, fills it from _object, and appends it to popupLinearLayout.
     * "mapname", "x" and "y" are required. Because addView is the last step inside the try, a
     * JSONException anywhere leaves the layout unchanged. Building a row also overwrites the
     * static HomeFragment.sShopHours.
     */
    public void addViewsToScreen(JSONObject _object, LinearLayout popupLinearLayout,
                                  Fragment targetFragment, String mapPinType, View.OnClickListener onClickListener) {

        FragmentActivity _activity = targetFragment.getActivity();
        PreferenceManager.getDefaultSharedPreferences(_activity);

        Log.i("map", "================== map obj: " + _object.toString());

        LayoutInflater vi = (LayoutInflater)targetFragment.getActivity().getLayoutInflater();
				
						View v = null;
		
						// Inflated with no parent, so the row root's layout parameters are not
						// applied until addView attaches it.
						v = vi.inflate(R.layout.cell_map_shop_popup_row, null);
        
	        String layerType = mapPinType; 
        
        	try {
                JSONObject e = _object;

                String tel = null;
                try {
					// When "tel" is absent, tel stays null and the phone label is hidden below. A
					// JSON null becomes the text "null", which is also hidden.
					tel = e.get("tel").toString();
                }
                catch(Exception ex) {}

                String desc = "";
                String area = "";
                String shop_id = "";

                try {
                    // Prefers "description" or "description_zh" for the current language and falls
                    // back to "desc" or "desc_zh". Likewise "area" falls back to "position", and
                    // "shop" to "shop_id"; with neither key, the text is empty.
                    if(!LocalizationHelper.isEnglish()) {
                        desc = e.optString("description_zh", e.optString("desc_zh"));
                    }
                    else {
                        desc = e.optString("description", e.optString("desc"));
                    }

                    area = e.optString("area", e.optString("position"));
                    shop_id = e.optString("shop", e.optString("shop_id"));
                }
                catch(Exception ex) {

                    if(!LocalizationHelper.isEnglish()) {
                        desc = e.optString("desc_zh");
                    }
                    else {
                        desc = e.optString("desc");
                    }

                    area = e.optString("position");
                    shop_id = e.optString("shop_id");
                }


		        String hours = "";
		        String hoursZh = "";

                try {
                    hours = e.optString("hours");
                    hoursZh = e.optString("hours_zh");
                }
                catch(Exception ex) { }

		        
		        String mapname = e.get("mapname").toString();

                // Both the terminal and the level come from mapname through ShopHelper.
                String terminal = ShopHelper.getTerminal(mapname, 2);
                String level = ShopHelper.getLevel(mapname, 1);
		        String x = e.get("x").toString(); 
		        String y = e.get("y").toString(); 
		        		        
		        ImageView  imgTerminalIcon = (ImageView) v.findViewById(R.id.imgTerminalIcon);
		    
		        TextView lblDes = (TextView)v.findViewById(R.id.lblDes);
		        TextView lblOpen = (TextView)v.findViewById(R.id.lblOpen);
		        TextView lblAfter = (TextView)v.findViewById(R.id.lblAfter);
		        TextView lblTel = (TextView)v.findViewById(R.id.lblTel);

		        lblTel.setTextColor(_activity.getResources().getColor(R.color.orange));
		 
                // Only these two layer types put the level before the area text. Any area other
                // than exactly "public", including empty text, shows the after-immigration string.
                if(layerType.equals("amenities") || layerType.equals("attraction")) {
                    if (area.equals("public")) {
                        lblAfter.setText(
                                level + ", " + _activity.getResources().getString(R.string.PublicArea));
                    }
                    else {
                        lblAfter.setText(
                                level + ", " + _activity.getResources().getString(R.string.AfterImmigration));
                    }
                }
                else {
                    if (area.equals("public")) {
                        lblAfter.setText(_activity.getResources().getString(R.string.PublicArea));
                    }
                    else {
                        lblAfter.setText(
                                _activity.getResources().getString(R.string.AfterImmigration));

                    }
                }


		        // A terminal outside T1–T4 leaves the icon the layout already has.
		        if(terminal.equals("T1")) {
		        	imgTerminalIcon.setImageResource(R.drawable.i_t1menu);
		        	
		        }
		        else if(terminal.equals("T2")) {
		        	imgTerminalIcon.setImageResource(R.drawable.i_t2menu);
		        } 
		        else if(terminal.equals("T3")) {
		        	imgTerminalIcon.setImageResource(R.drawable.i_t3menu);
		        } 
		        else if(terminal.equals("T4")) {
		        	imgTerminalIcon.setImageResource(R.drawable.i_t4menu);
		        }

		        
		        ImageView imMap = (ImageView)v.findViewById(R.id.btnMap);
		        String locationCaption ="";
		        
		        if(!LocalizationHelper.isEnglish()) {
                    locationCaption = ShopHelper.getTerminal_ZH(ShopHelper.getTerminal(mapname, 1), _activity.getResources()).concat(" - ").concat(desc);
                    // Static, so each row built overwrites it; after several rows it holds the
                    // hours of the last one.
                    HomeFragment.sShopHours = hoursZh;
                }
                else {
                    locationCaption = ShopHelper.getTerminal(mapname, 1).concat(" - ").concat(desc);
                    HomeFragment.sShopHours = hours;
                }
		        
		        imMap.setOnClickListener(onClickListener);
		        
                // Matched case-insensitively: the text "null" shows the localized "Departure
                // Transit Lounge" label instead. Empty text is shown as it is.
                if(desc.equalsIgnoreCase("null")) {
                    lblDes.setText(new LocalizationHelper(_context).getNameLocalized("Departure Transit Lounge"));
                }
                else {
                    lblDes.setText(desc);
                }

                if(!LocalizationHelper.isEnglish()) {

                    // Only the hours for the current language decide whether the label is shown;
                    // the other language's hours are ignored.
                    if(hoursZh.equalsIgnoreCase("")) {
                        lblOpen.setVisibility(View.GONE);
                    }
                    else {
                        lblOpen.setVisibility(View.VISIBLE);
                        lblOpen.setText(""+hoursZh);
                    }
                }
                else {
                    if(hours.equalsIgnoreCase("")) {
                        lblOpen.setVisibility(View.GONE);
                    }
                    else {
                        lblOpen.setVisibility(View.VISIBLE);
                        lblOpen.setText(""+hours);
                    }
                }
		        
		        // An empty tel matches neither branch, so the label keeps the visibility the
		        // layout gives it.
		        if(tel == null || tel.equalsIgnoreCase("null")) {
		        	lblTel.setVisibility(View.GONE);
		        } else {
		        	if(!tel.isEmpty()) {
		        		lblTel.setVisibility(View.VISIBLE);
		        		
						lblTel.setText(tel);
						// "Tel:" is removed and "(65)" becomes "+65", so "Tel:(65) 1234" becomes
						// "+65 1234". The whole result is underlined.
						String s = tel.replace("Tel:", "");
						SpannableString content = new SpannableString(s.replace("(65)", "+65"));
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		        		
		        		lblTel.setText(content);
		        		
		        		lblTel.setOnClickListener(new View.OnClickListener() {
		            		
		            		@Override
		            		public void onClick(View v) {
		            			// The number dialled is read back from the label when the tap
		            			// happens, not from tel.
		            			Helpers.callTo(_activity, "tel:" + lblTel.getText().toString().replace("Tel:+65 ", ""));
		            			// Each tap records one analytics action, with the evar and prop
		            			// values both set to "1".
		            			HashMap<String, Object> _da = new HashMap<String, Object>();
		            			_da.put("s.evar35", "1");
		            			_da.put("s.prop35", "1");
		                    	Analytics.trackAction("s.event14", _da);
		            		}
		            	});
		        	}
		        }

			popupLinearLayout.addView(v);
        } 
        catch (JSONException e1) {
	        e1.printStackTrace();
	    }
    }
    
    /**
     * Emits one map per "loc" point, with x, y, name and attraction_id, all as strings. The
     * top-level "show" key and each entry's "attraction_id" are read up front, so leaving either
     * out throws JSONException and the method returns null.
     */
    public ArrayList<HashMap<String, Object>> getAttraction(JSONObject _mapobj) {
        JSONObject o;
        JSONArray a;
        JSONObject obj ;
        try {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            
            String ss = _mapobj.get("show").toString();
            
            JSONArray jArray = _mapobj.getJSONArray("details");
            for (int n = 0; n < jArray.length(); n++) {
                obj = jArray.getJSONObject(n);         
                String objname = obj.get("name").toString();
                String attractionID = obj.get("attraction_id").toString();

                a = obj.getJSONArray("loc");
                Object x = "", y = "";
                for (int i = 0; i < a.length(); i++) {
                    o = a.getJSONObject(i);
                    String _x = o.get("x").toString();
                    String _y = o.get("y").toString();
                    x = _x;
                    y = _y;
                
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("x", x);
                    map.put("y", y);
                    map.put("name", objname);            
                    map.put("attraction_id", attractionID);
                    list.add(map);
                }
            }
            return list;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }    
        
        return null;
    }
    
    /**
     * Any type other than the three matched ones, including empty text, gets the for-kids image.
     * type must not be null, because equals is called on it.
     */
    public void getProPinImages(String type, ImageView _im) {
    	if(type.equals("forher")){
    		_im.setImageResource(R.drawable.i_promo_forher);
    	}
    	else if(type.equals("forhim")){
    		_im.setImageResource(R.drawable.i_promo_forhim);
    	}
    	else if(type.equals("food")){
    		_im.setImageResource(R.drawable.i_promo_topdining);
    	}
    	else {
    		_im.setImageResource(R.drawable.i_promo_forkids);
    	}
    	
    }
    
    /**
     * Example: ("gym", "realName") returns "Gym", and ("gym", "img") returns "gym_p.png", since
     * any type other than "realName" returns the image name. An unknown id returns "" either way.
     */
    public String getAttractionRealNameAndImage(String id, String type) {
    	String realName = "";
    	String image = "";
    	
        
        if(id.equals("tvlounge")) {
        	realName = "TV Lounge";
            image = "tvlounge_p.png";
        }
        else if(id.equals("butterflygarden")) {
        	realName = "Butterfly Garden";
            image = "butterflygarden_p.png";
        }
        else if(id.equals("swimmingpool")) {
        	realName = "Swimming Pool";
            image = "swimmingpool_p.png";
        }
        else if(id.equals("familyzone")) {
        	realName = "Family Zone-Room & Playground";
            image = "familyzone_p.png";
        }
        else if(id.equals("movietheatre")) {
        	realName = "Movie Theatre";
            image = "movietheatre_p.png";
        }
        else if(id.equals("gym")) {
        	realName = "Gym";
            image = "gym_p.png";
        }
        else if(id.equals("slide")) {
        	realName = "The Slide@T3";
            image = "slide_p.png";
        }
        else if(id.equals("smokingarea")) {
        	realName = "Smoking Area (Lily Pads)";
            image = "smokingarea_p.png";
        }
        else if(id.equals("crossroads")) {
        	realName = "Cross Roads";
            image = "crossroads_p.png";
        }
        else if(id.equals("mmshop")) {
        	realName = "M&M's World";
            image = "mmshop_p.png";
        }
        else if(id.equals("powderroom")) {
        	realName = "Powder Room (Ladies)";
            image = "powderroom_p.png";
        }
        else if(id.equals("cactusgarden")) {
        	realName = "Cactus Garden";
            image = "cactusgarden_p.png";
        }
        else if(id.equals("iconnect")) {
        	realName = "Free Internet Kiosk/iConnect";
            image = "iconnect_p.png";
        }
        else if(id.equals("orchidgarden")) {
        	realName = "Orchid Garden";
            image = "orchidgarden_p.png";
        }
        else if(id.equals("fishspa")) {
        	realName = "Fish Spa";
            image = "fishspa_p.png";
        }
        else if(id.equals("transithotel")) {
        	realName = "Transit Hotel Room (Airside View)";
            image = "transithotel_p.png";
        }
        else if(id.equals("aviationgallery")) {
        	realName = "Aviation Gallery";
            image = "aviationgallery_p.png";
        }
        else if(id.equals("sunflowergarden")) {
        	realName = "Sunflower Garden";
            image = "sunflowergarden_p.png";
        }
        else if(id.equals("entertainmentdeck")) {
        	realName = "Entertainment Deck";
            image = "entertainmentdeck_p.png";
        }
        else if(id.equals("ferngarden")) {
        	realName = "Fern Garden";
            image = "ferngarden_p.png";
        }
        else if(id.equals("playground")) {
        	realName = "Playground";
            image = "playground_p.png";
        }
        
        if(type.equals("realName")) {
        	return realName;
        }
        else {
        	return image;
        }
      }
    
    public void makeBeltBundle() {
	}

    /**
     * Orders maps by their "name" in natural order. Each name is split into runs of digits and
     * runs of non-digits, and the runs are compared pairwise, so "Row 9" sorts before "Row 10".
     * This is an inner class, so it needs an enclosing instance: helper.new PositionComparator().
     * Every map compared must contain "name".
     */
    public class PositionComparator implements Comparator<HashMap<String, Object>> {

        @Override
        public int compare(HashMap<String, Object> p1, HashMap<String, Object> p2) {
            String str1 = p1.get("name").toString();
            String str2 = p2.get("name").toString();

            int pos1 = 0, pos2 = 0;

            int len1 = str1.length();
            int len2 = str2.length();

            // Each getChunk call consumes at least one character, so both positions advance and
            // the loop ends.
            while (pos1 < len1 && pos2 < len2) {
                String chunk1 = getChunk(str1, len1, pos1);
                pos1 += chunk1.length();

                String chunk2 = getChunk(str2, len2, pos2);
                pos2 += chunk2.length();

                int result;
                // If both chunks contain numeric characters, sort them numerically
                if (isDigit(chunk1.charAt(0)) && isDigit(chunk2.charAt(0))) {
                    // Simple chunk comparison by length.
                    int len = chunk1.length();
                    // Length is compared first, so a leading zero counts as a digit: "7" sorts
                    // before "07", because 1 - 2 is negative.
                    result = len - chunk2.length();
                    // If equal, the first different number counts
                    if (result == 0) {
                        for (int i = 0; i < len; i++) {
                            result = chunk1.charAt(i) - chunk2.charAt(i);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    // Non-digit runs use String.compareTo, which is case-sensitive, so "b" sorts
                    // after "C".
                    result = chunk1.compareTo(chunk2);
                }

                if (result != 0)
                    return result;
            }

            // Runs only when every compared run was equal. Example: "A1" against "A1B" gives 2 - 3
            // = -1, so the shorter name comes first.
            return len1 - len2;
        }

        /**
         * sposition must be below slength. The first character is always taken, and then
         * characters of the same kind, digit or not, are added until the kind changes or the
         * string ends.
         */
        private final String getChunk(String s, int slength, int sposition) {
            StringBuilder chunk = new StringBuilder();
            char c = s.charAt(sposition);
            chunk.append(c);
            sposition++;
            if (isDigit(c)) {
                while (sposition < slength) {
                    c = s.charAt(sposition);
                    if (!isDigit(c))
                        break;
                    chunk.append(c);
                    sposition++;
                }
            } else {
                while (sposition < slength) {
                    c = s.charAt(sposition);
                    if (isDigit(c))
                        break;
                    chunk.append(c);
                    sposition++;
                }
            }
            return chunk.toString();
        }

        private final boolean isDigit(char ch) {
            // Only the ASCII characters '0' to '9' count as digits; other Unicode digits fall into
            // the non-digit runs.
            return ch >= 48 && ch <= 57;
        }

    }
	
}
