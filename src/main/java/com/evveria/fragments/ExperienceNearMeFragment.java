/*
 * Builds the "Experiences Near Me" screen: it loads cached shop and dine catalogues, requests
 * nearby experiences for a belt or gate, and shows them as one flat list of shop, dine and
 * attraction rows. onCreateView feeds the cached JSON files straight into WSListenerImpl, which
 * fills shopItems and foodItems, and then starts the web request. The response comes back through
 * onExperiencesNearMeReceived into getExperienceList, which builds mItems and binds it to a grid
 * on tablets or a list on phones. A tap is resolved by DetailClickListener against those cached
 * catalogues, which opens a shop detail or web page fragment in the R.id.experiences container.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.adapter.ExperienceNearMeAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.ShopHelper;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceNearMeFragment extends RootFragment {
    private GridViewWithHeaderAndFooter gridNearMe;
    /**
     * Each built row stores one of these tags under "d_header": index 0 for shop rows, 1 for dine
     * rows, 2 for attraction rows.
     */
    String[] headers = {"shop","dine","attraction","highlight"};
    ExperienceNearMeAdapter adapter;
    /**
     * One flat list of rows for the adapter. On phones, a row holding only a "header" key comes
     * before each category's item rows. Tablets get item rows only.
     */
    ArrayList<HashMap<String, Object>> mItems;
    /**
     * Distinct, sorted dine catalogue from the cached file. The click handler searches it when a
     * selected "shop_id" is not found in shopItems.
     */
    ArrayList<HashMap<String, Object>> foodItems;
    ArrayList<HashMap<String, Object>> shopItems;
    WSListenerImpl impl;
    TextView txtTitle;
    ListView lstexpNearMe;
    private ImageView imgExpNearMeHeader;
    FileReadWriteHelper readWriteHelper;
    WSHelper wsHelperExp,wsHelperDine,wsHelperShop;
    /**
     * The value sent with the nearby request, taken from the fragment arguments. Both remain null
     * when no arguments were set.
     */
    String belt;
    String flow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.experience_near_me,container,false);
        // Only one of gridNearMe and lstexpNearMe is looked up. Every later use checks isTablet
        // again, so the other view stays null.
        if (isTablet) {
            gridNearMe = ((GridViewWithHeaderAndFooter)view.findViewById(R.id.expNearMeGrid));
        }else{
            lstexpNearMe = ((ListView) view.findViewById(R.id.expNearMeList));
            // The header view takes list position 0, so every adapter index is one lower than the
            // list position.
            lstexpNearMe.addHeaderView(Helpers.createHeaderImageView(getActivity(), R.drawable.header_generic, ViewGroup.LayoutParams.WRAP_CONTENT), null, false);
        }
        txtTitle = (TextView) view.findViewById(R.id.lblTopbar);
        txtTitle.setText(local.getNameLocalized("Experiences Near Me"));
        readWriteHelper = new FileReadWriteHelper(getActivity());
        if(null != this.getArguments()){
            belt = this.getArguments().getString("belt");
            flow = this.getArguments().getString("flow");
        }
        // Feeding the cached files in directly fills shopItems and foodItems before the request is
        // sent, so taps can be resolved without a separate catalogue download.
        impl=new WSListenerImpl(getActivity());
        impl.onFoodReceived(FileReadWriteHelper.getInstance().readAutoUpdateFile("dine-nd.json"));
        impl.onShopListReceived(FileReadWriteHelper.getInstance().readAutoUpdateFile("shop-nd.json"));
        wsHelperExp=new WSHelper("GETEXPERIENCENARME");
        // Only flow "1" queries by "belt". Any other value, including null when no arguments were
        // passed, queries by "gate". belt is sent as the value in both cases.
        if("1".equals(flow)) {
            wsHelperExp.getExperiencesNearMe(impl, "belt", belt, true);
        }else{
            wsHelperExp.getExperiencesNearMe(impl, "gate", belt, true);
        }
        return view;
    }

    /**
     * Makes two passes per category, in the order shop, dine, attraction. The first pass finds
     * whether any result has that category, adding the phone header row once and stopping at the
     * first hit. The second pass turns every matching result into a row map. Category matching
     * ignores case. A JSONException from any missing key ends parsing at that point, but the rows
     * built so far are still shown.
     */
    public void getExperienceList(JSONObject results){
        Log.e("jsonobj",results.toString());
        try {
            Boolean isFoundShop = false;
            Boolean isFoundDine = false;
            Boolean isFoundAttr = false;
            // A fresh list on every call, so a repeated response replaces the earlier rows instead
            // of adding to them.
            mItems = new ArrayList<HashMap<String, Object>>();
            JSONArray jaResults = results.getJSONArray("results");
            HashMap<String, Object> header = new HashMap<String, Object>();
            for (int j = 0; j < jaResults.length(); j++) {
                JSONObject jobj = jaResults.getJSONObject(j);
                String shCategory = jobj.getString("category");
                if(shCategory.equalsIgnoreCase("shop"))
                {
                    if(!isTablet){
                        header.put("header","Shop");
                        mItems.add(header);}
                    isFoundShop = true;
                    break;
                }
            }
                if (isFoundShop) {

                    for (int i = 0; i < jaResults.length(); i++) {
                        JSONObject jobj = jaResults.getJSONObject(i);
                        Log.e("phyo","Shop Object = "+jobj);
                        if (jobj.getString("category").equalsIgnoreCase("shop")) {
                            // getString throws when a key is absent, so every shop result must
                            // carry mapname, name, x, y, unit_no and a detail object with name_zh,
                            // icon, name and category.
                            String mapName = jobj.getString("mapname");
                            String name = jobj.getString("name"); //shop name or id
                            String x = jobj.getString("x");
                            String y=jobj.getString("y");
                            JSONObject jObjDetail = jobj.getJSONObject("detail");
                            String name_zh = jObjDetail.getString("name_zh");
                            String img = jObjDetail.getString("icon");
                            String shop_id = jObjDetail.getString("name");
                            String catagory=jObjDetail.getString("category");
                            // Takes the first double-quoted piece of the detail category, with
                            // parenthesised text allowed inside it. For example,
                            // ["Fashion","Beauty"] yields Fashion. If nothing matches, get(0)
                            // throws, the exception is caught here, and the raw category string is
                            // kept.
                            try {
                                List<String> matchList = new ArrayList<String >();
                                Pattern regex = Pattern.compile("\"(\\([^)]*\\)|[^\"])*\"");
                                Matcher regexMatcher = regex.matcher(catagory);
                                while (regexMatcher.find()) {
                                    matchList.add(regexMatcher.group().replace("\"", ""));
                                }
                                Log.d("phyo","Category Final --- "+matchList.get(0));
                                catagory = matchList.get(0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Shop rows use unprefixed keys. The click handler relies on "shop_id"
                            // to send shop rows, and dine rows too, to the detail screen.
                            HashMap<String, Object> hmap = new HashMap<String, Object>();
                            hmap.put("d_header", headers[0]);
                            hmap.put("category", catagory);
                            hmap.put("shop_name", name);
                            hmap.put("shop_name_zh", name_zh);
                            hmap.put("shop_id", shop_id);
                            hmap.put("shop_img", img);
                            hmap.put("x",x);
                            hmap.put("y",y);
                            hmap.put("mapName",mapName);
                            hmap.put("unit_no", jobj.getString("unit_no"));
                            mItems.add(hmap);
                        }
                    }
                }
                // Dine rows follow all shop rows. The same first-match scan decides whether the
                // "Dine" header row is added.
                HashMap<String, Object> dheader = new HashMap<String, Object>();
                for (int k = 0; k < jaResults.length(); k++) {
                    JSONObject jobj = jaResults.getJSONObject(k);
                    String category = jobj.getString("category");
                    if(category.equalsIgnoreCase("dine"))
                    {
                        if(!isTablet){
                            dheader.put("header","Dine");
                            mItems.add(dheader);}
                        isFoundDine = true;
                        break;
                    }
                }
                if (isFoundDine) {
                    for (int i = 0; i < jaResults.length(); i++) {
                        JSONObject jobj = jaResults.getJSONObject(i);
                        if (jobj.getString("category").equalsIgnoreCase("dine")) {
                            String name = jobj.getString("name"); // dine shop name or id
                            String mapName = jobj.getString("mapname");
                            String x = jobj.getString("x");
                            String y=jobj.getString("y");
                            JSONObject jObjDetail = jobj.getJSONObject("detail");
                            String img = jObjDetail.getString("icon");
                            String shop_id = jObjDetail.getString("name");
                            String catagory=jObjDetail.getString("category");
                            String shop_name_zh= jObjDetail.getString("name_zh");
                            try {
                                List<String> matchList = new ArrayList<String >();
                                Pattern regex = Pattern.compile("\"(\\([^)]*\\)|[^\"])*\"");
                                Matcher regexMatcher = regex.matcher(catagory);
                                while (regexMatcher.find()) {
                                    matchList.add(regexMatcher.group().replace("\"", ""));
                                }
                                Log.d("phyo","Category Final --- "+matchList.get(0));
                                catagory = matchList.get(0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Dine rows use "dine_"-prefixed display keys but the shared "shop_id"
                            // key, so the click handler treats them like shops.
                            HashMap<String, Object> lChildItemsHashMap = new HashMap<String, Object>();
                            lChildItemsHashMap.put("d_header", headers[1]);
                            lChildItemsHashMap.put("dine_category", catagory);
                            lChildItemsHashMap.put("dine_shop_name", name);
                            lChildItemsHashMap.put("dine_shop_name_zh",shop_name_zh);
                            lChildItemsHashMap.put("shop_id", shop_id);
                            lChildItemsHashMap.put("dine_shop_img", img);
                            lChildItemsHashMap.put("x",x);
                            lChildItemsHashMap.put("y",y);
                            lChildItemsHashMap.put("mapName",mapName);
                            lChildItemsHashMap.put("unit_no", jobj.getString("unit_no"));
                            mItems.add(lChildItemsHashMap);
                        }
                    }
                }

            // Attraction rows come last. They are built from the "detail" object, and their
            // "content_filename" key is what the click handler uses to open a web page.
            HashMap<String, Object> aheader = new HashMap<String, Object>();
                for (int m = 0; m < jaResults.length(); m++) {
                    JSONObject jobj = jaResults.getJSONObject(m);
                    String category = jobj.getString("category");
                    if(category.equalsIgnoreCase("attraction"))
                    {
                        if(!isTablet){
                            aheader.put("header","Attraction");
                            mItems.add(aheader);}
                        isFoundAttr = true;
                        break;
                    }
                }
                if(isFoundAttr) {
                    for (int i = 0; i < jaResults.length(); i++) {
                        JSONObject jobj = jaResults.getJSONObject(i);
                        if (jobj.getString("category").equalsIgnoreCase("attraction")) {
                            JSONObject jsonObject = jobj.getJSONObject("detail");
                            String img = jsonObject.getString("img");
                            String name = jsonObject.getString("name");
                            String attrCat = jsonObject.getString("category");
                            String nameZh = jsonObject.getString("name_zh");
                            jsonObject.getString("link");
                            jsonObject.getString("link_zh");
                            String mapname = jobj.getString("mapname");
                            String x = jobj.getString("x");
                            String y = jobj.getString("y");
                            String contentFileName = jsonObject.getString("content_filename");
                            // "id_for_app" is optional on the result. Without it the row stores an
                            // empty string, so the key is always present.
                            String idforapp = "";
                            if(jobj.has("id_for_app")){
                                idforapp = jobj.getString("id_for_app");
                            }
                            HashMap<String, Object> lChildItemsHashMap = new HashMap<String, Object>();
                            lChildItemsHashMap.put("d_header", headers[2]);
                            lChildItemsHashMap.put("a_category", attrCat);
                            lChildItemsHashMap.put("a_shop_name", name);
                            lChildItemsHashMap.put("a_shop_name_zh", nameZh);
                            // The attraction id is the detail name, so it matches "a_shop_name".
                            lChildItemsHashMap.put("a_id", name);
                            lChildItemsHashMap.put("a_shop_img", img);
                            lChildItemsHashMap.put("x", x);
                            lChildItemsHashMap.put("y", y);
                            lChildItemsHashMap.put("mapName", mapname);
                            lChildItemsHashMap.put("content_filename", contentFileName);
                            lChildItemsHashMap.put("id_for_app",idforapp);
                            mItems.add(lChildItemsHashMap);
                        }
                    }
                }


        } catch (JSONException e) {e.printStackTrace();}
        // Runs even after a parse failure, binding whatever rows were collected. The last argument
        // is passed through to the adapter unchanged.
        adapter=new ExperienceNearMeAdapter(getActivity(),mItems,this,true);
        if (isTablet) {
            gridNearMe.setAdapter(adapter);
            gridNearMe.setOnItemClickListener(new DetailClickListener());
        }else {
            lstexpNearMe.setAdapter(adapter);
            lstexpNearMe.setOnItemClickListener(new DetailClickListener());
            lstexpNearMe.setDivider(null);
        }
    }

    /**
     * Logs one cell-click event through FlurryHelper. type is "attraction", "shop" or "dine", and
     * name is the attraction name or the shop id.
     */
    private void sendFlurry(String type, String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", type);
        hashMap.put("name", name);
        FlurryHelper.sendFlurryEvent("Experience Near Me cell click", hashMap);
    }

    /**
     * Maps a tapped position to a row in mItems. An attraction row opens a web page. A shop or
     * dine row is looked up by id in the cached catalogues, saved as the selected shop, and opened
     * in the detail fragment. Every navigation replaces R.id.experiences and is added to the back
     * stack, so Back returns to this list.
     */
    private class DetailClickListener implements android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            // on phones the list has a header view at position 0
            if(isTablet)
                position=position;
            else
                position=position>0?position-1:position;
            // getItem returns the row map built in getExperienceList. Header rows hold only
            // "header", so they match neither branch below and a tap on one does nothing.
            HashMap<String, Object> map = (HashMap) adapter.getItem(position);
            // Checked first because only attraction rows carry "content_filename". The file name
            // is passed as both "url" and "link".
            if(map.containsKey("content_filename")) {
                sendFlurry("attraction", map.containsKey("a_shop_name") ? map.get("a_shop_name").toString() : "");
                TemplateWebViewFragment templogonWebviewfragmnet = new TemplateWebViewFragment();
                Bundle arguments = new Bundle();
                arguments.putString("name", map.get("a_shop_name").toString());
                arguments.putString("title", map.get("a_shop_name").toString());
                arguments.putString("url", map.get("content_filename").toString());
                arguments.putString("link",map.get("content_filename").toString());
                templogonWebviewfragmnet.setArguments(arguments);
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.experiences, templogonWebviewfragmnet);
                trans.addToBackStack(null);
                trans.commit();
            }
            else if(map.containsKey("shop_id")) {
                String selShopId = map.get("shop_id").toString();
                Log.e("shop_id", selShopId);
                Bundle bundle = new Bundle();
                bundle.putString("from", "detail");
                // True means no shop has matched yet. It is cleared on the first shop match, and
                // while it stays true the dine search below runs.
                boolean isFound = true;
                // Ids are compared ignoring case. The loop does not stop at a match, so every
                // matching catalogue entry commits its own transaction.
                for (int i = 0; i < shopItems.size(); i++) {
                    String shopid = shopItems.get(i).get("shop_id").toString();
                    if (shopid.equalsIgnoreCase(selShopId)) {
                        sendFlurry("shop", shopid);
                        // The detail fragment gets only "from" = "detail" in its arguments, so the
                        // selected catalogue entry is handed over through ShopHelper before the
                        // fragment is shown.
                        ShopHelper.saveSimpleSelShop(shopItems.get(i));
                        isFound = false;
                        TerminalMapShopDetailsFragment tmpShopDetails = new TerminalMapShopDetailsFragment();
                        tmpShopDetails.setArguments(bundle);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.experiences, tmpShopDetails);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
                if (isFound) {
                    for (int i = 0; i < foodItems.size(); i++) {
                        String shopid = foodItems.get(i).get("shop_id").toString();
                        if (shopid.equalsIgnoreCase(selShopId)) {
                            sendFlurry("dine", shopid);
                            ShopHelper.saveSimpleSelShop(foodItems.get(i));

                            TerminalMapShopDetailsFragment tmpShopDetails = new TerminalMapShopDetailsFragment();
                            tmpShopDetails.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.experiences, tmpShopDetails);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                }

            }
        }
    }

    private class OnBackClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Receives both the cached-file results and the web response. The catalogue callbacks replace
     * the fragment's lists, and the nearby-experience callback triggers the build of the whole
     * list.
     */
    private class WSListenerImpl extends WSListener{



        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onFoodReceived(String result) {
            super.onFoodReceived(result);
            try {
                JSONArray foodItemJSONArray=new JSONArray(result);
                // The cached text must be a JSON array. It is reduced to distinct "dine" entries
                // and then sorted. On bad or missing input the exception is caught and foodItems
                // keeps its earlier value, which is null the first time.
                foodItems= ShopHelper.getDistinctShopList(foodItemJSONArray,"dine");
                foodItems= ShopHelper.sortShoplist(foodItems);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onShopListReceived(String result) {
            super.onShopListReceived(result);
            try {
                JSONArray shopItemJSONArray=new JSONArray(result);
                shopItems=ShopHelper.getDistinctShopList(shopItemJSONArray,"shop");
                shopItems=ShopHelper.sortShoplist(shopItems);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onExperiencesNearMeReceived(String result) {
            super.onExperiencesNearMeReceived(result);
            JSONObject objExpenearMe;
            try {
                Log.d("NayChi","exp result >> "+ result);
                objExpenearMe = new JSONObject(result);
                getExperienceList(objExpenearMe);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            }

        @Override
        public void onNearbyExperienceListReceived(String result) {
            super.onNearbyExperienceListReceived(result);
        }
    }
}
