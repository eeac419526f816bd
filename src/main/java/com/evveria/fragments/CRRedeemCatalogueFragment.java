/*
 * Screen where a member spends reward points on e-vouchers or parking time. It reads the cached
 * rewards profile JSON from Prefs, shows the points of the chosen programme year, and works out
 * required points and balance from the quantity and, on the parking tab, the selected duration
 * box. initData fills the shared fields: the programme JSON texts, the per-unit values, the
 * selected year and the isCurrent ordering flag. setTextPointsRedeem then sets isSufficient, which
 * gates both the plus button and Redeem Now. Confirming sends an issuance request chosen by
 * mCurrentTab; WSListenerImpl merges the reply into the cached JSON, reruns initData and opens a
 * success dialog that leads to the e-card check or the account page. Parking redemption first
 * fetches the member profile and only asks for confirmation when an IU value is on file.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.CRParkingPointsAdapter;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.views.NonScrollableGridView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the quantity field's TextWatcher itself. Most state sits in fields shared by the click
 * handlers, the web-service callbacks and initData, so the order in which those run decides what
 * is shown and sent.
 */
public class CRRedeemCatalogueFragment extends RootFragment implements TextWatcher{
    private LinearLayout LayoutRedeem;
    private TextView btnRedeemNow, tvTotalPoints, tvTotalPoints2, tvMyEVouchers, title;
    private ImageView btnDeduct, btnPlus;
    private NonScrollableGridView gridPoints;
    private ImageView imgEvoucher ,imgParking, imgDownArrow;
    private LinearLayout toogleEvoucher, toogleCarpark;
    CRRedeemCatalogueFragment f;
    private EditText etQuantity;
    /**
     * Units to redeem. The minus button and HideKeyboardAndCalculate keep it at 1 or more;
     * afterTextChanged overwrites it with whatever number the field holds.
     */
    private int quantity = 1;
    /**
     * Written only by setTextPointsRedeem. When false, the plus button does nothing and Redeem Now
     * shows an error instead of a confirmation.
     */
    private  boolean isSufficient = true;
    /**
     * Starts empty and is filled once from the registered token in getERewardsCardPermission;
     * getCRECard sends it later.
     */
    private String device_id = "";
    /**
     * member_id and email are copied from the cached results object in initData and sent with both
     * issuance requests.
     */
    private String member_id = "";
    private String email = "";
    /**
     * Raw JSON text of the cached previous and current programme objects.
     * setPointsAccordingToProgrammeYear parses the chosen one again each time a year is selected.
     */
    private String strPreviousProgramme = "";
    private String strCurrentProgramme = "";
    private MyChangiFragment myChangiFragment;
    private TextView tvProgrammeYear;
    /**
     * Display labels, each made of the ProgrammeYear prefix followed by a year. Null until
     * setProgrammeYear runs.
     */
    String[] arrProgrammeYear;
    /**
     * Prefix put before each year label. onCreateView replaces it with the localized text plus a
     * trailing space, and the year is recovered by removing this exact prefix.
     */
    String ProgrammeYear = "Programme Year";
    /**
     * Year text of the selected label, sent as the programme year of an issuance request.
     */
    String PROGRAMME_REDEEM_YEAR = "";
    /**
     * Copied from the fragment arguments in initData and passed on unchanged to the My Account
     * page.
     */
    String strRedeemValueJSON = "";
    /**
     * True when the first listed year is the current programme. It decides which programme object
     * each list index maps to in initData and TypeChoose.
     */
    boolean isCurrent = true;
    private TextView tvPointsDate;
    private TextView tvPointsInclusiveHolding;
    private TextView tvPointsAvailable;
    private TextView tvPointsRequired;
    private TextView tvPointsBalance;
    /**
     * without_holding_points of the selected programme year, the amount the balance is taken from.
     * pointsInclusiveHolding is shown only.
     */
    private int pointsAvailable;
    private int pointsInclusiveHolding;
    private LinearLayout layoutProgrammeYear;
    /**
     * Groups thousands and drops decimals, e.g. 1234567 becomes "1,234,567" and 2500.0 becomes
     * "2,500".
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Points per e-voucher for the current and previous programme year, taken from results[0] and
     * results[1] of the RedeemVoucherValueJSON argument. They stay 0 when that argument is absent.
     */
    private int currentRedeemVoucherValue = 0;
    private int  prevRedeemVoucherValue = 0;
    private TextView txtTypeValue;
    private TextView txtCRTitle;
    private LinearLayout layoutEVoucher;
    private LinearLayout layoutParking;
    /**
     * Per-unit points used by setTextPointsRedeem: RedeemVoucherValue for the e-voucher tab,
     * RedeemParkingValue for the selected parking box.
     */
    private int RedeemVoucherValue = 0;
    private int RedeemParkingValue = 0;
    /**
     * rebate_value of the selected parking box. Only the parking issuance request sends it.
     */
    private double rebateValue = 0;
    /**
     * Selected box's duration followed by its localized format word. It fills the %s of the
     * parking confirmation text.
     */
    private String timeForParking = "";
    /**
     * The one confirmation dialog. Its button handlers dismiss through this field, so a new dialog
     * replaces any earlier one.
     */
    private Dialog dialog;
    /**
     * 0 for the e-voucher tab, 1 for parking. Set only through setCurrentItem.
     */
    private int mCurrentTab = 0;
    private TextView txtDescription;

    /**
     * Keeps the parent fragment so the navigation methods can hand it to the fragments they open.
     * initData reads getArguments(), so callers attach a bundle with setArguments after creating
     * the instance.
     */
    public static CRRedeemCatalogueFragment newInstance(MyChangiFragment myChangiFragment) {
        CRRedeemCatalogueFragment crRedeemCatalogueFragment = new CRRedeemCatalogueFragment();
        crRedeemCatalogueFragment.f = crRedeemCatalogueFragment;
        crRedeemCatalogueFragment.myChangiFragment = myChangiFragment;
        return crRedeemCatalogueFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_cr_redeemcatalogue, null, false);
        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(local.getNameLocalized("Redeem My Points"));
        tvTotalPoints = (TextView) view.findViewById(R.id.tvTotalPoints);
        tvPointsDate = (TextView) view.findViewById(R.id.tvPointsDate);
        tvTotalPoints2 = (TextView) view.findViewById(R.id.tvTotalPoints2);
        tvMyEVouchers = (TextView) view.findViewById(R.id.tvMyEVouchers);
        etQuantity = (EditText) view.findViewById(R.id.etQuantity);
        tvPointsRequired = (TextView) view.findViewById(R.id.tvPointsRequired);
        tvPointsBalance = (TextView) view.findViewById(R.id.tvPointsBalance);
        LayoutRedeem = (LinearLayout) view.findViewById(R.id.LayoutRedeem);
        LayoutRedeem.setVisibility(View.VISIBLE);
        btnDeduct = (ImageView) view.findViewById(R.id.btnDeduct);
        btnPlus = (ImageView) view.findViewById(R.id.btnPlus);
        btnRedeemNow = (TextView) view.findViewById(R.id.btnRedeemNow);
        layoutProgrammeYear = (LinearLayout) view.findViewById(R.id.layoutProgrammeYear);

        tvProgrammeYear = (TextView) view.findViewById(R.id.tvProgrammeYear);
        imgDownArrow = (ImageView) view.findViewById(R.id.imgDownArrow);
        // Tints the dropdown arrow with the same purple used for a sufficient balance.
        imgDownArrow.setColorFilter(getResources().getColor(R.color.cr_dark_purple));

        tvPointsInclusiveHolding = (TextView) view.findViewById(R.id.tvPointsInclusiveHolding);
        tvPointsAvailable = (TextView) view.findViewById(R.id.tvPointsAvailable);

        txtTypeValue = (TextView)view.findViewById(R.id.txtTypeValue);
        txtCRTitle = (TextView)view.findViewById(R.id.txtCRTitle);
        layoutEVoucher = (LinearLayout)view.findViewById(R.id.layoutEVoucher);
        layoutParking = (LinearLayout)view.findViewById(R.id.layoutParking);

        gridPoints = (NonScrollableGridView) view.findViewById(R.id.gridPoints);

        imgEvoucher = (ImageView)view.findViewById(R.id.imgEvoucher);
        imgParking = (ImageView)view.findViewById(R.id.imgParking);

        toogleEvoucher = (LinearLayout)view.findViewById(R.id.toogleEvoucher);
        toogleCarpark = (LinearLayout)view.findViewById(R.id.toogleCarpark);

        txtDescription = (TextView)view.findViewById(R.id.txtDescription);

        // Must run before initData: setProgrammeYear puts this localized prefix before each year
        // and later strips it with replace. Any other prefix would leave text that
        // Integer.parseInt cannot read.
        ProgrammeYear = local.getNameLocalized("Programme Year") + " ";

        // arrProgrammeYear is still null here. setProgrammeYear, reached through initData,
        // installs a new TypeChoose that holds the parsed labels.
        layoutProgrammeYear.setOnClickListener(new TypeChoose(arrProgrammeYear));

        // Runs before the text watcher is attached, so the setText on the next line does not reach
        // afterTextChanged. initData already ends with a recalculation for quantity 1.
        initData();
        etQuantity.setText(quantity+"");

        btnRedeemNow.setOnClickListener(new GoToRedeemPage());
        etQuantity.addTextChangedListener(this);
        // The Done key normalizes an empty field and closes the keyboard. Returning true marks the
        // action as handled; other actions are left to the default handling.
        etQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    HideKeyboardAndCalculate();
                    return true;
                } else
                    return false;
            }
        });
        btnDeduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button cannot take the quantity below 1. The setText below fires
                // afterTextChanged, which parses the new value and recalculates the points.
                if (quantity <= 1)
                    return;
                quantity--;
                etQuantity.setText(quantity+"");
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar51", "Deduct");
                contextData.put("s.prop51","Deduct");
                Analytics.trackAction("s.event68", contextData);
            }
        });
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus is refused only after a recalculation has found the balance negative, so
                // the quantity can go one step past what the points cover. For example, 1000
                // available at 400 each allows 2; a tap to 3 needs 1200, sets isSufficient false,
                // and later taps stop.
                if (!isSufficient)
                    return;
                quantity++;
                etQuantity.setText(quantity+"");
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.evar51", "Plus");
                contextData.put("s.prop51", "Plus");
                Analytics.trackAction("s.event68", contextData);
            }
        });

        toogleEvoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleClickListener(0);
            }
        });

        toogleCarpark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleClickListener(1);
            }
        });

        // Starts on the e-voucher tab. The call also recalculates points and sends the tab
        // analytics event.
        toogleClickListener(0);
        //layout click
        View linearCRRedeem = view.findViewById(R.id.linearCRRedeem);
        // A press anywhere on the outer layout closes the keyboard and resets an empty quantity.
        // Returning true on ACTION_DOWN marks the press as handled by this view; other actions
        // return false.
        linearCRRedeem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        HideKeyboardAndCalculate();
                        return true;
                    }
                }
                return false;
            }
        });
        ClickEVoucherToogle();
        return view;
    }

    /**
     * Set text point values to specified text field with format message
     * @param lblTextPoint TextView to show point values of current programme
     * @param format String format message pattern
     * @param points int Point values of current programme
     */
    private void setPointsText(TextView lblTextPoint, String format, int points){
        // String.format puts the points into the resource pattern before Html.fromHtml parses it,
        // so the pattern takes one integer argument and may hold HTML markup.
        Spanned formatMessage = Html.fromHtml(String.format(format, points));
        lblTextPoint.setText(formatMessage);
    }

    /**
     * Hide the keyboard when the user click outside of the edit text box (Stand By Quantity field)
     * or press ‘Done’ on the keyboard
     * NOTE: If the user does not input any digit in the box,
     * then the qty should default back to 1.
     */
    private void HideKeyboardAndCalculate(){
        Log.d("HideAndCalculate", ">>>");
        // Only an empty field needs correcting. A non-empty one has already been parsed by
        // afterTextChanged, so that branch only clears focus and hides the keyboard.
        if(this.etQuantity.getText().length() <= 0){
            this.quantity = 1;
            // This setText also fires afterTextChanged, which parses "1" and recalculates.
            this.etQuantity.setText(quantity+"");
            // Recalculates at once for the reset quantity of 1.
            setTextPointsRedeem();

            this.etQuantity.clearFocus();
            Helpers.hideKeyboard(getActivity(), etQuantity);
        }else{
            this.etQuantity.clearFocus();
            Helpers.hideKeyboard(getActivity(), etQuantity);
        }
    }

    /**
     * Calculate and set points status for the current quantity and selected tab
     */
    private void setTextPointsRedeem(){
        int pointsValue;

        // Tab 0 uses the per-voucher points of the selected programme year; tab 1 uses the points
        // of the selected parking box.
        if(getCurrentItem() == 0) {
            pointsValue = RedeemVoucherValue;
        }else {
            pointsValue = RedeemParkingValue;
        }
        Log.d("RedeemDebug", "pointsValue >> " + pointsValue);
        // Shows the per-unit price. The localized pattern's %s receives the int value.
        this.txtTypeValue.setText(String.format(this.local.getNameLocalized("(%s Points Each)"), pointsValue));
        // Required points are quantity times unit price, and the balance is available minus
        // required. E.g. 3 units at 500 with 1200 available needs 1500 and gives -300, which takes
        // the insufficient branch.
        int pointsRequired = this.quantity * pointsValue;
        int balance = this.pointsAvailable - pointsRequired;
        // A negative balance still shows the required total, but the balance becomes a red message
        // and isSufficient is cleared. The field stays editable in both branches so the user can
        // lower the number.
        if(balance < 0){

            this.tvPointsRequired.setText(pointsRequired+"");
            this.tvPointsBalance.setText(this.local.getNameLocalized("Insufficient Points"));
            this.tvPointsBalance.setTextColor(Color.RED);

            this.isSufficient = false;
            this.etQuantity.setEnabled(true);
            this.etQuantity.setTextColor(this.getResources().getColor(R.color.register_lbl_color));
        } else {
            this.tvPointsRequired.setText(pointsRequired+"");
            this.tvPointsBalance.setText(balance+"");
            this.tvPointsBalance.setTextColor(getResources().getColor(R.color.cr_dark_purple));

            this.isSufficient = true;
            this.etQuantity.setEnabled(true);
            this.etQuantity.setTextColor(this.getResources().getColor(R.color.black));
        }
    }

    /**
     * Only afterTextChanged does any work; this callback and onTextChanged are required by
     * TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is skipped and quantity keeps its last value until HideKeyboardAndCalculate
        // sets it to 1. Otherwise the trimmed text is read as a decimal integer, e.g. "4" gives
        // quantity 4, and the points are recalculated.
        if(s.length() >0) {
            this.quantity = Integer.parseInt(s.toString().trim());
            setTextPointsRedeem();
        }
    }

    /**
     * Type 0 asks the user to confirm a redemption, and Yes sends the issuance request for the
     * current tab. Type 1 follows a successful redemption and relabels both buttons to lead to the
     * e-rewards card check or to My Account.
     */
    private void showConfirmationDialog(String title, String txtContent, final int type)
    {
        // An earlier dialog is closed first, because the button handlers below dismiss whatever
        // the field holds when they run.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = mInflater.inflate(R.layout.dialog_redeem_confirmation, null, false);

        TextView tvContent = (TextView) promptView.findViewById(R.id.tvMessage);
        TextView tvTitle = (TextView) promptView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        tvContent.setText(txtContent);

        Button btnYes = (Button) promptView.findViewById(R.id.btnYes);
        btnYes.setAllCaps(false);
        // Type 1 keeps the same layout and only changes the button labels; type 0 keeps the labels
        // from the layout.
        if(type == 1){
            btnYes.setText(this.local.getNameLocalized("Go to My E-Rewards Card"));
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // After a success, the Flurry event records which tab the redemption came from
                // before the e-card permission check starts.
                if(type == 1){

                    if(getCurrentItem() == 0) {
                        sendFlurryEvent(true, "my_e_rewards_card", "e-Voucher");
                    }else {
                        sendFlurryEvent(true, "my_e_rewards_card", "Parking");
                    }

                    getERewardsCardPermission();
                }else {
                    // The quantity sent is parsed again from the text field rather than taken from
                    // quantity. PROGRAMME_REDEEM_YEAR is the year picked in TypeChoose, or the
                    // first listed year if none was picked.
                    WSListenerImpl listener = new WSListenerImpl(getActivity());
                    if(getCurrentItem() == 0) {
                        int Value = RedeemVoucherValue;
                        // This path also comes back as the request URL in onWSError, where
                        // showErrorDialog matches it to choose the message wording.
                        WSHelper ws = new WSHelper("changi-rewards-voucher-issuance/");
                        ws.getCRRedeemVoucher(listener, true, Prefs.getCRCardNumber(), "" +PROGRAMME_REDEEM_YEAR,Integer.parseInt(etQuantity.getText().toString()) ,member_id, email, Value);
                    }else {
                        int Value = RedeemParkingValue;
                        WSHelper ws = new WSHelper("changi-rewards-carpark-issuance/");
                        // The parking request adds the selected box's points and rebateValue to
                        // the same card, year, quantity and member fields.
                        ws.getCRParkingIssuance(listener, true, Prefs.getCRCardNumber(), "" + PROGRAMME_REDEEM_YEAR, Integer.parseInt(etQuantity.getText().toString()), member_id, email, Value, rebateValue);
                    }
                }
            }
        });

        Button btnNo = (Button) promptView.findViewById(R.id.btnNo);
        btnNo.setAllCaps(false);
        if(type == 1){
            btnNo.setText(this.local.getNameLocalized("Go to My Account"));
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // For type 0, No only closes the dialog and nothing is sent.
                if(type == 1){

                    if(getCurrentItem() == 0){
                        sendFlurryEvent(true, "my_account","e-Voucher");
                    }else {
                        sendFlurryEvent(true, "my_account","Parking");
                    }

                    gotoMyAccountPage();
                }


            }
        });

        dialog.setContentView(promptView);
        // Not cancelable, so the back key does not close it and the user has to press one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * First step of a parking redemption: onCRMyInformation checks the returned profile for an IU
     * value before any confirmation appears.
     */
    private void getUserInfo(){
        WSListenerImpl listenerImpl = new WSListenerImpl(getActivity());
        WSHelper ws = new WSHelper("changi-rewards-profile/");
        ws.getCRMyInformation(listenerImpl, true, null);
    }

    private void showErrorDialog(String logResponse, String strRequestUrl){
        String strMessage = "";
        // If the response is null or has no readable "detail", strMessage keeps its initial value
        // and the dialog choice below falls to the default branch.
        if(logResponse != null) {
            try {
                JSONObject jso = new JSONObject(logResponse);
                strMessage = jso.getString("detail");
                if (strMessage != null) {
                    // When "detail" holds a JSON array, getString returns its JSON text, so the
                    // brackets mark it. The loop overwrites the message with each element, leaving
                    // the last, e.g. ["A","B"] gives "B".
                    if (strMessage.trim().startsWith("[") && strMessage.trim().endsWith("]")) {

                        JSONArray jsa = jso.getJSONArray("detail");
                        for (int i = 0; i < jsa.length(); i++) {
                            Object row = jsa.get(i);
                            strMessage = row.toString();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Requests are told apart by the path given to WSHelper. The two known server texts get
        // localized dialogs and any other text goes to the standard error dialog; both issuance
        // branches first send a failed Flurry event.
        if ("changi-rewards-voucher-issuance/".equalsIgnoreCase(strRequestUrl)) {
            sendFlurryEvent(false,"", "e-Voucher");
            switch (strMessage){
                case "NOT ENOUGH POINTS TO REDEEM":
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("You do not have sufficient points available for e-Voucher redemption."), getResources().getString(R.string.ok_button));
                    break;
                case "VOUCHER IS NOT REDEEMABLE":
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Sorry, your e-Voucher redemption was unsuccessful. Please try again later."), getResources().getString(R.string.ok_button));
                    break;
                default:
                    Helpers.showErrorAlertDialogWithStandardMsg(
                            getActivity(), strMessage, null,
                            getFragmentManager());
                    break;
            }
        } else if ("changi-rewards-carpark-issuance/".equalsIgnoreCase(strRequestUrl)) {
            sendFlurryEvent(false,"", "Parking");
            switch (strMessage){
                case "NOT ENOUGH POINTS TO REDEEM":
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("You do not have sufficient points available for e-Voucher redemption."), getResources().getString(R.string.ok_button));
                    break;
                case "VOUCHER IS NOT REDEEMABLE":
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Sorry, your e-Voucher redemption was unsuccessful. Please try again later."), getResources().getString(R.string.ok_button));
                    break;
                default:
                    Helpers.showErrorAlertDialogWithStandardMsg(
                            getActivity(), strMessage, null,
                            getFragmentManager());
                    break;
            }
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(
                    getActivity(), strMessage, null,
                    getFragmentManager());
        }

    }

    /**
     * Puts the member information page in the same container and adds it to the back stack, so
     * back returns here. onCRMyInformation sends the user there when no IU is on file.
     */
    private void gotoMyInfo(){
        CRMyInformationFragment crRedeemCatalogueFragment = CRMyInformationFragment.newInstance(this.myChangiFragment, null);
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.addToBackStack(null);
        tx.replace(R.id.frmCRRedeemCatalogue, crRedeemCatalogueFragment);
        tx.commit();
    }


    /**
     * Passes this fragment's class name as the current-screen label for the reauthentication page.
     */
    private void GoToReauthenticationPage(String strCurrentScreen) {
        CRReauthenticationFragment crReauthenticationFragment = CRReauthenticationFragment.newInstance(myChangiFragment, strCurrentScreen);
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.frmCRRedeemCatalogue, crReauthenticationFragment);
        tx.addToBackStack(null);
        tx.commit();
    }

    /**
     * Sends device_id, which getERewardsCardPermission fills earlier in the same flow, with the
     * barcode from the main rewards bundle.
     */
    private void getCRECard() {
        Bundle b = CRMainFragment.GetCRMainDetailDataBundle();
        String barcode = b.getString("barcode");
        String api_version = MyChangiFragment.ANDROID_ID;
        WSHelper ws = new WSHelper("changi-rewards-ecard/");
        ws.getCRECard(new WSListenerImpl(getActivity()), true, device_id, Prefs.getUserID(), barcode, member_id, api_version);
    }

    private void getERewardsCardPermission() {
        // The token is looked up only while device_id is still empty, so one lookup serves later
        // e-card calls.
        if(device_id.equalsIgnoreCase(""))
        {
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        }
        String api_version = Main.ANDROID_ID;
        WSHelper ws = new WSHelper("CheckCRECardPermission");
        ws.CheckCRECardPermission(new WSListenerImpl(getActivity()), true, api_version, Prefs.getUserID());

    }

    /**
     * Unlike the other transactions here, this back-stack entry is named, so
     * FragmentManager.popBackStack can target it by that name.
     */
    private void gotoViewCard(Bundle bundle) {
        CRViewCardFragment crViewCardFragment = CRViewCardFragment.newInstance(this.myChangiFragment);
        crViewCardFragment.setArguments(bundle);
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.addToBackStack("CRMainFragment");
        tx.replace(R.id.frmCRRedeemCatalogue, crViewCardFragment);
        tx.commit();
    }

    private void gotoMyAccountPage(){
        CRMyAccountFragment crMyAccountFragment = new CRMyAccountFragment();
        Bundle bundle = new Bundle();
        // Tells the account page which tab to open: 2 after an e-voucher redemption, 1 after a
        // parking one.
        if(getCurrentItem() == 0) {
            bundle.putInt("CurrentTab", 2);
        }else {
            bundle.putInt("CurrentTab", 1);
        }
        bundle.putString("RedeemVoucherValueJSON", strRedeemValueJSON);
        crMyAccountFragment.setArguments(bundle);
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.addToBackStack(null);
        tx.replace(R.id.frmCRRedeemCatalogue,crMyAccountFragment);
        tx.commit();
    }

    /**
     * Handler for Redeem Now. The e-voucher tab goes straight to the confirmation dialog, while
     * the parking tab must first fetch the profile for the IU check.
     */
    private class GoToRedeemPage implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Runs first so an empty field is reset to 1 and recalculated before isSufficient is
            // read.
            HideKeyboardAndCalculate();
            if(isSufficient){
                getCurrentItem();
                switch (getCurrentItem()){
                    case 0:
                        // The quantity text fills the confirmation pattern's %s as it is typed,
                        // e.g. "2".
                        showConfirmationDialog(getString(R.string.Redeem_Confimation_Title), String.format(getString(R.string.Redeem_Confirmation_Text), etQuantity.getText().toString()), 0);
                        break;
                    case 1:
                        getUserInfo();
                        break;
                }
            }else {
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Insufficient Points"), getString(R.string.ok_button));
            }

            // The analytics call runs on every tap, whether a dialog or an error follows.
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.evar3", "Redeem Now");
            contextData.put("s.prop3", "Redeem Now");
            Analytics.trackAction("s.event5", contextData);
        }
    }

    /**
     * Keeps the labels it was built with, so setProgrammeYear installs a new instance whenever the
     * labels change.
     */
    private class TypeChoose implements View.OnClickListener{

        private String[] items = new String[] {};
        public TypeChoose(String[] itemString){
            this.items = itemString;
        }
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);
            try{
                final int size = this.items.length;

                //Selection type choose Dialog
                AlertDialog.Builder builderSaveImage = new AlertDialog.Builder(getActivity());
                builderSaveImage.setTitle(local.getNameLocalized("Please Select One"))
                        .setItems(this.items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tvProgrammeYear.setText(items[which]);
                                // Removing the prefix recovers the bare year sent with issuance
                                // requests.
                                PROGRAMME_REDEEM_YEAR = items[which].replace(ProgrammeYear,"").trim();

                                // With a single year listed, only the current programme is
                                // offered.
                                if(size == 1)
                                    setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue);
                                else {
                                    // With two years, the index depends on list order. When
                                    // isCurrent is false the later year is second, so index 0 is
                                    // the previous programme and index 1 the current one; when
                                    // isCurrent is true it is the other way round.
                                    switch (which) {
                                        case 0:
                                        {
                                            if (isCurrent)
                                                setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue);
                                            else
                                                setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue);
                                            break;
                                        }
                                        case 1:
                                        {
                                            if(isCurrent)
                                                setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue);
                                            else
                                                setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue);

                                            break;
                                        }
                                    }
                                }
                                // Recalculates with the newly chosen year's available points and
                                // voucher value.
                                setTextPointsRedeem();

                                HashMap<String, Object> contextData = new HashMap<String, Object>();
                                contextData.put("s.evar46", items[which]);
                                contextData.put("s.prop46", items[which]);
                                Analytics.trackAction("s.event61", contextData);
                            }
                        })
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSaveImage.create().show();

            }catch(Exception e){
                e.printStackTrace();
            }

            // Sent every time the year selector is tapped, even if the dialog is then cancelled.
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.evar16", "YEAR_REDEEM");
            contextData.put("s.prop16", "YEAR_REDEEM");
            Analytics.trackAction("s.event29", contextData);
        }
    }

    private void initData()
    {
        String total_point_expiring = "";
        try {

            Log.d("EvveRiaID", "initData>> " + Prefs.getCrOfflineData());

            // Works only from the offline profile cached in Prefs; the redemption callbacks update
            // that cache before calling initData again.
            JSONObject joData = new JSONObject(Prefs.getCrOfflineData());
            JSONObject jo = joData.getJSONObject("results");
            String totalEvouchers = jo.get("total_voucher_value").toString();
            // total_voucher_value is shown with a "$" prefix exactly as cached.
            tvMyEVouchers.setText("$" + totalEvouchers);

            if (jo.has("member_id")) {
                member_id = jo.getString("member_id");
            }

            if (jo.has("email")) {
                email = jo.getString("email");
            }

            double points_expiring = 0.0;
            // "current" is read as JSON text and parsed again. A missing or empty
            // total_point_expiring becomes "0" before it is parsed and formatted.
            if(jo.has("current")){
                String strCurrent = jo.getString("current");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(strCurrent);
                    jsonObject.getString("without_holding_points");
                    total_point_expiring = jsonObject.getString("total_point_expiring");
                    jsonObject.getString("expired_date");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(total_point_expiring == null || total_point_expiring.equals(""))
                {
                    total_point_expiring = "0";
                }

                try {

                    points_expiring = Double.parseDouble(total_point_expiring);
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                }

                // Stores the formatted figure in Prefs, e.g. "2500" becomes "2,500".
                Prefs.setCRPoints(formatter.format(Float.parseFloat(total_point_expiring)));
            }

            // Stays 0 when the cache has no current programme.
            tvTotalPoints.setText(formatter.format(points_expiring));

            // getString on an object value returns its JSON text, which
            // setPointsAccordingToProgrammeYear parses again later.
            strPreviousProgramme = jo.getString("previous");
            strCurrentProgramme = jo.getString("current");

            Bundle bundle = getArguments();
            // results[0] is the current year's voucher value and results[1], if present, the
            // previous one. With a single entry, prevRedeemVoucherValue keeps whatever it held
            // before.
            if(bundle.containsKey("RedeemVoucherValueJSON")){
                strRedeemValueJSON = bundle.getString("RedeemVoucherValueJSON");
                JSONArray results = new JSONObject(strRedeemValueJSON).getJSONArray("results");
                currentRedeemVoucherValue = ((JSONObject) results.get(0)).getInt("value");
                if(results.length() > 1)
                    prevRedeemVoucherValue = ((JSONObject) results.get(1)).getInt("value");

                Log.d("RedeemValue", " prev is " + prevRedeemVoucherValue + " current is " + currentRedeemVoucherValue);
            }

            String strMyRedeemPoint = jo.getJSONArray("redeem_my_points").toString();

            // The returned flag is stored in the field so TypeChoose can map list positions to
            // programmes.
            isCurrent = setProgrammeYear(strMyRedeemPoint);

            String carpark_boxes = jo.getJSONArray("carpark_boxes").toString();

            addCarParkDuration(carpark_boxes);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts on the programme shown first in the list: the current one when isCurrent is true,
        // otherwise the previous one.
        if(isCurrent)
            setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue);
        else
            setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue);

        setTextPointsRedeem();
    }

    /**
     *  Set the programme year options according to the responded JSON from web service
     * @param strRedeemMyPoint String programme option responded JSON string
     * @return false if the second programme year is later than the first one, true otherwise
     */
    private boolean setProgrammeYear(String strRedeemMyPoint){
        JSONArray arRedeemMyPoint = null;
        boolean isCurrent = true;
        try {
            arRedeemMyPoint = new JSONArray(strRedeemMyPoint);
            // Each label is the prefix plus the raw array entry, e.g. entries 10 and 11 become
            // ProgrammeYear + "10" and ProgrammeYear + "11".
            arrProgrammeYear = new String[arRedeemMyPoint.length()];
            for (int i = 0; i < arRedeemMyPoint.length() ; i++ )
            {
                arrProgrammeYear[i] = ProgrammeYear + arRedeemMyPoint.getString(i);
            }

            // Replaces the selector's listener so it holds these labels rather than the earlier
            // array.
            layoutProgrammeYear.setOnClickListener(new TypeChoose(arrProgrammeYear));
            tvProgrammeYear.setText(arrProgrammeYear[0]);

            // The first label is shown and preselected. Its year is parsed back out so it can be
            // compared and stored as the year to send.
            int PROGRAMME_YEAR = Integer.parseInt(arrProgrammeYear[0].replace(ProgrammeYear,"").trim());
            PROGRAMME_REDEEM_YEAR = PROGRAMME_YEAR +"";

            // Only a list of exactly two years is compared. With entries 10 and 11 the second is
            // later, so false is returned and index 0 is treated as the previous programme.
            if(arrProgrammeYear.length == 2 && Integer.parseInt(arrProgrammeYear[1].replace(ProgrammeYear,"").trim()) > PROGRAMME_YEAR)
            {
                isCurrent = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is returned instead of written to the field; initData stores it.
        return isCurrent;
    }

    /**
     * Set point values and redeem value according to responded JSON string and currently selected programme year
     * @param strProgramme String responded JSON programme string
     * @param RedeemVoucher int redeem voucher point values
     */
    private void setPointsAccordingToProgrammeYear(String strProgramme, int RedeemVoucher){

        String total_active_voucher = "";
        String total_point_expiring = "";

        try {
            // Reads only the two point counts; the result of the expired_date read is not kept.
            JSONObject jsonObject = new JSONObject(strProgramme);
            total_active_voucher = jsonObject.getString("without_holding_points");
            total_point_expiring = jsonObject.getString("total_point_expiring");
            jsonObject.getString("expired_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing field leaves the empty initial value, which is replaced with "0" so the
        // integer parse below succeeds.
        if(total_active_voucher == null || total_active_voucher.equals(""))
        {
            total_active_voucher = "0";
        }

        if(total_point_expiring == null || total_point_expiring.equals(""))
        {
            total_point_expiring = "0";
        }

        // Available points exclude holding points and drive the balance. pointsInclusiveHolding is
        // display only.
        this.pointsAvailable = Integer.parseInt(total_active_voucher.trim());
        this.pointsInclusiveHolding = Integer.parseInt(total_point_expiring.trim());

        setPointsText(this.tvPointsInclusiveHolding, this.getString(R.string.PointsInclusiveHolding), this.pointsInclusiveHolding);
        setPointsText(this.tvPointsAvailable, this.getString(R.string.PointsAvaliable), this.pointsAvailable);

        // Set Redeem Voucher Value
        RedeemVoucherValue = RedeemVoucher;
    }
    /**
     * Send Success or Fail flurry event for redeem
     * @param isSuccess boolean - sent flurry event whether success
     */
    private void sendFlurryEvent(boolean isSuccess, String next, String type){
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("success", isSuccess?"1":"0");
        // The quantity is read from the text field as typed. next is the destination label after a
        // success and empty after a failure.
        properties.put("quantity", etQuantity.getText().toString());
        properties.put("next", next);
        properties.put("type", type);
        FlurryHelper.sendFlurryEvent("Changi Rewards Detail Redeem My Points Redeem Now click", properties);
    }

    /**
     * A new instance is made for each request. Its overrides call the parent handler first and
     * then update this fragment's cache, dialogs or navigation.
     */
    private class WSListenerImpl extends WSListener{
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRRedeemVoucher(String resultString) {
            super.onCRRedeemVoucher(resultString);
            Log.d("EvveRiaID", "onCRRedeem str >> " +resultString);

            try{
                JSONObject joResult = new JSONObject(resultString);
                JSONObject jo = joResult.getJSONObject("results");

                // A value of "-1" for either total is stored in the cache as an empty string; any
                // other value is stored as trimmed.
                String total_point_expiring = jo.getString("total_point_expiring").trim();
                String total_point = jo.getString("point").trim();
                int total_active_voucher = jo.getInt("total_active_voucher");
                int total_voucher_value = jo.getInt("total_voucher_value");

                // The reply is merged into the cached profile in Prefs rather than kept in fields,
                // because initData reads only that cache.
                JSONObject joData = new JSONObject(Prefs.getCrOfflineData());
                JSONObject crdata = joData.getJSONObject("results");

                if(total_point_expiring.equals("-1")) {
                    crdata.put("total_point_expiring", "");
                }else {
                    crdata.put("total_point_expiring", ""+total_point_expiring);
                }

                if(total_point.equals("-1")) {
                    crdata.put("point", "");
                }else{
                    crdata.put("point", ""+total_point);
                }

                // Replacing the year list lets initData rebuild the selector from the server's
                // latest list.
                crdata.put("redeem_my_points", jo.getJSONArray("redeem_my_points"));

                if(jo.has("current")){
                    JSONObject newJSONObject = null;
                    JSONObject current = null;
                    // falls back to "0" if the current programme's points cannot be read
                    total_point_expiring = "";
                    try {
                        newJSONObject = jo.getJSONObject("current");
                        // Each field of the cached current object is overwritten from the reply.
                        // If the reply or the cache lacks one, the remaining fields are skipped
                        // and the fallback below applies.
                        current = crdata.getJSONObject("current");
                        current.put("without_holding_points",newJSONObject.getString("without_holding_points"));
                        total_point_expiring = newJSONObject.getString("total_point_expiring");
                        current.put("total_point_expiring",total_point_expiring);
                        current.put("expired_date", newJSONObject.getString("expired_date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(total_point_expiring == null || total_point_expiring.equals(""))
                    {
                        total_point_expiring = "0";
                    }
                    Prefs.setCRPoints(formatter.format(Float.parseFloat(total_point_expiring)));
                }

                // The previous programme is updated the same way, but only when the reply includes
                // it and the cache already holds a previous object.
                if(jo.has("previous")){
                    JSONObject newJSONObject = null;
                    JSONObject previous = null;
                    try {
                        newJSONObject = jo.getJSONObject("previous");
                        previous = crdata.getJSONObject("previous");
                        previous.put("without_holding_points",newJSONObject.getString("without_holding_points"));
                        previous.put("total_point_expiring",newJSONObject.getString("total_point_expiring"));
                        previous.put("expired_date", newJSONObject.getString("expired_date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The active e-voucher count is written both into the cache and into its own Prefs
                // entry.
                crdata.put("total_active_voucher", total_active_voucher);
                Prefs.setCRTotalActiveEVoucher(total_active_voucher);

                crdata.put("total_voucher_value", total_voucher_value);
                Log.d("EvveRiaID", "update cr pref >>>" + joData.toString());
                // Saving before initData is needed; otherwise the screen would redraw from the old
                // points.
                Prefs.setCrOfflineData(joData.toString());

            }catch (JSONException e){
                e.printStackTrace();
            }

            // Runs even if the merge failed, then opens the type 1 success dialog that leads to
            // the e-card or My Account.
            initData();
            showConfirmationDialog(getString(R.string.EvveRia), local.getNameLocalized("Your redemption is successful."), 1);
        }

        @Override
        public void onCRParkingIssuance(String resultString) {
            super.onCRParkingIssuance(resultString);


            try{
                JSONObject joResult = new JSONObject(resultString);
                JSONObject jo = joResult.getJSONObject("results");

                String total_point_expiring = jo.getString("total_point_expiring").trim();
                String total_point = jo.getString("point").trim();
                int total_active_voucher = jo.getInt("total_active_voucher");
                int total_voucher_value = jo.getInt("total_voucher_value");

                JSONObject joData = new JSONObject(Prefs.getCrOfflineData());
                JSONObject crdata = joData.getJSONObject("results");

                // A value of "-1" is stored as an empty string, the same way as in the voucher
                // handler.
                if(total_point_expiring.equals("-1")) {
                    crdata.put("total_point_expiring", "");
                }else {
                    crdata.put("total_point_expiring", ""+total_point_expiring);
                }

                if(total_point.equals("-1")) {
                    crdata.put("point", "");
                }else{
                    crdata.put("point", ""+total_point);
                }

                if(jo.has("current")){
                    JSONObject newJSONObject = null;
                    JSONObject current = null;
                    // falls back to "0" if the current programme's points cannot be read
                    total_point_expiring = "";
                    try {
                        newJSONObject = jo.getJSONObject("current");
                        current = crdata.getJSONObject("current");
                        current.put("without_holding_points",newJSONObject.getString("without_holding_points"));
                        total_point_expiring = newJSONObject.getString("total_point_expiring");
                        current.put("total_point_expiring",total_point_expiring);
                        current.put("expired_date", newJSONObject.getString("expired_date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(total_point_expiring == null || total_point_expiring.equals(""))
                    {
                        total_point_expiring = "0";
                    }
                    // Stores the refreshed current-programme points, e.g. "1500" becomes "1,500".
                    Prefs.setCRPoints(formatter.format(Float.parseFloat(total_point_expiring)));
                }

                if(jo.has("previous")){
                    JSONObject newJSONObject = null;
                    JSONObject previous = null;
                    try {
                        newJSONObject = jo.getJSONObject("previous");
                        previous = crdata.getJSONObject("previous");
                        previous.put("without_holding_points",newJSONObject.getString("without_holding_points"));
                        previous.put("total_point_expiring",newJSONObject.getString("total_point_expiring"));
                        previous.put("expired_date", newJSONObject.getString("expired_date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                crdata.put("total_active_voucher", total_active_voucher);
                Prefs.setCRTotalActiveEVoucher(total_active_voucher);

                crdata.put("total_voucher_value", total_voucher_value);
                Log.d("EvveRiaID", "update cr pref >>>" + joData.toString());
                // Saved before initData rereads the cache and refreshes the points shown for the
                // selected year.
                Prefs.setCrOfflineData(joData.toString());

            }catch (JSONException e){
                e.printStackTrace();
            }

            initData();
            showConfirmationDialog(getString(R.string.EvveRia), local.getNameLocalized("Your redemption is successful."), 1);
        }


        @Override
        public void onCRMyInformation(String str) {
            super.onCRMyInformation(str);

            // A null profile is ignored, so no dialog opens.
            if(str != null)
            {
                // The raw profile is saved to Prefs and then read back from there before parsing.
                Prefs.setCRMyInformation(str);

                try
                {
                    JSONObject CRMyInformation = new JSONObject(Prefs.getCRMyInformation());
                    JSONObject joResult = CRMyInformation.getJSONObject("results");

                    String mobileNumber = joResult.getString("IU");
                    Log.d("RedeemDebug", "IU = " + mobileNumber);
                    // A non-empty IU value leads to the parking confirmation, whose %s is filled
                    // with timeForParking. An empty one shows an alert whose OK opens the member
                    // information page.
                    if(!mobileNumber.isEmpty())
                    {
                        showConfirmationDialog(getString(R.string.Redeem_Confimation_Title), String.format(local.getNameLocalized("You have requested to redeem for %s parking. Upon confirmation, no refund or exchange for other items is allowed."), timeForParking), 0);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getResources().getString(R.string.EvveRia));
                        alertDialog.setMessage(local.getNameLocalized("Please update your In-Vehicle Unit (IU) number under your member\u2019s profile. Each IU number can be linked to only one member."));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gotoMyInfo();
                            }
                        });
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCRECard(String resultString) {
            super.onCRECard(resultString);
            Log.d("onCRECard", "result >> " + resultString);

            JSONObject newJSONObject = null;
            try {
                newJSONObject = new JSONObject(resultString);
                // If "results" is missing, the checks below run on the top-level object instead.
                try {
                    newJSONObject = newJSONObject.getJSONObject("results");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // login_needed true opens reauthentication and false fetches the e-card. A reply
                // without the flag opens the card view with the main rewards bundle.
                if(newJSONObject.has("login_needed")){
                    boolean isLoginNeed = newJSONObject.getBoolean("login_needed");
                    if(isLoginNeed){
                        GoToReauthenticationPage("CRRedeemCatalogueFragment");
                    }else{
                        getCRECard();
                    }
                }else
                {
                    gotoViewCard(CRMainFragment.GetCRMainDetailDataBundle());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String logResponse, String strRequestUrl) {
            super.onWSError(logResponse, strRequestUrl);
            showErrorDialog(logResponse, strRequestUrl);
        }

        @Override
        public void onWSError(String logResponse, String statusCode,
                              String request, String strRequestUrl) {
            super.onWSError(logResponse, statusCode, request, strRequestUrl);
            showErrorDialog(logResponse, strRequestUrl);
        }
    }

    private void addCarParkDuration(String carpark_boxes){
        JSONArray jsonArray = null;
        try {
            // Each carpark box object becomes one grid cell. The column count equals the box
            // count, so all boxes sit in a single row.
            jsonArray = new JSONArray(carpark_boxes);

            final int length = jsonArray.length();

            final ArrayList<JSONObject> arParking = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                arParking.add((JSONObject) jsonArray.getJSONObject(i));
            }
            final CRParkingPointsAdapter pointsAdp = new CRParkingPointsAdapter(getActivity(), local, arParking);
            gridPoints.setNumColumns(length);

            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) layoutParking.getLayoutParams();

            // Margins are given in pixels: 150 on each side for up to two boxes, 80 for three or
            // more.
            if(length <= 2){
                params.setMargins(150, 30, 150, 0);
            }else {
                params.setMargins(80, 30, 80, 0);
            }
            layoutParking.setLayoutParams(params);
            gridPoints.setAdapter(pointsAdp);

            // The first box is preselected. For duration 2, its localized format word is appended
            // after a space, and its points become the unit price. An empty array throws on
            // get(0); the catch leaves the earlier parking values in place.
            try {
                JSONObject objSelectedParking = (JSONObject) arParking.get(0);
                timeForParking = objSelectedParking.getString("duration")+" "+local.getNameLocalized(objSelectedParking.getString("format"));
                rebateValue = Double.parseDouble(objSelectedParking.get("rebate_value").toString());
                RedeemParkingValue = objSelectedParking.getInt("points");
                setTextPointsRedeem();
            }catch ( Exception ex){
                ex.printStackTrace();
            }

            gridPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter highlights the tapped cell. The fields below are then updated
                    // from the same box and the points recalculated.
                    pointsAdp.setSelectedItem(position);

                    try {
                        JSONObject objSelectedParking = (JSONObject) arParking.get(position);
                        timeForParking = objSelectedParking.getString("duration")+" "+local.getNameLocalized(objSelectedParking.getString("format"));
                        rebateValue = Double.parseDouble(objSelectedParking.get("rebate_value").toString());
                        RedeemParkingValue = objSelectedParking.getInt("points");

                        setTextPointsRedeem();

                        HashMap<String, Object> contextData = new HashMap<String, Object>();
                        // The analytics label is the same duration text that fills timeForParking.
                        contextData.put("s.evar50", objSelectedParking.getString("duration")+" "+local.getNameLocalized(objSelectedParking.getString("format")));
                        contextData.put("s.prop50", objSelectedParking.getString("duration")+" "+local.getNameLocalized(objSelectedParking.getString("format")));
                        Analytics.trackAction("s.event67", contextData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("RedeemDebug", "rebateValue >> " + rebateValue);
                    Log.d("RedeemDebug", "timeForParking >> " + timeForParking);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one cell for the box at index new_values and appends it to the given layout. The cell
     * whose index equals selectedView gets the filled background and white text; the others get
     * the bordered background and purple text.
     */
    public void addViewsToScreen(final JSONArray jsonArray, final LinearLayout layoutParking, final int new_values, final int selectedView, final int totalRows)
    {
        View containerView = getActivity().getLayoutInflater().inflate(R.layout.cell_parking_points, null);

        TextView txtParkingPoints = (TextView)containerView.findViewById(R.id.txtParkingPoints);
        LinearLayout layoutCellParking = (LinearLayout)containerView.findViewById(R.id.layoutCellParking);

        // The tag stores the cell's index so the click handler can tell which box was pressed.
        containerView.setTag(new_values);

        final int sdk = Build.VERSION.SDK_INT;
        if(selectedView == new_values)
        {

            // Below Jelly Bean only the older setBackgroundDrawable call exists, so both branches
            // pick the call by SDK level.
            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                layoutCellParking
                        .setBackgroundDrawable( ContextCompat.getDrawable(getActivity(), R.drawable.cr_darkpurple_fill_round) );
            } else {
                layoutCellParking.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.cr_darkpurple_fill_round) );
            }
            txtParkingPoints.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else
        {
            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                layoutCellParking
                        .setBackgroundDrawable( ContextCompat.getDrawable(getActivity(), R.drawable.cr_dark_purple_border) );
            } else {
                layoutCellParking.setBackground( ContextCompat.getDrawable(getActivity(), R.drawable.cr_dark_purple_border) );
            }

            txtParkingPoints.setTextColor(getActivity().getResources().getColor(R.color.cr_dark_purple));
        }

        try {
            final JSONObject obj = jsonArray.getJSONObject(new_values);
            String txtTitle =  obj.getString("duration")+"\n"+obj.getString("text");
            // Cell text is three lines: duration, text, then the points in brackets, e.g. "(300
            // Points)".
            String txtPoints = txtTitle +"\n"+"("+obj.getString("points")+" Points)";
            txtParkingPoints.setText(txtPoints);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickposition = (int) v.getTag();
                    Log.d("RedeemDebug", "click position = " + clickposition);
                    try {
                        // Only rebateValue is updated here. Unlike the grid handler, this leaves
                        // timeForParking and RedeemParkingValue unchanged.
                        rebateValue = Double.parseDouble(obj.get("rebate_value").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("RedeemDebug", "rebateValue >> " + rebateValue);
                    // All cells are cleared and rebuilt with the clicked index as the selection,
                    // so exactly one of the totalRows cells is highlighted.
                    layoutParking.removeAllViews();
                    for (int i = 0;i<totalRows; i++) {
                        addViewsToScreen(jsonArray, layoutParking, i, clickposition, totalRows);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        layoutParking.addView(containerView);

    }

    /**
     * Toogle E-Voucher and Parking screen when tab e-voucher / parking is clicked
     *
     * @param tab int - which tab clicked (0 = e-Voucher, 1= parking)
     */
    public void toogleClickListener(int tab){
        // The tab is stored before recalculating, because setTextPointsRedeem reads it to choose
        // between the voucher and parking unit price.
        setCurrentItem(tab);
        setTextPointsRedeem();
        switch (tab) {
            case 0:
                ClickEVoucherToogle();
                break;
            case 1:
                ClickParkingToogle();
                break;
            default:
                break;
        }

        HashMap<String, Object> contextData = new HashMap<String, Object>();
        // Anything other than 0 is reported as "Parking".
        contextData.put("s.evar3", tab==0?"e-Voucher":"Parking");
        contextData.put("s.prop3", tab==0?"e-Voucher":"Parking");
        Analytics.trackAction("s.event66", contextData);
    }

    /**
     * Shows the e-voucher panel, hides the parking grid and gives the e-voucher toggle its "_ro"
     * icon.
     */
    private void ClickEVoucherToogle(){
        layoutEVoucher.setVisibility(View.VISIBLE);
        layoutParking.setVisibility(View.GONE);
        imgEvoucher.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_toggle_e_voucher_ro));
        imgParking.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_toggle_parking));
        txtCRTitle.setText(local.getNameLocalized("Changi Rewards e-Voucher"));
        txtDescription.setText(local.getNameLocalized("e-Vouchers can be used at participating\nshopping and dining outlets in Changi Airport"));
    }

    /**
     * Reverse of ClickEVoucherToogle: shows the parking grid and gives the parking toggle its
     * "_ro" icon.
     */
    private void ClickParkingToogle()
    {
        layoutParking.setVisibility(View.VISIBLE);
        layoutEVoucher.setVisibility(View.GONE);
        imgEvoucher.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_toggle_e_voucher));
        imgParking.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_toggle_parking_ro));
        txtCRTitle.setText(local.getNameLocalized("Parking Duration"));
        txtDescription.setText(local.getNameLocalized("Parking redemption will automatically be tied to your vehicle IU number and can be used at Changi Airport T2 Car Park, T3 Car Park 3A & 3B, T4 Car Park 4A & 4B and South Car Park only."));
    }

    /**
     *  @param currentTab the tab to select
     */
    private void setCurrentItem(int currentTab) {
        mCurrentTab = currentTab;
    }

    /**
     * @return the currentTab
     */
    private int getCurrentItem() {
        return mCurrentTab;
    }

}
