/*
 * Drives the rewards summary screen. It fills its views from the cached detail JSON in Prefs
 * (getCrOfflineData): tier, points per programme year, the progress ring and a ticker message. It
 * also turns taps into web-service requests, each with a new WSListenerImpl whose callbacks store
 * replies in Prefs and replace the R.id.detailCR container with the next screen on the back stack.
 * The fields isForQR and isForMyAccountPage are written just before their requests and read in the
 * callbacks, so they decide which screen a reply opens. RefreshUI needs the views bound in
 * onCreateView first, and setTierValues inside it sets amount_spent before the ring and
 * amount-to-next-tier text are computed from it.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RootFragment, whose local field is used here for every localized label and for the
 * locale checks.
 */
public class CRMainFragment extends RootFragment implements View.OnClickListener {

    private WSListenerImpl impl;
    private ImageView imgCRCarPark, imgArrowSW;
    private TextView title, txtTierStatus, txtTierStatusValidDate, txtStatusStatement, txtPoint, txtTier, txtTierStartDate, txtTierEndDate, txtCongratulation, txtQualificationAmt, txtSWTokenValue,
            txtSWPlayNow, tvPrevPoints, tvCurrentPoints, tvPrevExpireDate, tvCurrentExpireDate, txtCRTickerMsg;
    private LinearLayout layoutMyAccount, currentLayout, previousLayout;
    private LinearLayout layoutRewardsCard, layoutRedeemCatalogue;
    private LinearLayout layoutSureWinToken;
    /**
     * Dollar gap to the next threshold, computed at the end of RefreshUI from amount_spent and
     * shown in txtTier with two decimals.
     */
    private float amountToNextTier = 0;
    /**
     * Set from tier.current_nett in setTierValues; stays 0 until a cached detail with that value
     * is parsed, and keeps its last value if a later parse fails before that step.
     */
    private float amount_spent = 0;
    /**
     * Filled lazily from the Firebase registration token in getERewardsCardPermission and sent
     * later by getCRECard.
     */
    private String device_id = "";
    /**
     * Read from the cached detail in RefreshUI and sent with the e-card request in getCRECard.
     */
    private String barcode = "";
    /**
     * Raw JSON text of the previous and current programme-year objects; an empty string or "{}"
     * hides that year's row in setPointsProgrammeYearLayout.
     */
    private String strPreviousProgramme = "";
    private String strCurrentProgramme = "";
    private String tier = "0";
    /**
     * Link opened when the ticker is tapped; set from the first ticker result in onGetCRTickerMsg.
     */
    private String crTickerLink = "";

    private TextView txtCardNumber, nameofCR;
    /**
     * Set by RefreshCRNewDetail before its request and read when the detail reply arrives: true
     * opens the card view, false goes on to the voucher-type request. A second request sent before
     * the first reply changes the flag for both.
     */
    private boolean isForQR = false;
    /**
     * Set by GetCRRedeemVoucherType and read in onCRRedeemVoucherType to choose the account page
     * (true) or the redeem catalogue (false).
     */
    private boolean isForMyAccountPage = false;
    /**
     * Handed on to the newInstance of each child screen opened from here; it is set only through
     * this class's newInstance.
     */
    private MyChangiFragment myChangiFragment;
    private CircleProgressView progress;
    private TextView btnSeeOffer;
    /**
     * Built once in onCreateView with toolbar colors and slide animations, then reused for the
     * bonus-token link in onClick.
     */
    CustomTabsIntent customTabsIntent;
    private WSHelper helperNew;

    /**
     * Stores the parent fragment in a field rather than in the arguments bundle, so it is set only
     * on instances made through this factory.
     */
    public static CRMainFragment newInstance(MyChangiFragment myFragment) {
        CRMainFragment fragment = new CRMainFragment();
        fragment.myChangiFragment = myFragment;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the layout root's own layout attributes are not applied at
        // inflation.
        final View view = inflater.inflate(R.layout.fragment_cr_main, null, false);

        // Only shows an alert when offline; the screen still builds from cached data below.
        Helpers.checkConnectionAndShowAlert(getActivity());

        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(getString(R.string.ChangiRewards));


        impl = new WSListenerImpl(getActivity());
        nameofCR = (TextView) view.findViewById(R.id.nameofCR);
        nameofCR.setOnClickListener(this);

        txtCRTickerMsg = (TextView) view.findViewById(R.id.txtCRTickerMsg);
        txtCRTickerMsg.setOnClickListener(this);

        // Hidden until a ticker reply brings a non-empty message.
        txtCRTickerMsg.setVisibility(View.GONE);

        txtTierStatus = (TextView) view.findViewById(R.id.txtTierStatus);
        txtTierStatusValidDate = (TextView) view.findViewById(R.id.txtTierStatusValidDate);
        txtStatusStatement = (TextView) view.findViewById(R.id.txtStatusStatement);
        txtCongratulation = (TextView) view.findViewById(R.id.txtCongratulation);
        txtQualificationAmt = (TextView) view.findViewById(R.id.txtQualificationAmt);
        txtTierStartDate = (TextView) view.findViewById(R.id.txtTierStartDate);
        txtTierEndDate = (TextView) view.findViewById(R.id.txtTierEndDate);

        txtSWTokenValue = (TextView) view.findViewById(R.id.txtSWTokenValue);
        txtSWPlayNow = (TextView) view.findViewById(R.id.txtSWPlayNow);
        txtSWPlayNow.setText(local.getNameLocalized("Play Now!"));
        imgArrowSW = (ImageView) view.findViewById(R.id.imgArrowSW);
        imgArrowSW.setColorFilter(getResources().getColor(R.color.cr_purple));

        txtPoint = (TextView) view.findViewById(R.id.txtPoint);
        txtTier = (TextView) view.findViewById(R.id.txtTier);

        tvPrevPoints = (TextView) view.findViewById(R.id.tvPrevPoints);
        tvPrevExpireDate = (TextView) view.findViewById(R.id.tvPrevExpireDate);

        tvCurrentPoints = (TextView) view.findViewById(R.id.tvCurrentPoints);
        tvCurrentExpireDate = (TextView) view.findViewById(R.id.tvCurrentExpireDate);

        previousLayout = (LinearLayout) view.findViewById(R.id.previousLayout);
        currentLayout = (LinearLayout) view.findViewById(R.id.currentLayout);

        layoutSureWinToken = (LinearLayout) view.findViewById(R.id.layoutSureWinToken);
        layoutSureWinToken.setOnClickListener(this);

        txtCardNumber = (TextView) view.findViewById(R.id.txtCardNumber);

        layoutRedeemCatalogue = (LinearLayout) view.findViewById(R.id.layoutRedeemCatalogue);
        layoutRedeemCatalogue.setOnClickListener(this);

        layoutRewardsCard = (LinearLayout) view.findViewById(R.id.layoutRewardsCard);
        layoutRewardsCard.setOnClickListener(this);

        layoutMyAccount = (LinearLayout) view.findViewById(R.id.layoutMyAccount);
        layoutMyAccount.setOnClickListener(this);

        // The grey background ring is fixed at 7100, the same value getFinalPoint returns for a
        // spend of 8000 or more, so a capped spend draws the coloured ring to the grey ring's
        // value.
        CircleProgressView progressGrey = (CircleProgressView) view.findViewById(R.id.PointProgressGrey);
        progressGrey.setValue(7100);

        progress = (CircleProgressView) view.findViewById(R.id.PointProgress);

        btnSeeOffer = (TextView) view.findViewById(R.id.btnSeeOffer);


        // Custom tab styling is set up once here and reused when the bonus-token row is tapped.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.primary_orange));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), com.fenrelio.sdk.R.color.colorPrimaryDark));
        builder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(getActivity(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        customTabsIntent = builder.build();

        // This link opens through a plain ACTION_VIEW intent, not the custom tab;
        // Main.SHOW_BLACK_SCREEN is cleared before leaving, and the Flurry and Adobe Analytics
        // events are sent after the launch call.
        btnSeeOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.sendFlurryEvent("Changi Rewards Detail Faqs click", null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.loyalty.example/faq.aspx"));
                Main.SHOW_BLACK_SCREEN = false;

                startActivity(intent);
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar18", 1);
                contextData.put("s.prop18", 1);
                Analytics.trackAction("s.event16", contextData);
            }
        });

        // The FAQ button is hidden when there is no connection at the time the view is created.
        if (!Helpers.checkConnection(getActivity())) {
            btnSeeOffer.setVisibility(View.GONE);
        }
        // Fills the views from the cached detail before any network reply; the ticker request
        // follows, and its reply may reveal txtCRTickerMsg.
        RefreshUI();

        GetCRTickerMsg();

        return view;
    }


    /**
     * Maps a spend amount onto the progress ring's scale. 8000 and over gives 7100. Under 2000 it
     * is halved and 900 added, so 1000 gives 1400. 2000 to 6000 inclusive passes through
     * unchanged. Between 6000 and 8000 the last three whole-dollar digits are halved with integer
     * division and added to 6000 below 7000, or to 6500 from 7000: 6850 gives 6425, 7300.5 gives
     * 6650 and 7000 gives 6500.
     */
    private float getFinalPoint(float value) {

        Log.d("CRDebug", "Get final points = " + value);

        if (value >= 8000) {
            value = 7100;
        } else {
            if (value < 2000) {
                value = (value / 2) + (900);
            }
            if (value > 6000 && value < 8000) {

                // Float.toString gives plain decimal form in this range, e.g. "6850.0"; cutting at
                // the last dot leaves only the whole-dollar digits.
                String temp = value + "";
                if (temp.contains(".")) {
                    if (temp.length() > 0) {
                        int index = temp.lastIndexOf(".");
                        if (index != -1) {
                            temp = temp.substring(0, index);
                        }
                    }
                }
                try {
                    // With four digits, substring(len - 3) keeps hundreds, tens and units, so
                    // "7300" yields 300; if parsing fails, the value is returned unchanged.
                    int len = temp.length();
                    temp = temp.substring(len - 3);
                    int i = Integer.parseInt(temp);
                    if (value >= 7000) {
                        if(value== 7000){
                            value = 6500;
                        }else {
                            value = 6500 + (i / 2);
                        }

                    } else {
                        value = 6000 + (i / 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Reads the detail field of the JSON error body for the dialog text. When detail is an array,
     * the loop keeps its last element, so ["a","b"] shows b. A null body, a non-JSON body or a
     * missing detail leaves the text empty, and the dialog is shown in every case.
     */
    private void showErrorDialog(String result, String errrorMessage) {
        String errorMsgDetail = "";
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // org.json's getString returns non-string values as text, so an array comes back
                // as its JSON text, which the bracket test below detects.
                errorMsgDetail = json.getString("detail");
                if (errorMsgDetail != null && errorMsgDetail.length() > 0) {
                    if (errorMsgDetail.trim().startsWith("[") && errorMsgDetail.trim().endsWith("]")) {
                        JSONArray jr = json.getJSONArray("detail");
                        for (int i = 0; i < jr.length(); i++) {
                            errorMsgDetail = jr.get(i).toString();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorMsgDetail, null, getFragmentManager());
    }


    /**
     * Every branch except the ticker and bonus-token ones logs a Flurry event, and those same
     * branches send an Adobe Analytics action keyed by s.* context names; screens open later,
     * through the request chains started here.
     */
    @Override
    public void onClick(View view) {

        HashMap<String, String> articleparams = new HashMap<String, String>();
        HashMap<String, Object> contextData;

        switch (view.getId()) {
            case R.id.nameofCR:
                contextData = new HashMap<String, Object>();
                contextData.put("s.evar3", nameofCR.getText().toString());
                contextData.put("s.prop3", nameofCR.getText().toString());
                Analytics.trackAction("s.event5", contextData);
                FlurryHelper.sendFlurryEvent("Changi Rewards Detail Profile click", null);
                // Online, the profile is fetched and onCRMyInformation caches it and opens the
                // info screen. Offline, a previously cached profile is opened instead, and the
                // alert is raised only when none is cached.
                if (Helpers.checkConnection(getActivity())) {
                    getUserInfo();
                } else {

                    if (!Prefs.getCRMyInformation().equalsIgnoreCase("")) {
                        gotoMyInfo();
                    } else {
                        Helpers.checkConnectionAndShowAlert(getActivity());
                    }

                }

                break;

            case R.id.layoutSureWinToken:
                // Opens in the custom tab built in onCreateView; here SHOW_BLACK_SCREEN is cleared
                // after the launch call rather than before it.
                customTabsIntent.launchUrl(getActivity(), Uri.parse("https://bonus.loyalty.example/"));
                Main.SHOW_BLACK_SCREEN = false;
                break;

            case R.id.layoutRewardsCard:
                articleparams.put("value", "my_e_rewards_card");
                FlurryHelper.sendFlurryEvent("Changi Rewards Detail tab click", articleparams);
                // Starts a chain: the permission check, then onCRECard, then reauthentication, the
                // e-card request or a detail refresh that ends in the card view.
                getERewardsCardPermission();
                contextData = new HashMap<String, Object>();
                contextData.put("s.evar31", "My E-Rewards Card");
                contextData.put("s.prop31", "My E-Rewards Card");
                Analytics.trackAction("s.event27", contextData);
                break;
            case R.id.layoutRedeemCatalogue:
                articleparams.put("value", "redeem_my_points");
                FlurryHelper.sendFlurryEvent("Changi Rewards Detail tab click", articleparams);
                // false makes the detail reply continue to the voucher-type request and then to
                // the redeem catalogue.
                RefreshCRNewDetail(false);
                contextData = new HashMap<String, Object>();
                contextData.put("s.evar31", "Redeem My Points");
                contextData.put("s.prop31", "Redeem My Points");
                Analytics.trackAction("s.event27", contextData);
                break;

            case R.id.layoutMyAccount:
                articleparams.put("value", "my_account");
                FlurryHelper.sendFlurryEvent("Changi Rewards Detail tab click", articleparams);
                // The voucher-type request is only sent when online; the analytics event below is
                // sent either way.
                if (Helpers.checkConnectionAndShowAlert(getActivity())) {
                    GetCRRedeemVoucherType(true);
                }
                contextData = new HashMap<String, Object>();
                contextData.put("s.evar31", "My Account");
                contextData.put("s.prop31", "My Account");
                Analytics.trackAction("s.event27", contextData);
                break;

            case R.id.txtCRTickerMsg:
                // The view starts hidden and becomes visible only in onGetCRTickerMsg after
                // crTickerLink is read, so a tap uses the link from the latest ticker reply shown.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(crTickerLink));
                Main.SHOW_BLACK_SCREEN = false;
                startActivity(intent);
                break;
        }

    }

    /**
     * Sets isForQR before the request so onChangiRewardsDetailReceived, which caches the reply,
     * can pick the next step.
     */
    private void RefreshCRNewDetail(boolean isForQR) {
        this.isForQR = isForQR;
        WSHelper helper = new WSHelper("changi-rewards-detail/");
        WSListenerImpl impl = new WSListenerImpl(getActivity());
        helper.getChangiRewardsDetail(impl, true, 1, 10);
    }

    /**
     * The flag is written first; onCRRedeemVoucherType then opens the account page for true or the
     * redeem catalogue for false.
     */
    private void GetCRRedeemVoucherType(boolean isForMyAccountPage) {
        this.isForMyAccountPage = isForMyAccountPage;
        WSHelper helper = new WSHelper("changi-rewards-get-voucher-type/");
        WSListenerImpl impl = new WSListenerImpl(getActivity());
        helper.getCRRedeemVoucherType(impl, true);
    }

    /**
     * The bundle from GetCRMainDetailDataBundle becomes the card fragment's arguments; this
     * back-stack entry is named, while the other screens opened here use unnamed entries.
     */
    private void gotoViewCard(Bundle drawable) {
        Fragment f = CRViewCardFragment.newInstance(myChangiFragment);
        f.setArguments(drawable);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("CRMainFragment");
        ft.replace(R.id.detailCR, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Passes the raw voucher-type reply under RedeemVoucherValueJSON, the same key the redeem
     * catalogue receives.
     */
    private void gotoMyAccountPage(String response) {
        Fragment f = new CRMyAccountFragment();
        Bundle value = new Bundle();
        value.putString("RedeemVoucherValueJSON", response);
        f.setArguments(value);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.detailCR, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Like the account page, but built through newInstance so the catalogue also receives the
     * parent fragment.
     */
    private void gotoRedeemCatalogue(String response) {
        Fragment f = CRRedeemCatalogueFragment.newInstance(myChangiFragment);
        Bundle value = new Bundle();
        value.putString("RedeemVoucherValueJSON", response);
        f.setArguments(value);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.detailCR, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Opened both after a fresh profile reply and, offline, when a cached profile exists, so it
     * takes no data argument; it passes this fragment as well as the parent.
     */
    private void gotoMyInfo() {
        Fragment f = CRMyInformationFragment.newInstance(myChangiFragment, this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.detailCR, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * The reply goes to onCRMyInformation, which ignores a null result.
     */
    private void getUserInfo() {
        new WSHelper("changi-rewards-profile/").getCRMyInformation(new WSListenerImpl(getActivity()), true, null);
    }

    /**
     * The token is fetched once and kept for getCRECard; the permission request itself sends the
     * device's ANDROID_ID and the stored user id.
     */
    private void getERewardsCardPermission() {
        if (device_id.equalsIgnoreCase("")) device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        WSHelper helper = new WSHelper("CheckCRECardPermission");
        WSListenerImpl impl = new WSListenerImpl(getActivity());
        helper.CheckCRECardPermission(impl, true, Main.ANDROID_ID, Prefs.getUserID());
    }


    /**
     * Tier states that getTierMemberStatusType maps from the tier.status text; each one selects
     * the colors and statement in setTierDataAndAdjustColorByStatus.
     */
    public enum TierMemberStatus {
        Member,
        Gold,
        GoldNeedToRequalify,
        GoldExtended,
        Platinum,
        PlatinumExtended
    }

    /**
     * Passes the location string on to the reauthentication screen; onCRECard passes
     * "CRMainFragment".
     */
    private void GoToReauthenticationPage(String loc) {
        CRReauthenticationFragment fragment = CRReauthenticationFragment.newInstance(myChangiFragment, loc);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.detailCR, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Takes member_id from the cached detail, and sends an empty id if the cache lacks it or
     * cannot be parsed. device_id and barcode must already be filled by getERewardsCardPermission
     * and RefreshUI, or their empty defaults are sent.
     */
    private void getCRECard() {
        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        WSListenerImpl impl = new WSListenerImpl(getActivity());

        String strMemberId = "";

        try {
            // results is required here, so its absence also leaves member_id empty.
            JSONObject jsonObj = new JSONObject(Prefs.getCrOfflineData());
            JSONObject results_jsonObj = jsonObj.getJSONObject("results");
            if (results_jsonObj.has("member_id"))
                strMemberId = results_jsonObj.getString("member_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        helper.getCRECard(impl, true, device_id, Prefs.getUserID(), barcode, strMemberId, MyChangiFragment.ANDROID_ID);
    }


    /**
     * Being static, it reads only the cached detail in Prefs, not this fragment's fields. Keys are
     * read in order and the first missing one throws, leaving a partial bundle. Both points and
     * amount_spent carry the amount_spent value. As a side effect, it stores total_active_voucher
     * in Prefs.
     */
    public static Bundle GetCRMainDetailDataBundle() {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObj = new JSONObject(Prefs.getCrOfflineData());
            JSONObject results_jsonObj = jsonObj.getJSONObject("results");

            String name = results_jsonObj.getString("name");
            String card_number = results_jsonObj.getString("card_number");
            String rewards_tier = results_jsonObj.getString("rewards_tier");
            bundle.putString("name", name);
            bundle.putString("amount_spent", results_jsonObj.getString("amount_spent"));
            bundle.putString("tier", rewards_tier);
            bundle.putString("card_number", card_number);
            bundle.putString("barcode", results_jsonObj.getString("barcode"));
            bundle.putString("points", results_jsonObj.getString("amount_spent"));
            bundle.putString("point_to_next_tier", results_jsonObj.getString("point_to_next_tier"));
            if (results_jsonObj.has("member_id")) {
                bundle.putString("member_id", results_jsonObj.getString("member_id"));
            }

            // expired is kept as the JSON text of its array.
            if (results_jsonObj.has("expired")) {
                bundle.putString("expired", results_jsonObj.getJSONArray("expired").toString());
            }
            Prefs.setCRTotalActiveEVoucher(results_jsonObj.getInt("total_active_voucher"));
            Log.d("EVoucherActive", ">> " + Prefs.getCRTotalActiveEVoucher());

            bundle.putInt("total_voucher_value", results_jsonObj.getInt("total_voucher_value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * Reads only the cached detail in Prefs, so calling it again after the cache changes redraws
     * from the new data. A failure in the JSON block skips that block's remaining updates, but the
     * programme-year rows and progress parts below still run with the fields as they stood; empty
     * programme strings, for instance, hide both rows.
     */
    public void RefreshUI() {
        try {
            Log.d("EvveRiaID", "cr main detail page >> " + Prefs.getCrOfflineData());
            JSONObject jsonObj = new JSONObject(Prefs.getCrOfflineData());
            JSONObject results_jsonObj = jsonObj.getJSONObject("results");

            // These getString calls throw on a missing key, which skips the rest of this block.
            barcode = results_jsonObj.getString("barcode");
            tier = results_jsonObj.getString("point_to_next_tier");
            // This text is replaced at the end of the method by the computed amount to the next
            // tier.
            txtTier.setText(results_jsonObj.getString("point_to_next_tier"));

            if (txtTier.getText().toString().equalsIgnoreCase("")) {
                txtTier.setText("0");
                tier = "0";
            }
            txtCardNumber.setText(results_jsonObj.getString("card_number"));
            nameofCR.setText(results_jsonObj.getString("name"));
            Prefs.setCRTotalActiveEVoucher(results_jsonObj.getInt("total_active_voucher"));
            strPreviousProgramme = results_jsonObj.getString("previous");
            strCurrentProgramme = results_jsonObj.getString("current");

            txtTierStatus.setText(local.getNameLocalized(results_jsonObj.getString("rewards_tier")));

            // Sets amount_spent, which the progress ring and threshold text below depend on, so it
            // must run before them.
            setTierValues(results_jsonObj);

            String SWTokenStatus = "0";

            // SWtokens_status is optional and compared as text, so a numeric 1 and the string "1"
            // both show the token row.
            if (results_jsonObj.has("SWtokens_status")) {
                SWTokenStatus = results_jsonObj.get("SWtokens_status").toString();
            }

            Log.d("EvveRiaID", "SWTokenStatus >>> " + SWTokenStatus);

            // Sure-Win tokens are only shown when there is no previous programme year
            if ((strPreviousProgramme.equalsIgnoreCase("") || strPreviousProgramme.equalsIgnoreCase("{}"))) {
                Log.d("EvveRiaID", "strPreviousProgramme dont have" + strPreviousProgramme);
                if (SWTokenStatus.equals("1")) {
                    layoutSureWinToken.setVisibility(View.VISIBLE);
                } else {
                    layoutSureWinToken.setVisibility(View.GONE);
                }
            } else {
                layoutSureWinToken.setVisibility(View.GONE);
            }

            // A missing total_SWtokens throws here, after everything else in the block has been
            // applied.
            txtSWTokenValue.setText(results_jsonObj.get("total_SWtokens").toString() + " " + local.getNameLocalized("Sure-Win tokens"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs outside the try, so the rows are still set up or hidden when parsing failed; the
        // last argument 2 marks the current year, whose points are also saved to Prefs.
        setPointsProgrammeYearLayout(strPreviousProgramme, tvPrevPoints, tvPrevExpireDate, previousLayout, 1);
        setPointsProgrammeYearLayout(strCurrentProgramme, tvCurrentPoints, tvCurrentExpireDate, currentLayout, 2);


        // The ring value is the spend remapped by getFinalPoint and rounded to a whole number.
        progress.setValue(Math.round(getFinalPoint(amount_spent)));


        Log.e("amount_spent", "=====" + " " + amount_spent);

        // Thresholds apply to the rounded spend: 2500.4 gives 1500, exactly 4000 gives 4000, 5200
        // gives 2800, and 8000 or more gives 0.
        if (Math.round(amount_spent) < 4000) {
            amountToNextTier = 4000 - Math.round(amount_spent);
        } else if (Math.round(amount_spent) == 4000) {
            amountToNextTier = 4000;
        } else if (Math.round(amount_spent) > 4000 && Math.round(amount_spent) < 8000) {
            amountToNextTier = 8000 - Math.round(amount_spent);
        } else {
            amountToNextTier = 0;
        }
        // Formatted with two decimals in the default locale, e.g. $1500.00.
        txtTier.setText("$" + String.format("%.2f", amountToNextTier));
    }

    /**
     * Sends false where the other requests here send true; the reply shows or hides
     * txtCRTickerMsg.
     */
    private void GetCRTickerMsg() {
        WSHelper helperNew = new WSHelper("CRTIckerMsg");
        helperNew.getCRTickerMsg(new WSListenerImpl(getActivity()), false);
    }

    /**
     * A new listener is made per request, and every callback drives this fragment's views and
     * navigation. The screens it opens are committed allowing state loss, so a reply that comes
     * after the activity saved its state (the app sent to the background) still opens its screen.
     */
    private class WSListenerImpl extends WSListener {
        /**
         * Constructor
         * will pass the context of calling activity
         *
         * @param context calling activity context
         */
        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Caches the reply first, so GetCRMainDetailDataBundle reads the fresh data when isForQR
         * leads to the card view; otherwise the chain continues to the redeem catalogue through
         * the voucher-type request.
         */
        @Override
        public void onChangiRewardsDetailReceived(String result) {
            super.onChangiRewardsDetailReceived(result);

            Prefs.setCrOfflineData(result);
            if (isForQR) {
                Bundle bundle = GetCRMainDetailDataBundle();
                gotoViewCard(bundle);
            } else {
                GetCRRedeemVoucherType(false);
            }

        }

        /**
         * A null reply stops here without navigation; otherwise the raw reply is passed to the
         * chosen screen.
         */
        @Override
        public void onCRRedeemVoucherType(String result) {
            super.onCRRedeemVoucherType(result);
            if (result == null) return;

            if (isForMyAccountPage) {
                gotoMyAccountPage(result);
            } else {
                gotoRedeemCatalogue(result);
            }

        }

        /**
         * Unwraps results when present and keeps the outer object otherwise. login_needed true
         * opens reauthentication, false sends the e-card request, and a reply without the flag
         * refreshes the detail with isForQR true, ending in the card view. A body that is not
         * JSON, or a flag that is neither a boolean nor "true"/"false" text, is logged and
         * ignored.
         */
        @Override
        public void onCRECard(String result) {
            super.onCRECard(result);
            Log.d("onCRECard", "result >> " + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                try {
                    jsonObject = jsonObject.getJSONObject("results");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject.has("login_needed")) {
                    Boolean loginNeeded = jsonObject.getBoolean("login_needed");
                    if (loginNeeded) {
                        GoToReauthenticationPage("CRMainFragment");
                    } else {
                        getCRECard();
                    }
                } else RefreshCRNewDetail(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Caches the profile so a later offline tap on the name can reopen it, then opens the info
         * screen.
         */
        @Override
        public void onCRMyInformation(String result) {
            super.onCRMyInformation(result);
            if (result == null) return;

            Prefs.setCRMyInformation(result);
            gotoMyInfo();
        }

        /**
         * Only the first element of results is used, and its message field name comes from
         * local.getKeyLocalized. An empty message, or the text "null" that getString gives for a
         * JSON null, keeps the ticker hidden; a missing msg or link field throws and leaves the
         * view as it was.
         */
        @Override
        public void onGetCRTickerMsg(String result) {
            super.onGetCRTickerMsg(result);
            if (result != null) {
                try {
                    JSONObject relateKeyObj = new JSONObject(result);
                    // results must be an array; any other type throws and leaves the ticker as it
                    // was.
                    JSONArray jArray = relateKeyObj.getJSONArray("results");

                    if (jArray.length() == 0) {
                        txtCRTickerMsg.setVisibility(View.GONE);

                    } else if (jArray.length() > 0) {
                        String jsonObjStr = jArray.get(0).toString();
                        JSONObject jsonObj = new JSONObject(jsonObjStr);
                        String tickMsg = jsonObj.getString(local.getKeyLocalized("msg"));
                        crTickerLink = jsonObj.getString("link");
                        if (!tickMsg.equalsIgnoreCase("") && !tickMsg.equalsIgnoreCase("null")) {
                            txtCRTickerMsg.setVisibility(View.VISIBLE);
                            txtCRTickerMsg.setText(tickMsg);
                        } else {
                            txtCRTickerMsg.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Both error overloads show the same dialog, built from the reply body.
         */
        @Override
        public void onWSError(String result, String resultDesc) {
            super.onWSError(result, resultDesc);
            showErrorDialog(result, resultDesc);
        }

        @Override
        public void onWSError(String result, String jobName, String endPointName, String resultDesc) {
            super.onWSError(result, jobName, endPointName, resultDesc);
            showErrorDialog(result, resultDesc);
        }
    }

    /**
     * Shows one programme-year row from its JSON text: the points expiring and a validity date
     * converted from dd-MMM-yyyy to a long English pattern, or to a Chinese year-month-day pattern
     * when the stored LOCAL preference is zh. A JSON failure still shows the row, with 0 points if
     * the total was not read and an empty date if the conversion was not reached.
     */
    private void setPointsProgrammeYearLayout(String programmePointsString, TextView tvPoints, TextView tvExpiredDate, LinearLayout layout, int prevOrCurrent) {

        Log.d("CRMainPoints", ">>" + programmePointsString);

        if (programmePointsString.equalsIgnoreCase("") || programmePointsString.equalsIgnoreCase("{}")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            String totalPointsExpiring = "";
            String expiryDate = "";
            try {
                JSONObject jsonObj = new JSONObject(programmePointsString);

                String withoutHoldingPoints = jsonObj.getString("without_holding_points");
                totalPointsExpiring = jsonObj.getString("total_point_expiring");
                String expiry_Date = jsonObj.getString("expired_date");

                String pattern = "dd-MMM-yyyy";
                String patternCh = "yyyy年M月d日";
                SharedPreferences prefs = Prefs.getPrefs();
                // The locale comes from the LOCAL preference, defaulting to en, while the tier
                // date methods use local.getLocal().
                if (prefs.getString("LOCAL", "en").equals("zh")) {
                    expiryDate = Helpers.phyoFormateDateFromstring(pattern, patternCh, expiry_Date);
                } else {
                    pattern = "dd MMMM yyyy";
                    expiryDate = Helpers.phyoFormateDateFromstring("dd-MMM-yyyy", pattern, expiry_Date);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An unread or empty total falls back to "0" so the parse below gets a number.
            if (totalPointsExpiring == null || totalPointsExpiring.equals(""))
                totalPointsExpiring = "0";

            // The count is printed as a plain integer without grouping, e.g. 1200 points.
            tvPoints.setText((Integer.parseInt(totalPointsExpiring.trim())) + " " + local.getNameLocalized("points"));

            tvExpiredDate.setText(local.getNameLocalized("Valid till") + " " + expiryDate);

            // Only the current year's total is stored, with grouping, so 12345 becomes 12,345; an
            // unparsable total stores 0.
            if (prevOrCurrent == 2) {
                DecimalFormat format = new DecimalFormat("#,###,###");
                double dTotPtsExpng = 0.0;
                try {
                    dTotPtsExpng = Double.parseDouble(totalPointsExpiring);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                Prefs.setCRPoints(format.format(dTotPtsExpng));
            }


        }

    }

    private void setPointsText(TextView tvPoints, String pointExpiring, String s1, String s2) {
        tvPoints.setText(String.format(pointExpiring, s1, s2));
    }

    /**
     * Matches the lower-cased status, so Gold and GOLD both map to Gold; any unlisted status falls
     * back to Member.
     */
    private TierMemberStatus getTierMemberStatusType(String status, int nett) {
        switch (status.toLowerCase()) {
            case "member":
                return TierMemberStatus.Member;
            case "gold":
                return TierMemberStatus.Gold;
            case "gold_expiring":
                return TierMemberStatus.GoldNeedToRequalify;
            case "gold_extended":
                return TierMemberStatus.GoldExtended;
            case "platinum":
                return TierMemberStatus.Platinum;
            case "platinum_extended":
                return TierMemberStatus.PlatinumExtended;
        }
        return TierMemberStatus.Member;
    }

    /**
     * Resets the congratulation line to hidden and the validity line to shown before the branches,
     * so a redraw does not keep the previous status's state for either line. Member then hides the
     * validity line, and only GoldExtended shows the congratulation.
     */
    private void setTierDataAndAdjustColorByStatus(TierMemberStatus status, String tierValidDate) {
        txtCongratulation.setVisibility(View.GONE);
        txtTierStatusValidDate.setVisibility(View.VISIBLE);
        String pattern = "MMMM yyyy";
        String patternCh = "yyyy年M月";
        // In zh, a "MMMM yyyy" date is rewritten in a Chinese year-month pattern; if the helper
        // throws, the date text is kept as received.
        if (local.getLocal().equals("zh")) {
            try {
                String str = tierValidDate;
                tierValidDate = Helpers.phyoFormateDateFromstring(pattern, patternCh, str);
            } catch (Exception pe) {
            }
        }
        txtTierStatusValidDate.setText(local.getNameLocalized("Current Tier validity till") + " " + tierValidDate);

        // Each branch sets the tier label color, the ring's three bar colors and the status
        // statement.
        if (status == TierMemberStatus.Member) {
            txtTierStatusValidDate.setVisibility(View.GONE);
            txtTierStatus.setTextColor(getResources().getColor(R.color.cr_membercolor));
            progress.setBarColor(getResources().getColor(R.color.cr_purple), getResources().getColor(R.color.cr_membercolor), getResources().getColor(R.color.cr_purple));
            txtStatusStatement.setText(local.getNameLocalized("You are on your way to Gold!"));
        } else if (status == TierMemberStatus.Gold) {
            txtTierStatus.setTextColor(getResources().getColor(R.color.goldmember));
            progress.setBarColor(getResources().getColor(R.color.goldmember_lightcolor), getResources().getColor(R.color.goldmember), getResources().getColor(R.color.goldmember_lightcolor));
            txtStatusStatement.setText(local.getNameLocalized("You are on your way to Platinum!"));
        } else if (status == TierMemberStatus.GoldExtended) {
            txtCongratulation.setVisibility(View.VISIBLE);
            txtCongratulation.setText(local.getNameLocalized("Congratulations! Your Gold status has been extended!"));
            txtTierStatus.setTextColor(getResources().getColor(R.color.goldmember));
            progress.setBarColor(getResources().getColor(R.color.goldmember_lightcolor), getResources().getColor(R.color.goldmember), getResources().getColor(R.color.goldmember_lightcolor));
            txtStatusStatement.setText(local.getNameLocalized("You are on your way to Platinum!"));
        } else if (status == TierMemberStatus.GoldNeedToRequalify) {
            txtTierStatus.setTextColor(getResources().getColor(R.color.goldmember));
            progress.setBarColor(getResources().getColor(R.color.goldmember_lightcolor), getResources().getColor(R.color.goldmember), getResources().getColor(R.color.goldmember_lightcolor));
            txtStatusStatement.setText(local.getNameLocalized("Extend your Gold status!"));
        } else if (status == TierMemberStatus.Platinum) {
            txtTierStatus.setTextColor(getResources().getColor(R.color.platinummember));
            progress.setBarColor(getResources().getColor(R.color.platinummember_lightcolor), getResources().getColor(R.color.platinummember), getResources().getColor(R.color.platinummember_lightcolor));
            txtStatusStatement.setText(local.getNameLocalized("You are a Platinum member.") + "\n" + local.getNameLocalized("Extend your Platinum status!"));

        } else if (status == TierMemberStatus.PlatinumExtended) {
            txtTierStatus.setTextColor(getResources().getColor(R.color.platinummember));
            progress.setBarColor(getResources().getColor(R.color.platinummember_lightcolor), getResources().getColor(R.color.platinummember), getResources().getColor(R.color.platinummember_lightcolor));
            txtStatusStatement.setText(local.getNameLocalized("Congratulations! Your Platinum status has been extended!"));
        }
    }

    /**
     * Reads the tier object and fills the status styling, qualification text, spend and tier
     * dates. Any missing key or unparsable current_nett is caught by the outer handlers and skips
     * the remaining steps, so amount_spent keeps its previous value if the failure comes before it
     * is set.
     */
    private void setTierValues(JSONObject result_jsonObject) {
        try {
            JSONObject tierObj = result_jsonObject.getJSONObject("tier");
            Log.d("CRDebug", "tier obj >> + " + tierObj.toString());

            // Grouping pattern without decimals, so 12345.6 formats as 12,346.
            DecimalFormat format = new DecimalFormat("#,###,###");


            // current_nett may carry cents, as amount_spent below reads it; only its whole
            // dollars are passed here.
            setTierDataAndAdjustColorByStatus(getTierMemberStatusType(tierObj.getString("status"), (int) Float.parseFloat(tierObj.get("current_nett").toString())), tierObj.getString("valid_date"));

            String qualificationAmt = "";
            // qualificationAmt stays empty only when qualification_amount is not a number, and an
            // empty value hides the spend line.
            try {
                qualificationAmt = format.format(Float.parseFloat(tierObj.get("qualification_amount").toString()));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            String tiernextupdate = tierObj.getString("end_date");
            if (!qualificationAmt.equalsIgnoreCase("")) {
                txtQualificationAmt.setVisibility(View.VISIBLE);

                // The localized template receives the date first and the amount second, while the
                // English text receives the amount first.
                if (local.getLocal().equals("zh")) {
                    try {
                        String str = tiernextupdate;
                        String pattern = "MMMM yyyy";
                        String patternCh = "yyyy年M月";
                        tiernextupdate = Helpers.phyoFormateDateFromstring(pattern, patternCh, str);
                    } catch (Exception pe) {
                    }
                    txtQualificationAmt.setText(String.format(local.getNameLocalized("Spend S$%s before %s"), tiernextupdate, qualificationAmt));
                } else {
                    txtQualificationAmt.setText(String.format("Spend S$%s before %s", qualificationAmt, tiernextupdate));
                }

            } else {
                txtQualificationAmt.setVisibility(View.GONE);
            }

            // Stored as a float for RefreshUI's ring and threshold math; the label shows it
            // grouped, e.g. S$4,000.
            amount_spent = Float.parseFloat(tierObj.get("current_nett").toString());
            String pointsSpent = format.format(amount_spent);
            txtPoint.setText("S$" + pointsSpent);
            String tier_startDate = tierObj.getString("tier_startDate");
            String tier_startEndDate = tierObj.getString("tier_endDate");
            // In zh, both tier dates are rewritten in the Chinese year-month pattern; if the
            // helper throws, any date not yet converted keeps its original text.
            if (local.getLocal().equals("zh")) {

                try {
                    String pattern = "MMMM yyyy";
                    String patternCh = "yyyy年M月";
                    tier_startDate = Helpers.phyoFormateDateFromstring(pattern, patternCh, tier_startDate);
                    tier_startEndDate = Helpers.phyoFormateDateFromstring(pattern, patternCh, tier_startEndDate);
                } catch (Exception pe) {
                }
            }
            txtTierStartDate.setText(tier_startDate);
            txtTierEndDate.setText(tier_startEndDate);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
