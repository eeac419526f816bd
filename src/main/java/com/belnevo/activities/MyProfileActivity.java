/*
 * Shows a profile menu: profile items from the launching intent are sorted by their order and
 * handed to a ProfileMenuFragment in the frame layout, under a bottom tab bar with menu, chat bot
 * and profile buttons. A choice made in the separately started menu screen returns through
 * onActivityResult, where its redirect key becomes a screen index and then a fragment pushed onto
 * the back stack, or a direct action. Back presses are offered first to a RootFragment, and the
 * activity finishes once at most one back-stack entry remains. The profile fragment's reference is
 * saved with the instance state so a recreated activity reuses it.
 */
package com.belnevo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.fragments.AirportGuideFragment;
import com.belnevo.fragments.CarparkFragment;
import com.belnevo.fragments.ChatBotFragment;
import com.belnevo.fragments.ContactUsFragment;
import com.belnevo.fragments.ExploreFragment;
import com.belnevo.fragments.FlightFragment;
import com.belnevo.fragments.HomeFragment;
import com.belnevo.fragments.ISCMainFragment;
import com.belnevo.fragments.JewelFragment;
import com.belnevo.fragments.ProfileMenuFragment;
import com.belnevo.fragments.PromotionEventFragment;
import com.belnevo.fragments.RootFragment;
import com.belnevo.fragments.SettingsFragment;
import com.belnevo.fragments.ShopDineFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.views.CircleImageView;
import com.belnevo.wslistenerhelper.CRHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import timber.log.Timber;

public class MyProfileActivity extends RootActivity implements OnFragmentInteractionListener {

    public static Dialog myProfileDialog;
    public static int SIGNUP_REQUEST_CODE = 100;
    @BindView(R.id.btnMyProfile)
    LinearLayout btnMyProfile;
    @BindView(R.id.imgDefProfile)
    ImageView imgDefProfile;
    @BindView(R.id.imgProfile)
    CircleImageView imgProfile;
    @BindView(R.id.imgNotiDot)
    ImageView imgNotiDot;
    @BindView(R.id.btnChatBot)
    LinearLayout btnChatBot;
    @BindView(R.id.btnMenu)
    ImageButton btnMenu;
    /**
     * Shared loader from ImageLoader.getInstance(), used by setProfileMenuImage to fetch the
     * profile photo.
     */
    private ImageLoader imageLoader;
    private ArrayList<HashMap<String, String>> profileItemList;
    /**
     * The profile fragment, the first back-stack entry; kept across recreation so initView does
     * not add a second one.
     */
    ProfileMenuFragment fragment;
    /**
     * The launching intent's extras; when null, initView creates no fragment and sets no button
     * listeners.
     */
    Bundle bundle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile_menu);
        ButterKnife.bind(this);

        Helpers.setStatusBarTransparent(this);
        imageLoader = ImageLoader.getInstance();

        // Any exception while restoring or setting up is only printed, leaving the activity open
        // with whatever was set up so far.
        try{
            if(savedInstanceState!=null){
                // The fragment manager re-creates the fragment on its own; this only recovers the
                // reference saved under the same key in onSaveInstanceState, so initView's null
                // check skips making a new one.
                fragment = (ProfileMenuFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ProfileFragment");
            }
            initView();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            if(fragment!=null){
                // Stores the reference under "ProfileFragment" for onCreate to fetch back; the
                // fragment must still be in this manager, and an exception from that is only
                // printed.
                getSupportFragmentManager().putFragment(outState, "ProfileFragment", fragment);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(fragment!=null){
            // Called directly here, on top of the onResume the fragment manager already sends it.
            fragment.onResume();
        }
    }
    public void initView() {
        bundle = getIntent().getExtras();
        if(bundle!=null){
            // A missing extra becomes an empty list, so the sort and the fragment still get a
            // non-null list.
            profileItemList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("profileItemList");
            if(profileItemList==null){
                profileItemList = new ArrayList<HashMap<String, String>>();
            }
            // Compares "order" as numbers, so "9" sorts before "10". An entry without a numeric
            // "order" sorts first.
            Collections.sort(profileItemList, Helpers.OrderComparator);

            // Only a fresh start adds the fragment; after a restore it is already on the back
            // stack and adding it again would duplicate it.
            if(fragment==null){
                fragment = ProfileMenuFragment.newInstance("ProfileFragment", profileItemList, bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, fragment)
                        .addToBackStack("ProfileFragment")
                        .commit();
            }

            btnMyProfile.setOnClickListener(v->{
                // Pops all but the first entry, returning to the profile fragment: with 4 entries
                // the loop runs for c = 1, 2, 3 and pops three; with 0 or 1 nothing is popped.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                for(int c = 1; c < count; c++){
                    getSupportFragmentManager().popBackStack();
                }
            });

            btnMenu.setOnClickListener(view -> {
                Intent intent = new Intent(MyProfileActivity.this, MenuActivity.class);
                // The menu screen gets HomeActivity's shared menu lists, and its choice comes back
                // to onActivityResult under MENU_REQUEST_CODE.
                intent.putExtra("menuItemList", HomeActivity.menuItemList);
                intent.putExtra("menuItemList2", HomeActivity.menuItemList2);
                startActivityForResult(intent, HomeActivity.MENU_REQUEST_CODE);
            });

            btnChatBot.setOnClickListener(view -> {
                ChatBotFragment chatBotFragment = ChatBotFragment.getInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The chat bot replaces what is in the frame as its own back-stack entry, so back
                // returns to the previous screen; each tap also logs an analytics event.
                transaction.replace(R.id.frameLayout, chatBotFragment);
                transaction.addToBackStack("ChatBotFragment");
                transaction.commit();
                FlurryHelper.sendFlurryEvent("Chatbot_Clicked", null);
            });
        }
        // Runs even without extras, so the tab bar is still shown and the chat bot state applied.
        checkChatbotStatus();
    }

    @Override
    public void onBackPressed() {
        // Pops only when checkFragment neither finished the activity nor had a fragment consume
        // the press.
        if(!checkFragment()){
            getSupportFragmentManager().popBackStack();
        }
    }

    public boolean checkFragment(){
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Timber.tag("ProfileDebug").d("Profile activity backstack count " + count);
        // When only the profile fragment or nothing is left, the activity finishes instead of popping.
        if(count<=1){
            finish();
            return true;
        }else{
            // Only the first RootFragment in the manager's list is asked, and its result decides
            // whether the activity still pops; with none found, false makes onBackPressed pop.
            for (Fragment frag: getSupportFragmentManager().getFragments()) {
                if(frag!=null && frag instanceof RootFragment) {
                    return ((RootFragment) frag).onBackPressed();
                }
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int fragmentType = -1;
        Timber.tag("ProfileDebug").d("profile activity " + requestCode + " " + fragment);
        if (requestCode == HomeActivity.MENU_REQUEST_CODE && resultCode == RESULT_OK) {
            Fragment newFragment = null;
            String redirectTo = data.getExtras().get("redirectTo").toString();
            Timber.tag("ProfileDebug").d("redirect to " + redirectTo);
            // Map the selected menu target to a screen index; unknown targets stay -1
            switch (redirectTo){
                case "home":
                    fragmentType = 0;
                    break;
                case "jewel_changi":
                    fragmentType = 2;
                    break;
                case "crt":
                    fragmentType = 6;
                    break;
                case "get_free_wifi":
                    fragmentType = 4;
                    break;
                case "maps":
                    fragmentType = 5;
                    break;
                case "dine":
                    fragmentType = 7;
                    break;
                case "shop":
                    fragmentType = 8;
                    break;
                case "isc":
                    fragmentType = 9;
                    break;
                case "promo_event":
                    fragmentType = 10;
                    break;
                case "cr":
                    fragmentType = 3;
                    break;
                case "flights":
                    fragmentType = 1;
                    break;
                case "airport_guide":
                    fragmentType = 11;
                    break;
                case "explore":
                    fragmentType = 12;
                    break;
                case "travelguide":
                    fragmentType = 13;
                    break;
                case "contact":
                    fragmentType = 14;
                    break;
                case "setting":
                    fragmentType = 15;
                    break;
                case "carpark":
                    fragmentType = 16;
                    break;
            }
            // Example: "shop" gives 8, which builds a ShopDineFragment in shop mode; an unknown
            // key stays -1, falls to default and opens HomeFragment.
            switch (fragmentType) {
                case 0:
                    newFragment = new HomeFragment();
                    break;
                case 2:
                    newFragment = new JewelFragment();
                    break;
                case 6:
                    // This target also needs a "url" extra in the menu result, which the web view
                    // fragment loads.
                    String url = data.getExtras().get("url").toString();
                    newFragment = new WebViewWithCookiesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Changi Rewards Travel");
                    bundle.putString("From", "CRT");
                    bundle.putString("url", url);
                    newFragment.setArguments(bundle);
                    break;
                case 4:
                    newFragment = new TemplateWebViewFragment();
                    // This assigns the local bundle declared in the case above, which shares the
                    // switch's scope, not the activity's bundle field.
                    bundle = new Bundle();
                    bundle.putString("name", "Get Free WiFi");
                    bundle.putString("title", "Get Free WiFi");
                    bundle.putString("from", getString(R.string.facilities_services));
                    bundle.putString("name_zh", local.getNameLocalized("Get Free WiFi"));
                    bundle.putString("url", "internet_connection.html");
                    newFragment.setArguments(bundle);
                    break;
                case 9:
                    newFragment = ISCMainFragment.newInstance("HomeFragment", 2);
                    break;
                case 10:
                    newFragment = new PromotionEventFragment();
                    break;
                case 8:
                    newFragment = new ShopDineFragment("shop", "My Profile");
                    break;
                case 7:
                    newFragment = new ShopDineFragment("dine", "My Profile");
                    break;
                case 5:
                    newFragment = LanleTorFragment.newTerminalInstance("T2");
                    break;
                case 3:
                    // This target starts its own flow through CRHelper and leaves newFragment
                    // null, which is why the transaction below skips "cr".
                    CRHelper crHelper = new CRHelper(MyProfileActivity.this, "ProfileFragment");
                    crHelper.onClickCR();
                    break;
                case 1:
                    newFragment = new FlightFragment("My Profile");
                    break;
                case 11:
                    newFragment = new AirportGuideFragment();
                    break;
                case 12:
                    newFragment = new ExploreFragment();
                    break;
                case 13:
                    // Opens an internal browser rather than a fragment, so newFragment stays null
                    // and the transaction skips this key too.
                    Helpers.openInternalBrowser(MyProfileActivity.this, "http://travel-guide.example/go-global.html?utm_source=app");
                    break;
                case 14:
                    newFragment = new ContactUsFragment();
                    break;
                case 15:
                    newFragment = new SettingsFragment();
                    break;
                case 16:
                    newFragment = new CarparkFragment("Home:My Profile:Car Park");
                    break;
                default:
                    newFragment = new HomeFragment();
                    break;
            }
            // Every other key, unknown ones included, has a non-null fragment here; its class name
            // names the back-stack entry, so two screens of one class get equal names.
            if(!redirectTo.equals("cr") && !redirectTo.equals("travelguide")){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, newFragment);
                transaction.addToBackStack(newFragment.getClass().getName());
                transaction.commit();
            }
        }
    }

    /**
     * The tab bar is looked up by id on each call; showMainMenu undoes this.
     */
    public void hideMainMenu(){
        RelativeLayout tabMenu = findViewById(R.id.tab_menu);
        tabMenu.setVisibility(View.GONE);
    }

    public void showMainMenu(){
        RelativeLayout tabMenu = findViewById(R.id.tab_menu);
        tabMenu.setVisibility(View.VISIBLE);
    }

    public void checkChatbotStatus(){
        RelativeLayout tabMenu = findViewById(R.id.tab_menu);
        LinearLayout btnChatbot = (LinearLayout) tabMenu.findViewById(R.id.btnChatBot);
        TextView txtChatbot = (TextView) tabMenu.findViewById(R.id.txtChatbotBtn);
        ImageView imageViewChatbot = (ImageView) tabMenu.findViewById(R.id.imageViewChatbotBtn);
        // Hide wins over grey-out: with both flags "1" the button is just removed, while grey-out
        // leaves it visible but disabled, with text and icon tinted gray.
        if(RootActivity.chatbotStatusHide.equals("1")){
            btnChatbot.setVisibility(View.GONE);
        }else if(RootActivity.chatbotStatusGreyOut.equals("1")){
            btnChatbot.setEnabled(false);
            txtChatbot.setTextColor(getResources().getColor(R.color.gray_BB));
            imageViewChatbot.setColorFilter(getResources().getColor(R.color.gray_BB));
        }
        // Shown at the end whatever the flags, which also undoes an earlier hideMainMenu.
        tabMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void setProfileMenuImage(String imageUrl, boolean isLogin) {
        if (isLogin) {
            // Signed in with an empty URL shows the default image, a non-empty one shows the
            // circular view and loads the photo; signed out shows the default image whatever the
            // URL.
            if (imageUrl.equals("")) {
                imgDefProfile.setVisibility(View.VISIBLE);
                imgProfile.setVisibility(View.GONE);

            } else {
                imgDefProfile.setVisibility(View.GONE);
                imgProfile.setVisibility(View.VISIBLE);

                imageLoader.displayImage(
                        imageUrl,
                        imgProfile
                );
            }
        } else {
            imgProfile.setVisibility(View.GONE);
            imgDefProfile.setVisibility(View.VISIBLE);
        }
    }


    public void setAletsNoti(int size) {
        // A count of 1 or more shows the dot; 0 or a negative count hides it.
        if (size >= 1) {
            imgNotiDot.setVisibility(View.VISIBLE);
        } else {
            imgNotiDot.setVisibility(View.GONE);
        }
    }
}
