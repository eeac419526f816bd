/*
 * Shows one Jewel attraction from a map of strings. onCreateView sizes a toolbar that allows for
 * the status bar, fades a blur overlay as the app bar collapses, fills the text, image and
 * location rows through setData, and wires the favourite, share and show-more buttons. The map is
 * saved in onSaveInstanceState and read back in onCreateView before anything uses it. Favourites
 * are stored by attraction name in BookmarkDataHandler, and each change also updates the saved
 * favourite count and the button icon. Each location row opens a map fragment in R.id.frameLayout
 * and pushes it on the back stack.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.helpers.SocialShareHelper;
import com.belnevo.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Detail screen for one Jewel attraction, driven entirely by the string map in item. The keys read
 * here are name, img, description, operating_hours_1 to operating_hours_3, location,
 * practical_info, type and the share link (link, or link_zh outside English).
 */
public class JewelAttractionDetailsFragment extends RootFragment {

    /**
     * Source data for the whole screen. It is set by the one-argument constructor or restored from
     * the saved "item" entry. It must be non-null, and name, img, description, the three operating
     * hours and practical_info must be present, because setData calls toString on them outside any
     * try. type must also be present before the favourite or share buttons are used.
     */
    HashMap<String, String> item;
    /**
     * Parsed location rows, filled in setData. The show-more handler reads this list again to
     * rebuild every row.
     */
    ArrayList<HashMap<String, String>> locationList;
    /**
     * Share URL chosen by language in setData. OnShareClicked passes it to the share helper and
     * puts it in the message text.
     */
    String linkToShare;
    /**
     * Name-keyed favourites store, created in onCreateView. The initial icon check and
     * OnFavClicked both use it.
     */
    BookmarkDataHandler dataHandler;
    /**
     * OnShareClicked checks isDialogshowing on this helper before building a new share.
     */
    SocialShareHelper socialShareHelper;

    public JewelAttractionDetailsFragment() {
    }

    /**
     * Path for direct construction. When the system recreates the fragment it calls the empty
     * constructor instead, so item stays null until onCreateView restores it from the saved state.
     */
    @SuppressLint("ValidFragment")
    public JewelAttractionDetailsFragment(HashMap<String, String> item) {
        this.item = item;
    }

    // region Variables
    @BindView(R.id.headerImageView)
    ImageView headerImageView;

    @BindView(R.id.blurView)
    RealtimeBlurView blurView;

    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @BindView(R.id.btnFav)
    FloatingActionButton btnFav;

    @BindView(R.id.btnShare)
    FloatingActionButton btnShare;

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.txtDescription)
    TextView txtDescription;

    @BindView(R.id.layoutInformation)
    LinearLayout layoutInformation;

    @BindView(R.id.txtInformation)
    TextView txtInformation;

    @BindView(R.id.txtOpenHour1)
    TextView txtOpenHour1;

    @BindView(R.id.txtOpenHour2)
    TextView txtOpenHour2;

    @BindView(R.id.txtOpenHour3)
    TextView txtOpenHour3;

    // Where is the brand located
    @BindView(R.id.containerLocations)
    LinearLayout containerLocations;

    // You may also like
    @BindView(R.id.layoutRecommends)
    LinearLayout layoutRecommends;
    @BindView(R.id.containerPromotions)
    LinearLayout containerPromotions;

    @BindView(R.id.txtShowMore)
    TextView txtShowMore;

    @BindView(R.id.toolbarView)
    Toolbar toolbarView;

    @BindView(R.id.titleBar)
    View titleBar;

    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (item == null && savedInstanceState != null) {
            // Runs only when no map was passed in, such as after the system recreates the
            // fragment. It must come before setData and the bookmark lookup, which both
            // dereference item.
            item = (HashMap<String, String>) savedInstanceState.getSerializable("item");
        }

        View rootView = inflater.inflate(R.layout.fragment_jewel_attraction_details, container, false);

        // Binding fills the annotated view fields, which are null until this runs, so it must come
        // before any code below touches them.
        ButterKnife.bind(this, rootView);

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar height moves the title bar below the status bar;
        // for example, a 24 px status bar gives a 24 px margin.
        params.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(params);

        ViewGroup.LayoutParams layoutparams = toolbarView.getLayoutParams();
        // The toolbar grows by the same amount so its 50 dp area still sits under the status bar;
        // if 50 dp converts to 150 px and the status bar is 72 px, the height becomes 222 px.
        layoutparams.height = Helpers.convertDpToPixel(50) + statusBarHeight;
        toolbarView.setLayoutParams(layoutparams);

        setCustomToolbarWithWhiteText(rootView, local.getNameLocalized(""), ContextCompat.getColor(getContext(), R.color.transparent));

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float realYPosition = appBarLayout.getY();
                float totalScrollingRange = (float) appBar.getTotalScrollRange();
                float percentage = realYPosition / totalScrollingRange;
                // Negating the bar's position turns the upward scroll into a positive fraction of
                // the range; with a 400 px range and a Y of -200, the blur alpha is 0.5.
                percentage *= -1.f;
                blurView.setAlpha(percentage);
            }
        });

        //region Set Data
        setData();

        //endregion

        //region Bookmark System
        dataHandler = new BookmarkDataHandler(getActivity());
        // Called once before the first isInDataBase lookup.
        dataHandler.getWritableDatabase();
        socialShareHelper = new SocialShareHelper(getActivity());
        // The starting icon shows whether this name is already a favourite: pink if stored, grey
        // otherwise.
        if (dataHandler.isInDataBase(item.get("name").toString()))
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_pink));
        else
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_gray));
        btnFav.setOnClickListener(new OnFavClicked());
        //endregion

        btnShare.setOnClickListener(new OnShareClicked(item.get("name").toString()));

        // The handler replaces the preview rows with every location in locationList.
        txtShowMore.setOnClickListener(new onShowMoreClicked());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map under the same key that onCreateView reads, so a recreated instance can
        // rebuild the screen; the cast on restore expects the HashMap saved here.
        outState.putSerializable("item", item);
    }

    private void setData() {
        // Glide loads the header image asynchronously from the img URL.
        Glide.with(getContext()).load(item.get("img").toString()).into(headerImageView);

        txtTitle.setText(item.get("name").toString());
        txtDescription.setText(item.get("description").toString());
        txtOpenHour1.setText(item.get("operating_hours_1").toString());
        txtOpenHour2.setText(item.get("operating_hours_2").toString());
        txtOpenHour3.setText(item.get("operating_hours_3").toString());

        // English uses the link value; every other language uses link_zh.
        if (LocalizationHelper.isEnglish())
            linkToShare = item.get("link");
        else
            linkToShare = item.get("link_zh");

        // Location
        try {
            // The location value holds a JSON array as a string. A malformed string, or a missing
            // key (toString on null), throws and lands in the catch below.
            locationList = ShopHelper.getJewelAttractionLocationList(new JSONArray(item.get("location").toString()));
            // Three or fewer entries all fit in the preview, so the show-more link is hidden.
            if (locationList.size() < 4) {
                txtShowMore.setVisibility(View.GONE);
            }
            // count starts at 1 and the guard stops at 4, so at most three rows are added: counts
            // 1, 2 and 3 each add a row and step up, and later entries are skipped.
            int count = 1;

            for (HashMap<String, String> objLocation : locationList) {
                if (count < 4) {
                    count = count + 1;
                    containerLocations.addView(getLocationsView(objLocation));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // When parsing or building the rows fails, both the location section and its show-more
            // link are hidden.
            containerLocations.setVisibility(View.GONE);
            txtShowMore.setVisibility(View.GONE);
        }

        // Information
        if (item.get("practical_info").toString().equals("null") || item.get("practical_info").toString().equals("")) {
            layoutInformation.setVisibility(View.GONE);
        } else {
            layoutInformation.setVisibility(View.VISIBLE);
            txtInformation.setText(item.get("practical_info").toString());
        }

    }

    /**
     * Builds one location row per call. It is inflated without a parent, and the caller adds it to
     * containerLocations.
     */
    private View getLocationsView(HashMap<String, String> objLocation) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_jewel_attraction_location_list, null, false);

        TextView txtTerminal = (TextView) v.findViewById(R.id.txtTerminal);
        TextView txtLevel = (TextView) v.findViewById(R.id.txtLevel);
        TextView levelDivider = (TextView) v.findViewById(R.id.levelDivider);
        ImageButton btnMap = (ImageButton) v.findViewById(R.id.btnMap);

        // Every row shows the same terminal label.
        txtTerminal.setText("Jewel");
        // Uses the same literal "null" check as practical_info: when the level is absent, the
        // level text and its divider are both hidden.
        if (objLocation.get("location").equals("null")) {
            txtLevel.setVisibility(View.GONE);
            levelDivider.setVisibility(View.GONE);
        } else {
            txtLevel.setText(objLocation.get("location"));
        }
        // Each row gets its own listener holding its map entry, so the map button opens that row's
        // location.
        btnMap.setOnClickListener(new onMapIconClicked(objLocation));
        return v;
    }

    /**
     * Builds a card from the img, name and description values of the map it is given, not from the
     * fragment's item field; taps on the card go to onCellClicked.
     */
    private View getRecommendedView(HashMap<String, String> item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_shop_dine_promotion, null, false);

        SelectableRoundedImageView imageView = (SelectableRoundedImageView) v.findViewById(R.id.imageView);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) v.findViewById(R.id.txtDescription);

        Glide.with(getContext()).load(item.get("img").toString()).into(imageView);

        txtTitle.setText(item.get("name"));
        txtDescription.setText(item.get("description"));

        v.setOnClickListener(new onCellClicked());

        return v;
    }

    // region Bookmarks Alert
    public void showBookmarksAlert(Context context, String shopName)
    {

        // Returns without showing anything when the context is not an Activity or the Activity is
        // finishing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String dialogMessage = "";
        // The localized template uses %@ as its placeholder. It is rewritten to "%s" so
        // String.format can insert the name.
        dialogMessage = dialogMessage + local.getNameLocalized("You’ve successfully added %@ to ‘My Favourites’.");
        dialogMessage = dialogMessage.replace("%@", "%s");
        // The name is passed as a format argument, so any % inside it is printed as it is and not
        // parsed.
        String strMessage = String.format(dialogMessage, shopName);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_additem, null, false);
        TextView textAddItem = (TextView) dialogView.findViewById(R.id.textAddItem);
        textAddItem.setText(strMessage);
        Button btnViewMyFav = (Button) dialogView.findViewById(R.id.btnViewMyFav);
        Button btnDone = (Button) dialogView.findViewById(R.id.btnDone);

        btnViewMyFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Dismisses the dialog and then swaps MyFavouriteFragment, built with "Jewel",
                // into R.id.frameLayout; the back-stack entry lets Back return to this screen.
                Fragment fragment = new MyFavouriteFragment("Jewel");
                FragmentManager fragmentManager = JewelAttractionDetailsFragment.this.getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.frameLayout, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
                AdobeHelper.AddStateActionAA("Favourite", "favourite", "Jewel:Favourite", "Detail");
            }
        });

        // if button is clicked, close the custom dialog
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // This later call overrides the false set above, so a tap outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
    // endregion

    // region Events Handler
    private class onMapIconClicked implements View.OnClickListener {

        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> objLocation) {
            this.objLocation = objLocation;
        }

        @Override
        public void onClick(View v) {
            // Builds the map fragment from the row's id_for_app value and replaces
            // R.id.frameLayout with it, using the fragment's class name as the back-stack entry
            // name.
            Fragment fragment = LanleTorFragment.newPinInstance(objLocation.get("id_for_app"));
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frameLayout, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    private class onShowMoreClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The link is hidden so this runs once per view. removeAllViews clears the three
            // preview rows so they do not appear twice when the full list is added.
            txtShowMore.setVisibility(View.GONE);
            containerLocations.removeAllViews();
            for (HashMap<String, String> objLocation : locationList) {
                containerLocations.addView(getLocationsView(objLocation));
            }
        }
    }

    private class onCellClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getContext(), "onCellClicked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles the favourite by name. A stored name is removed; otherwise it is added with its type
     * and the confirmation dialog opens. Each branch sends an analytics event and saves the new
     * count.
     */
    private class OnFavClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (dataHandler.isInDataBase(item.get("name").toString())) {
                dataHandler.removeShop(item.get("name").toString());
                FlurryHelper.sendFlurryFavouriteRemoveEvent(item.get("type").toString(), item.get("name").toString());
                // Reads the count back from the store after the change and saves it as a string
                // under myFavouriteCount.
                Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();
                btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_gray));
            } else {
                dataHandler.addShop(item.get("name").toString(), item.get("type").toString());
                FlurryHelper.sendFlurryFavouriteAddEvent(item.get("type").toString(), item.get("name").toString());
                Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();
                showBookmarksAlert(getActivity(), item.get("name").toString());
            }

            // Sets the icon again from the store's state after the change; the add branch sets no
            // icon itself, so it turns pink only if the store now holds the name.
            if (dataHandler.isInDataBase(item.get("name").toString()))
                btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_pink));
            else
                btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_gray));
        }
    }

    /**
     * Builds the share text by type: "shop" and "dine", matched case-insensitively, each get their
     * own localized message and title containing the name and the link.
     */
    private class OnShareClicked implements View.OnClickListener {
        private String shopName;

        public OnShareClicked(String shopName) {
            this.shopName = shopName;
        }

        @Override
        public void onClick(View v) {

            // Returns early while the helper reports its dialog open, so repeated taps do not
            // start another share.
            if (socialShareHelper.isDialogshowing()) {
                return;
            }

            String messageToShare = "";
            String title = "";

            if (item.get("type").toString().equalsIgnoreCase("shop")) {
                String shareShopTxt = "";
                shareShopTxt = shareShopTxt + local.getNameLocalized("I'm shopping at %@ in Changi Airport.");
                shareShopTxt = shareShopTxt.replace("%@", "%s");
                String shareShopTitle = "";
                shareShopTitle = shareShopTitle + local.getNameLocalized("I'm shopping at %@ in @GalteRio");
                shareShopTitle = shareShopTitle.replace("%@", "%s");

                // The message is the formatted sentence, a blank line, the shop resource string, a
                // space, and then the link.
                messageToShare = String.format(shareShopTxt, shopName) + "\n\n" + getResources().getString(R.string.shop_text_to_share_e) + " " + linkToShare;
                title = String.format(shareShopTitle, shopName);

            } else if (item.get("type").toString().equalsIgnoreCase("dine")) {
                String shareDineTxt = "";
                shareDineTxt = shareDineTxt + local.getNameLocalized("I'm dining at %@ in Changi Airport.");
                shareDineTxt = shareDineTxt.replace("%@", "%s");
                String shareDineTtile = "";
                shareDineTtile = shareDineTtile + local.getNameLocalized("I'm dining at %@ in @GalteRio");
                shareDineTtile = shareDineTtile.replace("%@", "%s");

                // The dine message follows the same layout but adds a hashtag line after the link.
                messageToShare = String.format(shareDineTxt, shopName) + "\n\n" + getResources().getString(R.string.dine_text_to_share_e) + " " + linkToShare + "\n\n#ChangiYummy";
                title = String.format(shareDineTtile, shopName);

            }
            // Called for every type; for types other than shop and dine, the message and title are
            // still the empty strings they started as.
            socialShareHelper.ShareTextOnly(messageToShare, linkToShare, item.get("type").toString(), item.get("name").toString(), title);
        }
    }
    //endregion
}
