package com.evveria.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.galterio.cagapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen of the Home tab (held by HomeFragmentContainer) and the selection state that the
 * map, shop and dine screens share through it. HomeFragmentTablet is the same home for tablets; this
 * one adds the links from the home's tickers to the features.
 */
public class HomeFragment extends HomeFragmentTablet {

    /** Runs while the home's start animation hides the top and tab bars. */
    public static ValueAnimator mAnimator;
    public static ArrayList<HashMap<String, Object>> mMapItems = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> sShopPromoDetails = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> sDinePromoDetails = new ArrayList<>();

    private static void setBarVisible(int id, boolean visible) {
        if (ctx instanceof Activity) {
            View bar = ((Activity) ctx).findViewById(id);
            if (bar != null)
                bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void ShowTopBar() {
        setBarVisible(R.id.incTopbar, true);
    }

    public static void ShowOnlyTabBar() {
        setBarVisible(R.id.tab_layout, true);
    }

    public static void ShowTabBar() {
        ShowTopBar();
        ShowOnlyTabBar();
    }

    /** Asks the user to read the updated privacy policy (a new policy.html came with the autoupdate). */
    public static void showPrivacyUpdate(final Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        final LocalizationHelper local = new LocalizationHelper(activity);
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.EvveRia))
                .setMessage(local.getNameLocalized("We have updated our Privacy Policy."))
                .setNegativeButton(activity.getString(R.string.ok_button), null)
                .setPositiveButton(local.getNameLocalized("View"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Privacy Policy");
                        bundle.putString("url", LocalizationHelper.isEnglish() ? "policy.html" : "policy_zh.html");
                        TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                        fragment.setArguments(bundle);
                        if (activity instanceof android.support.v4.app.FragmentActivity)
                            ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.wholecontainer, fragment).addToBackStack(null).commit();
                    }
                }).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The search button of the home's top bar opens the smart search.
        view.findViewById(R.id.img_nav_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToSmartSearch();
            }
        });
        return view;
    }

    /** The smart search over the home; it hides the bottom tabs while it is up. */
    public void GoToSmartSearch() {
        open(SmartSearchFragment.newInstance((LinearLayout) getActivity().findViewById(R.id.tab_layout), this));
    }

    private void open(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.realtabcontent, fragment);
        // The account and rewards screens return to My Changi with popBackStack("MyChangiFragment", 0),
        // a flight's detail to My Trips with popBackStack("MyTripsFragment", 0).
        ft.addToBackStack(fragment instanceof MyChangiFragment ? "MyChangiFragment"
                : fragment instanceof MyFlightMainFragment ? "MyTripsFragment" : null);
        ft.commit();
    }

    public void GoToShopDine(String type, String from) {
        ShopDineFragment fragment = new ShopDineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        bundle.putString("From", from);
        fragment.setArguments(bundle);
        open(fragment);
    }

    public void GoToShop() {
        GoToShopDine("shop", "HomeFragment");
    }

    public void GoToDine() {
        GoToShopDine("dine", "HomeFragment");
    }

    public void GoToMyChangi() {
        open(new MyChangiFragment());
    }

    public void GoToMyTrips() {
        open(new MyFlightMainFragment());
    }

    public void GoToMyLibrary() {
        open(new MyLibraryFragment());
    }

    /** Opens the attraction page of the given name (the Petal Clouds page). */
    public void GoToPetalClouds(String link) {
        try {
            // The attraction file is a JSON array, as the attraction screens read it.
            JSONArray results = new JSONArray(FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION));
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                if (item.optString("name").equalsIgnoreCase(link)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", item.optString("name"));
                    bundle.putString("title", "Petalclouds");
                    bundle.putString("from", getString(R.string.Attraction));
                    bundle.putString("url", item.optString("content_filename"));
                    bundle.putString("Locations", String.valueOf(item.optJSONArray("locations")));
                    TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                    fragment.setArguments(bundle);
                    open(fragment);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The e-card when the user is signed in to rewards, else the rewards sign-in. */
    public void CheckForCR() {
        if (Prefs.getCRLogin() == 1 || Prefs.getCRLogin() == 2)
            open(CRViewCardFragment.newInstance(this));
        else
            open(ChangiRewardsFragment.newInstance(this));
    }

    /** Back from the smart search: the home's bars show again. */
    public void BackFromSmartSearch() {
        ShowTabBar();
        resetAllAnimation(false);
    }
}
