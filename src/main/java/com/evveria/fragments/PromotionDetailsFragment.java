/*
 * Shows the detail page of one shop or dine promotion, chosen through the static sShopName and
 * sShopType fields of HomeFragment. onCreateView looks the record up with
 * ShopHelper.getOutletPromoDetails, fills the title, description and image in English or Chinese,
 * renders the terms as HTML in a WebView, and builds a location summary that only sharing uses.
 * The share button sends that summary, the link and the shown image to SocialShareHelper. The
 * store-info link feeds a stored shop or dine list to a WSListener subclass, which opens
 * TerminalMapShopDetailsFragment for the matching shop. A bookmark handler lives from onCreateView
 * to onDestroyView.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.google.common.base.CaseFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.helpers.BookmarkDataHandler;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.SocialShareHelper;
import com.evveria.helpers.TerminalMapHelper;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailsFragment extends RootFragment {
   
    //CONTROLS
    private WebView webViewTnC;
    TextView txtStoreInfo;
    ImageView btnBookmark;
    SocialShareHelper  socialShareHelper;
    ImageView btnShare;
    String nameToShare;
    String linkToShare;
    public String mapName;
    /**
     * Passed to TerminalMapHelper.getInstance; it stays the literal text "null" unless the
     * arguments carry a "from" value.
     */
    String stringtoreplace = "null";
    
    private WSHelper wsHelper;
    private boolean isOnline;

    private TerminalMapHelper helper;
    private ImageLoader imageLoader;

    BookmarkDataHandler dataHandler;
    
    TextView lblTitle;

    TextView lblDes;
    /**
     * Starts as two blank lines plus the localized "Location: " label each time the view is built.
     * onCreateView then appends one line per location, and the result is the last argument of the
     * share call.
     */
    String locationToShare = "";
    ImageView imgShop;
    /**
     * Created afresh on each store-info click; its callbacks are called directly with file
     * contents rather than by a web service.
     */
    private ListenerImplementation impl;
    /**
     * Matched against shop_id, ignoring case, to find the shop to open; it stays empty if the
     * lookup fails before the "shop" key is read.
     */
    private String shop_name = "";
    private String qrcode = "";
    
    /**
     * Copied from HomeFragment.sShopType. It chooses the record type, the header image, the top
     * bar title and which stored list the store-info link reads.
     */
    private String strType = "";
    private Resources res;
    
    @Override
    public boolean onBackPressed() {
        Log.e("map","============================== shop details: onbackpressed");
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // dataHandler is only assigned partway through onCreateView, so it can be null here; each
        // view creates its own handler, and this close pairs with that one.
        if (dataHandler != null) {
            dataHandler.close();
        }
        super.onDestroyView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotion_detail, container, false);
        // Reset on every onCreateView so that a recreated view does not keep appending to the
        // previous summary.
        locationToShare = "\n\n" + getString(R.string.Location) + ": ";
        
        socialShareHelper = new SocialShareHelper(getActivity());
        res = getResources();
        isOnline = Helpers.checkConnection(getActivity());
       
        HomeFragment.selCalloutId = 0;

        imageLoader = ImageLoader.getInstance();
       
        // Arguments are optional; without a "from" key the map helper gets the default "null"
        // text.
        Bundle bn = getArguments();
        if (bn != null) {
            if (bn.containsKey("from")) {
                stringtoreplace = bn.getString("from");
            }
        }
        helper = TerminalMapHelper.getInstance(getActivity(),stringtoreplace);
       
        strType = HomeFragment.sShopType;
        String name_zh = "";
        String description = "";
        String description_zh = "";
        String tnc = "";
        String img_url = "";
        String locations = "";
        // Keys are read in order and any missing one throws into the empty catch, so the values
        // after it keep their empty defaults. For example, a record with no "qrcode" still shows
        // its name and description but gets no locations or terms, and linkToShare stays null if
        // the failure comes before it.
        try {
            JSONObject object = ShopHelper.getOutletPromoDetails(HomeFragment.sShopName,strType);
            name_zh = object.getString("name_zh");
            description = object.getString("description");
            description_zh = object.getString("description_zh");
            
            // English mode uses "img" and "link", every other language uses "img_zh" and
            // "link_zh"; the same check picks the title and description further down.
            if (LocalizationHelper.isEnglish()){
            	img_url = object.getString("img");
            	linkToShare = object.getString("link");
            }			
            else{
            	img_url = object.getString("img_zh");
            	linkToShare = object.getString("link_zh");
            }
            shop_name = object.getString("shop");
            qrcode = object.getString("qrcode");

            
            locations = object.getJSONArray("locations").toString();
            tnc = object.getString(local.getKeyLocalized( "tnc"));
           
            
        } catch(Exception ex) {
            
        }
        
        // The @font-face rule loads Lato from the app's assets, which resolves because the page is
        // loaded with the asset folder as its base URL. The CSS asks for 18sp on tablets and 14sp
        // on phones, the same numbers passed to setDefaultFontSize below.
        String fontType = "<style type=\"text/css\">@font-face {font-family: Lato Regular;" + "src: url(\"file:///android_asset/fonts/Lato-Regular.ttf\")}body {font-family: Lato Regular;"
                        + "font-size: " + (isTablet ? "18sp" : "14sp") + ";}</style>";

        String textToDisplay = "<html><head>"
                + fontType
                + "</head><body style=\"margin: 0; padding: 0\">"
                + tnc
                + "</body></html>";
        webViewTnC = (WebView) rootView.findViewById(R.id.webViewTnC);
        webViewTnC.getSettings().setJavaScriptEnabled(true);
        int fontSize = isTablet ? 18 : 14;
        webViewTnC.getSettings().setDefaultFontSize(fontSize);
        // The charset is carried in the MIME type, so the encoding argument is null; "about:blank"
        // is recorded as the history URL.
        webViewTnC.loadDataWithBaseURL("file:///android_asset/", textToDisplay, "text/html; charset=UTF-8", null, "about:blank");

        // Top Header
        String card_title = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL,strType);
        // The type is first converted from upper underscore to upper camel case with Guava, so
        // "SHOP" or "shop" becomes "Shop" and "TERMINAL_MAP" becomes "TerminalMap", and that is
        // the key handed to getNameLocalized.
        TextView txtTitle = (TextView) rootView.findViewById(R.id.lblTopbar);
        txtTitle.setText(local.getNameLocalized(card_title));
        
        ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
        // Matching ignores case, and any type other than shop or dine gets the terminal map
        // header.
        if (strType.equalsIgnoreCase("shop")) {
            imgHeader.setImageResource(R.drawable.header_shop);
        } else if (strType.equalsIgnoreCase("dine")) {
            imgHeader.setImageResource(R.drawable.header_dine);
        } else {
            imgHeader.setImageResource(R.drawable.header_terminalmap);
        }
        
        TextView lblCaption = (TextView) rootView.findViewById(R.id.lblCaption);
        lblCaption.setText("");
        
        lblTitle = (TextView) rootView.findViewById(R.id.lblTitle);
        lblDes = (TextView) rootView.findViewById(R.id.lblDes);

        if(LocalizationHelper.isEnglish()){
        	lblTitle.setText(HomeFragment.sShopName);
          lblDes.setText(description);
        }else{
        	lblTitle.setText(name_zh);
        	lblDes.setText(description_zh);
        }
        
        // Read from the label after the language choice, so a share uses the name as it is shown.
        nameToShare = lblTitle.getText().toString();
        btnBookmark = (ImageView) rootView.findViewById(R.id.btnBookmark);
        btnBookmark.setVisibility(View.GONE);
        btnShare = (ImageView) rootView.findViewById(R.id.btnShare);

        // A new handler is made for every view and closed in onDestroyView. This first lookup keys
        // on sShopName, while the click handlers key on the title label, which holds name_zh
        // outside English.
        dataHandler = new BookmarkDataHandler(getActivity());
        dataHandler.getWritableDatabase();
        if (dataHandler.isInDataBase(HomeFragment.sShopName)) {
            btnBookmark.setBackgroundColor(Color.BLUE);
        } else {
            btnBookmark.setBackgroundColor(Color.WHITE);
        }

        btnBookmark.setOnClickListener(new OnBookMarkClicked());
        btnShare.setOnClickListener(new OnShareClicked());
        
        imgShop = (ImageView) rootView.findViewById(R.id.imgShop);
        
        // The placeholder shows while loading, when the URL is empty (as it is if the lookup
        // failed) and when loading fails. Loaded images are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.placeholder)
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnFail(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        imageLoader.displayImage(img_url,imgShop,options);
        txtStoreInfo = (TextView) rootView.findViewById(R.id.txtStoreInfo);
        txtStoreInfo.setOnClickListener(new OnClickStoreInfomation());
        
        LinearLayout linearlayout = (LinearLayout) rootView.findViewById(R.id.linLocation);

        // Builds one line per location. In English, {"terminal":"Terminal 1","description":"Level
        // 2","area":"transit"} gives "Terminal 1, Level 2 (" plus the Transit_Area string plus
        // ")". If locations is still empty, parsing throws at once and the summary keeps only its
        // label; a bad entry stops the loop but keeps the lines already added.
        try {
            JSONObject obj = null;
            JSONObject poObj = null;

            JSONArray locationArray = new JSONArray(locations);
            for (int i = 0; i < locationArray.length(); i++) {

                String row = locationArray.get(i).toString();
                obj = new JSONObject(row);
                poObj = locationArray.getJSONObject(i);
                String shopDesc = "";
                if(LocalizationHelper.isEnglish()){
                	shopDesc = poObj.getString("description");
                }else{
                	shopDesc = poObj.getString("description_zh");
                }
                
                locationToShare = locationToShare + getTerminal(poObj.getString("terminal")) + ", " + shopDesc
                        + " (" + getArea(poObj.getString("area")) + ")" + "\n";
            }
           
        } catch (JSONException e) {
        }
        
        return rootView;
    }

    /**
     * Maps "transit" and "public", ignoring case, to localized area strings; any other value is
     * returned unchanged.
     */
    private String getArea(String area) {
        String result = "";
        if (area.equalsIgnoreCase("transit")) {
            result = getString(R.string.Transit_Area);
        } else if (area.equalsIgnoreCase("public")) {
            result = getString(R.string.Public_Area);
        } else {
            result = area;
        }
        return result;
    }
    
    /**
     * In English the terminal is returned as given. Otherwise only "Terminal 1" to "Terminal 3",
     * ignoring case, are swapped for localized strings, and anything else passes through.
     */
    private String getTerminal(String terminal) {
        String result = "";
        if (LocalizationHelper.isEnglish()) {
            return terminal;
        } else if (terminal.equalsIgnoreCase("Terminal 1")) {
            result = getString(R.string.Terminal_1);
        } else if (terminal.equalsIgnoreCase("Terminal 2")) {
            result = getString(R.string.Terminal_2);
        } else if (terminal.equalsIgnoreCase("Terminal 3")) {
            result = getString(R.string.Terminal_3);
        } else {
            result = terminal;
        }
        return result;
    }
    
    /**
     * Toggles the bookmark keyed by the title label: an existing entry is removed, and a new one
     * is saved with the type "promo".
     */
    private class OnBookMarkClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (dataHandler.isInDataBase(lblTitle.getText().toString())) {
                dataHandler.removeShop(lblTitle.getText().toString());
            } else {
                dataHandler.addShop(lblTitle.getText().toString(), "promo");
            }
        }

    }
    
    private class OnShareClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Skips the tap while a share dialog is already showing, so repeated taps do not stack
            // dialogs.
            if (!socialShareHelper.isDialogshowing()) {
                // The drawing cache is built first so that getDrawingCache returns a bitmap of
                // whatever imgShop shows at that moment, which may still be the placeholder.
                imgShop.buildDrawingCache();
                // The message is the localized lead-in string, a space, then the link; the bare
                // link is also passed on separately.
                String linkString = getString(R.string.checkoutthisawesomedeal) +" "+ linkToShare;
                socialShareHelper.ShareTextOnlyPromo(linkString, linkToShare, imgShop.getDrawingCache(), nameToShare, "promo", locationToShare);
            }
        }

    }
    
    /**
     * Used as a plain callback object: OnClickStoreInfomation calls its methods itself and passes
     * the text of a locally stored JSON list.
     */
    class ListenerImplementation extends WSListener {

        private Context context;

        public ListenerImplementation(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Parses the list, keeps the distinct "shop" entries sorted by ShopHelper, and opens the
         * first one whose shop_id equals shop_name, ignoring case. That entry is saved as the
         * selected shop before mapContainer is replaced with TerminalMapShopDetailsFragment on the
         * back stack. With no match nothing happens; bad JSON or an entry without shop_id is
         * printed and ignored.
         */
        @Override
        public void onShopListReceived(String shopList) {
            try {
                Log.d("onClick", shopList.toString());
                ArrayList<HashMap<String, Object>> shopListData = new ArrayList<HashMap<String, Object>>();
                shopListData = ShopHelper.sortShoplist(ShopHelper.getDistinctShopList(new JSONArray(shopList), "shop"));
                Bundle bnEntity = new Bundle();
                bnEntity.putString("from", "smartsearch");
                for (int i = 0; i < shopListData.size(); i++) {
                    if (shopListData.get(i).get("shop_id").toString().equalsIgnoreCase(shop_name)) {
                        ShopHelper.saveSimpleSelShop(shopListData.get(i));
                        TerminalMapShopDetailsFragment fragment = new TerminalMapShopDetailsFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.mapContainer, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Follows the same flow as onShopListReceived, but takes the distinct entries with the
         * "dine" filter.
         */
        @Override
        public void onFoodReceived(String shopList) {
            try {
                ArrayList<HashMap<String, Object>> shopListData = new ArrayList<HashMap<String, Object>>();
                shopListData = ShopHelper.sortShoplist(ShopHelper.getDistinctShopList(new JSONArray(shopList), "dine"));
                Bundle bnEntity = new Bundle();
                bnEntity.putString("from", "smartsearch");
                for (int i = 0; i < shopListData.size(); i++) {
                    if (shopListData.get(i).get("shop_id").toString().equalsIgnoreCase(shop_name)) {
                        ShopHelper.saveSimpleSelShop(shopListData.get(i));
                        TerminalMapShopDetailsFragment fragment = new TerminalMapShopDetailsFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.mapContainer, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

       
    }
    
    /**
     * Only the "shop" and "dine" types act. Each logs its own Flurry event and then reads its own
     * list file; any other type does nothing.
     */
    private class OnClickStoreInfomation implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("onClick", "store information");
            impl = new ListenerImplementation(getActivity().getApplicationContext());
            if (strType.equalsIgnoreCase("shop")) {
                Log.d("onClick", "store information - shop");
                FlurryHelper.sendFlurryEvent("Shop Offer detail more info click", null);
                impl.onShopListReceived(FileReadWriteHelper.readAutoUpdateFile("shop-nd.json"));
            }
            if (strType.equalsIgnoreCase("dine") ) {
                Log.d("onClick", "store information - dine");
                FlurryHelper.sendFlurryEvent("Dine Offer detail more info click", null);
                impl.onFoodReceived(FileReadWriteHelper.readAutoUpdateFile("dine-nd.json"));
            }
        }
    }

	/**
	 * Shows the dialog only when the context is an activity that is not finishing, so no window is
	 * opened for an activity that is going away. Confirming toggles the bookmark for the title
	 * label, saving new entries with sShopType as their type; the other button only dismisses.
	 */
	public void showBookmarksAlert(Context context, String msg, String btnOkMsg, String title) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("" + title)
                        .setMessage(msg).setPositiveButton(btnOkMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (dataHandler.isInDataBase(lblTitle.getText().toString())) {
                                    dataHandler.removeShop(lblTitle.getText().toString());
                                } else {
                                    dataHandler.addShop(lblTitle.getText().toString(), HomeFragment.sShopType);
                                }

                                dataHandler.isInDataBase(lblTitle.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }

                        }).create();
                dialog.show();
            }
        }
    }

}
