/*
 * Shows one promotion or event taken from a string map: cover image, shop icon, title,
 * description, optional terms in a WebView, an optional voucher button and two fixed
 * recommendation cells. The map and the origin label come in through a constructor and survive
 * re-creation through the saved instance state. The shop-details link either pops the back stack,
 * when the origin is "shopdetails", or pushes a ShopDineDetailsFragment built from the JSON held
 * in the map's shopdetails entry. Scrolling the app bar fades a blur view in as it collapses.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.model.Promos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionEventDetailsFragment extends RootFragment {
    /**
     * Filled in setData and read again by the shop-details link; it stays an empty object if
     * parsing fails.
     */
    JSONObject shopdetails = new JSONObject();
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_description)
    TextView tv_description;
    @BindView(R.id.shopIcon)
    FloatingActionButton shopIcon;
    @BindView(R.id.cover_photo)
    ImageView cover_photo;
    @BindView(R.id.layout_tc)
    LinearLayout layout_tc;
    @BindView(R.id.containerRecommends)
    LinearLayout containerRecommends;

    @BindView(R.id.wv_termsandcontion)
    WebView wv_termsandcontion;

    @BindView(R.id.btn_voucher)
    Button btn_voucher;
    @BindView(R.id.tv_goToShopDetails)
    TextView tv_goToShopDetails;

    @BindView(R.id.blurView)
    RealtimeBlurView blurView;

    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @BindView(R.id.toolbarView)
    Toolbar toolbarView;
    @BindView(R.id.titleBar)
    View titleBar;


    /**
     * Set in setData and passed to ShopHelper.getShopFromJSON together with shopdetails.
     */
    String type;

    /**
     * setData reads the keys shopdetails, type, img, name, description, tnc and coupon, each with
     * toString, so any missing key throws NullPointerException there.
     */
    HashMap<String, String> item;

    /**
     * When this is "shopdetails", the link pops the back stack instead of opening a new shop page.
     */
    String from;

    /**
     * Used when the framework re-creates the fragment; item and from come back from the saved
     * state in onCreate.
     */
    public PromotionEventDetailsFragment() {

    }

    /**
     * from defaults to an empty string so that the equals call in the link handler has a non-null
     * receiver.
     */
    @SuppressLint("ValidFragment")
    public PromotionEventDetailsFragment(HashMap<String, String> item) {
        this.item = item;
        from = "";
    }

    @SuppressLint("ValidFragment")
    public PromotionEventDetailsFragment(HashMap<String, String> item, String from) {
        this.item = item;
        this.from = from;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only when no map came from a constructor, which is the case after
        // re-creation through the no-argument constructor.
        if (item == null && savedInstanceState != null) {
            item = (HashMap<String, String>) savedInstanceState.getSerializable("item");
            from = savedInstanceState.getString("from");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // HashMap is Serializable, so the whole map fits into the Bundle.
        outState.putSerializable("item", item);
        outState.putString("from", from);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promotion_event_details, container, false);
        ButterKnife.bind(this, v);

        int SBHeight = Helpers.getStatusBarHeight(getActivity());

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(0, SBHeight, 0, 0);
        titleBar.setLayoutParams(frameParams);

        ViewGroup.LayoutParams params = toolbarView.getLayoutParams();
        // The toolbar height is 50 dp converted to pixels plus the status bar height; for example,
        // 150 px plus 72 px gives 222 px.
        params.height = Helpers.convertDpToPixel(50f) + SBHeight;
        toolbarView.setLayoutParams(params);

        setCustomToolbarWithWhiteText(v, local.getNameLocalized(""), ContextCompat.getColor(getContext(), R.color.transparent));


        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The app bar's y offset is negative while collapsing, so its negation fades the blur in
                float percent = appBarLayout.getY() / appBar.getTotalScrollRange();

                // With a total scroll range of 300 and a y of -150, percent is -0.5 and alpha is
                // 0.5; fully collapsed at -300, alpha is 1.
                blurView.setAlpha(-1 * percent);
            }
        });



        // setData fills the views and also sets shopdetails and type, which the link listener
        // reads later on click.
        setData();

        tv_goToShopDetails.setOnClickListener(new onGoToShopDetailsClicked());

        // The recommendation cells come from this fixed two-entry list, not from item.
        ArrayList<Promos> promosList = new ArrayList<>();
        promosList.add(new Promos(
                "",
                "Kate Space",
                "Receive an exclusive passport holder anyway"));

        promosList.add(new Promos(
                "",
                "Sunglasses Hut",
                "15% on the hottest and trendiest shades"));



        for (Promos item : promosList) {
            View v1 = getRecommendView(item);
            containerRecommends.addView(v1);
        }

        return v;
    }

    private View getRecommendView(Promos item) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the cell's root layout params from XML are dropped and
        // addView applies the container's defaults.
        View view = layoutInflater.inflate(R.layout.layout_event_template, null, false);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description);

        tv_title.setText(item.getTitle());
        tv_description.setText(item.getDescription());
        view.setOnClickListener(new onCellClicked());
        return view;
    }

    private class onCellClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    private void setData() {
        try {

            // The shopdetails value is itself a JSON string. A JSONException here skips the rest
            // of setData and leaves the views unfilled.
            shopdetails = new JSONObject(item.get("shopdetails").toString());
            type = item.get("type").toString();

            // Glide loads both images asynchronously into their views.
            Glide.with(getContext()).load(item.get("img").toString()).into(cover_photo);
            Glide.with(getContext()).load(shopdetails.getString("icon")).into(shopIcon);
            tv_title.setText(item.get("name").toString());
            tv_description.setText(item.get("description").toString());


            // The literal string "null" marks absent terms, in which case the whole terms section
            // is hidden.
            if (item.get("tnc").toString().equals("null")) {
                layout_tc.setVisibility(View.GONE);
            } else {
                // The terms are wrapped in a div after a style block that declares a font from the
                // app's assets and sets 12px justified text. The base URL is empty and no history
                // URL is given.
                wv_termsandcontion.loadDataWithBaseURL("", "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Lato.ttf\")}body,* {font-family: Lato; font-size: 12px;text-align: justify;}</style><div>"+item.get("tnc").toString()+"</div>", "text/html", "utf-8", null);
                wv_termsandcontion.getSettings();
                // A transparent WebView background lets the terms section's own background show
                // through.
                wv_termsandcontion.setBackgroundColor(Color.TRANSPARENT);
            }
            // The voucher button follows the same "null" rule; otherwise its click opens the
            // coupon value in the internal browser.
            if (item.get("coupon").toString().equals("null")) {
                btn_voucher.setVisibility(View.GONE);
            } else {
                btn_voucher.setVisibility(View.VISIBLE);
                btn_voucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helpers.openInternalBrowser(getActivity(), item.get("coupon").toString());
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private class onGoToShopDetailsClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Popping the back stack returns to the previous entry instead of stacking another
            // shop page on top.
            if (from.equals("shopdetails")) {
                getFragmentManager().popBackStack();
            } else {

                // The shop is built from the parsed shopdetails and type that setData stored.
                ShopDineDetailsFragment fragment = new ShopDineDetailsFragment(ShopHelper.getShopFromJSON(shopdetails, type), "promodetails", "PromotionDetails");
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                // Adding to the back stack lets Back return to this promotion from the shop page.
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.commit();
            }
        }
    }
}
