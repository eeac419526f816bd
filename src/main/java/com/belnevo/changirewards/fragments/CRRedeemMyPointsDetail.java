/*
 * Shows one redeemable item, passed in as a CRRedeemObject under the fragment argument
 * "CRRedeemObj", lets the user choose a quantity, and sends the redemption to a web service.
 * initData reads the cached rewards JSON from Prefs, picks the current or previous programme-year
 * points block, and fills the views. setTextPointsRedeem then compares quantity times redeemValue
 * with pointsAvailable and sets the isSufficient flag and the button states. Redeem opens a
 * confirmation dialog directly for e-vouchers; for parking it first fetches the profile and checks
 * it for an IU value. Confirming calls the matching issuance endpoint through WSListenerImpl,
 * which merges the reply into the cache, reruns initData and shows a success dialog. That dialog's
 * button refetches the profile through CRMyInfoListener and then opens CRMyRewardsFragment; errors
 * from either listener go to showErrorDialog.
 */
package com.belnevo.changirewards.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.changirewards.CRMyRewardsFragment;
import com.belnevo.changirewards.models.CRRedeemObject;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements TextWatcher itself, so every change to txtQty, typed or set in code, reaches
 * afterTextChanged and recomputes quantity and the points summary.
 */
public class CRRedeemMyPointsDetail extends RootFragment implements TextWatcher {


    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.addQty)
    TextView addQty;
    @BindView(R.id.detuctQty)
    TextView detuctQty;
    @BindView(R.id.imgHeader)
    ImageView imgHeader;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.txtRedeemName)
    TextView txtRedeemName;
    @BindView(R.id.txtRedeemPoints)
    TextView txtRedeemPoints;
    @BindView(R.id.txtValue)
    TextView txtValue;
    @BindView(R.id.txtQty)
    EditText txtQty;
    @BindView(R.id.btnRedeem)
    Button btnRedeem;
    /**
     * Set only by newInstance and shown in the toolbar after passing through
     * local.getNameLocalized in onCreateView.
     */
    private String title;
    @BindView(R.id.tvPointsBalance)
    TextView tvPointsBalance;
    private TextView tvPointsInclusiveHolding;


    private CRRedeemMyPointsDetail frag;
    private View rootView;
    private TextView tvPointsRequired;
    /**
     * Items to redeem, starting at 1. The minus button never takes it below 1, but typing can set
     * it to 0, which onClickRedeem rejects.
     */
    private int quantity = 1;

    /**
     * Parsed from "without_holding_points" of the chosen programme year; it is the budget that
     * setTextPointsRedeem checks quantity * redeemValue against.
     */
    private int pointsAvailable;
    /**
     * Becomes false once the required points exceed pointsAvailable. While false, the plus button
     * does nothing and onClickRedeem shows an error instead of redeeming.
     */
    private boolean isSufficient = true;
    private String device_id = "";
    private String member_id = "";
    private String email = "";
    /**
     * Raw JSON text of the cached "previous" and "current" objects, kept as strings and parsed
     * again by setPointsAccordingToProgrammeYear.
     */
    private String strPreviousProgramme = "";
    private String strCurrentProgramme = "";
    /**
     * onCreateView replaces this with its localized form plus a trailing space.
     */
    String ProgrammeYear = "Programme Year";
    /**
     * Parsed from "total_point_expiring" of the chosen programme year, next to pointsAvailable.
     */
    private int pointsInclusiveHolding;
    private CRRedeemObject.CategoryIDType categoryIDType;
    String[] arrProgrammeYear;
    /**
     * Copied from crObj.getProgrammeYear() and sent as text with both the voucher and the parking
     * issuance requests.
     */
    String PROGRAMME_REDEEM_YEAR = "";
    String strRedeemValueJSON = "";
    boolean isCurrent = true;
    private CRRedeemObject crObj;
    /**
     * Groups thousands with commas and keeps no decimals, so 12345.6 becomes "12,346". Used for
     * the points string stored through Prefs.setCRPoints.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    private int currentRedeemVoucherValue = 0;
    private int prevRedeemVoucherValue = 0 ;
    /**
     * One dialog slot is shared by the confirmation and success dialogs; each show method
     * dismisses whatever is showing before it builds a new one.
     */
    private Dialog dialog;
    /**
     * Point cost of one item, from crObj.getRedeemValue(). It stays 0 when no item argument is
     * found, and then any quantity counts as affordable.
     */
    private int redeemValue = 0;

    /**
     * Refreshed from crObj just before a parking request; it keeps its last value when crObj is
     * null.
     */
    private double rebateValue = 0 ;
    /**
     * Stays 0 unless setCurrentItem changes it; the success dialog reads it through getCurrentItem
     * to choose between the e-Voucher and Parking labels.
     */
    private int mCurrentTab = 0;

    /**
     * Stores the title on a field rather than in the arguments. initData still expects the item in
     * the arguments under "CRRedeemObj"; without it only the points summary is computed.
     */
    public static CRRedeemMyPointsDetail newInstance(String title) {
        CRRedeemMyPointsDetail frag = new CRRedeemMyPointsDetail();
        frag.frag = frag;
        frag.title = title;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and then bound by ButterKnife, so every @BindView field is
        // usable from here on.
        rootView = inflater.inflate(R.layout.cr_redeem_voucher_detail, null, false);
        ButterKnife.bind(this, rootView);

        // Gives the title bar a top margin equal to the status bar height.
        int sbHeight = Helpers.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams titleBarParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarParam.setMargins(0, sbHeight, 0, 0);
        titleBar.setLayoutParams(titleBarParam);
        setCustomToolbarWithWhiteText(rootView, local.getNameLocalized(title), ContextCompat.getColor(getContext(), R.color.transparent));

        tvPointsRequired = (TextView) rootView.findViewById(R.id.tvPointsRequired);
        tvPointsInclusiveHolding = (TextView) rootView.findViewById(R.id.tvPointsInclusiveHolding);
        ProgrammeYear = local.getNameLocalized(ProgrammeYear) + " ";
        // Runs before the text watcher is attached, so redeemValue, pointsAvailable and
        // categoryIDType are already set when the next setText triggers afterTextChanged.
        initData();

        // The listener must be attached before this setText, so that setting "1" runs
        // afterTextChanged and computes the summary for quantity 1.
        txtQty.addTextChangedListener(this);
        txtQty.setText("" + quantity);
        txtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action closes the keyboard and restores an empty field to 1;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    HideKeyboardAndCalculate();
                    return true;
                }
                return false;
            }
        });

        detuctQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored at 1. Otherwise the setText below fires afterTextChanged, which
                // recomputes the summary and the button states.
                if (quantity <= 1) {
                    return;
                }
                quantity--;
                txtQty.setText("" + quantity);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("s.evar51", "Deduct");
                params.put("s.prop51", "Deduct");
                Analytics.trackAction("s.event68", params);
            }
        });

        addQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only blocked after a step has already made the total unaffordable. With 1000
                // points and redeemValue 300, quantity 3 needs 900; plus takes it to 4, which
                // needs 1200, so isSufficient turns false and later taps stop here.
                if (!isSufficient) {
                    return;
                }
                quantity++;
                txtQty.setText("" + quantity);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("s.evar51", "Plus");
                params.put("s.prop51", "Plus");
                Analytics.trackAction("s.event68", params);

            }
        });


        // A touch-down anywhere on this container closes the keyboard and checks for an empty
        // field. Returning true consumes the down event, so the container gets none of the later
        // events of that gesture.
        rootView.findViewById(R.id.linearCRRedeem).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HideKeyboardAndCalculate();
                    return true;
                }
                return false;
            }
        });


        return rootView;
    }

    /**
     * Fills the integer into the HTML template with String.format, then renders the markup with
     * Html.fromHtml.
     */
    private void setPointsText(TextView tv, String textFormat, int points) {
        tv.setText(Html.fromHtml(String.format(textFormat, points)));
    }

    /**
     * When text is present, afterTextChanged has already updated quantity, so only the keyboard
     * and focus are dealt with. An empty field is set back to 1 and the summary is recomputed.
     */
    private void HideKeyboardAndCalculate() {
        Timber.d("HideAndCalculate", ">>>");
        if (txtQty.getText().length() > 0) {
            Helpers.hideKeyboard(getActivity());
            txtQty.clearFocus();
        } else {
            quantity = 1;
            txtQty.setText("" + quantity);
            setTextPointsRedeem();
            Helpers.hideKeyboard(getActivity());
            txtQty.clearFocus();
        }
    }

    /**
     * Recomputes everything that depends on quantity. With redeemValue 2500 and pointsAvailable
     * 8000, quantity 3 needs 7500 and shows "500 points"; quantity 4 needs 10000, so remains is
     * -2000 and the balance reads Insufficient Points in red.
     */
    private void setTextPointsRedeem() {
        Timber.tag("RedeemLog").d("pointsValue >> " + redeemValue);
        // The minus control is disabled and greyed at 1 or below, which matches the lower bound
        // its click handler enforces.
        if (quantity <= 1) {
            detuctQty.setEnabled(false);
            detuctQty.setTextColor(ContextCompat.getColor(context, R.color.gray_AA));
        } else {
            detuctQty.setEnabled(true);
            detuctQty.setTextColor(ContextCompat.getColor(context, R.color.member_text_color));
        }

        // Widened to long before multiplying, so a large typed quantity such as 1000000 at 5000
        // points gives 5000000000 instead of wrapping around in int.
        long pointsRequired = (long) quantity * redeemValue;
        long remains = pointsAvailable - pointsRequired;
        if (remains < 0) {
            tvPointsRequired.setText("" + pointsRequired);
            tvPointsBalance.setText(local.getNameLocalized("Insufficient Points"));
            tvPointsBalance.setTextColor(Color.RED);
            isSufficient = false;
            addQty.setTextColor(ContextCompat.getColor(context, R.color.gray_AA));
            addQty.setEnabled(false);
            // The quantity field stays editable in both branches, so the user can type a smaller
            // amount; only its colour marks the insufficient state.
            txtQty.setEnabled(true);
            txtQty.setTextColor(getResources().getColor(R.color.gray_AA));
        } else {
            tvPointsRequired.setText("" + pointsRequired);
            tvPointsBalance.setText(remains + " " + local.getNameLocalized("points"));
            tvPointsBalance.setTextColor(getResources().getColor(R.color.gray_44));
            isSufficient = true;
            addQty.setTextColor(ContextCompat.getColor(context, R.color.member_color));
            addQty.setEnabled(true);
            txtQty.setEnabled(true);
            txtQty.setTextColor(getResources().getColor(R.color.gray_44));
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Integer.parseInt takes the trimmed text. Text it rejects, such as a number above 2147483647,
     * throws from here, because nothing catches NumberFormatException.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            quantity = Integer.parseInt(s.toString().trim());
            setTextPointsRedeem();
            // Strips leading zeros: "007" parses to 7, and setText("7") re-enters this method with
            // text that no longer starts with 0, so the recursion stops. The cursor is then moved
            // to the end. A lone "0" is left as it is, so onClickRedeem can reject it.
            if (txtQty.getText().toString().startsWith("0")) {
                if (txtQty.getText().length() > 1) {
                    txtQty.setText("" + quantity);
                    txtQty.setSelection(txtQty.getText().toString().length());
                }
            }
        }

    }

    @OnClick(R.id.btnRedeem)
    void onClickRedeem() {
        if (txtQty.getText().length() == 0) {
            HideKeyboardAndCalculate();
        }
        if (txtQty.getText().toString().equals("0")) {
            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Please enter a minimum of 1 in quantity for redemption."), getString(R.string.ok_button));
        } else {
            if (isSufficient) {
                if (categoryIDType == CRRedeemObject.CategoryIDType.eVoucher) {
                    showConfirmationDialog(getString(R.string.Redeem_Confimation_Title), String.format(getString(R.string.Redeem_Confirmation_Text), txtQty.getText().toString(), txtValue.getText()));
                } else if (categoryIDType == CRRedeemObject.CategoryIDType.Parking) {
                    getUserInfo();
                }
            } else {
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Insufficient Points"), getString(R.string.ok_button));
            }
        }

        // Recorded on every tap, including taps rejected above.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("s.evar3", "Redeem Now");
        params.put("s.prop3", "Redeem Now");
        Analytics.trackAction("s.event5", params);
    }


    /**
     * The Yes button sends the request for the current categoryIDType, rereading the quantity from
     * txtQty at that moment. setCancelable(false) stops Back and outside touches from closing the
     * dialog, so only Yes or No closes it.
     */
    private void showConfirmationDialog(String title, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_redeem_confirm, null, false);
        TextView tvMessgae = (TextView) dialogView.findViewById(R.id.tvMessage);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        tvMessgae.setText(message);
        Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
        btnYes.setAllCaps(false);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
                    // A new listener is made per request and is bound to the activity attached at
                    // tap time.
                    WSListenerImpl wsListener = new WSListenerImpl(getActivity());
                    if (categoryIDType == CRRedeemObject.CategoryIDType.eVoucher) {
                        WSHelper wsHelper = new WSHelper("changi-rewards-voucher-issuance/");
                        int voucherValue = redeemValue;
                        wsHelper.getCRRedeemVoucher(wsListener,true, Prefs.getCRCardNumber(), "" + PROGRAMME_REDEEM_YEAR, Integer.parseInt(txtQty.getText().toString()), member_id, email, voucherValue);
                    } else if (categoryIDType == CRRedeemObject.CategoryIDType.Parking) {
                        WSHelper wsHelper = new WSHelper("changi-rewards-carpark-issuance/");
                        int voucherValue = redeemValue;
                        if(crObj != null){
                            rebateValue = crObj.getRebateValue();
                        }
                        wsHelper.getCRParkingIssuance(wsListener,true, Prefs.getCRCardNumber(), "" + PROGRAMME_REDEEM_YEAR, Integer.parseInt(txtQty.getText().toString()), member_id, email, voucherValue, rebateValue);
                    }
            }
        });
        Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
        btnNo.setAllCaps(false);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Uses a transparent window background with a 0.5 dim, so only the layout's own card is drawn
     * over a darkened screen. The close icon only dismisses; the main button continues to the
     * rewards page through a fresh profile fetch.
     */
    private void showSuccessfulDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

            dialog = new Dialog(getContext(), R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.cr_crt_alert_dialog, null, false);


            dialog.setCanceledOnTouchOutside(false);
            // remove the background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setCanceledOnTouchOutside(false);

            // dim the background but not black it out
            dialog.getWindow().setDimAmount((float) 0.5);

            dialog.setContentView(dialogView);

            ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ImageView imgAlert = (ImageView) dialog.findViewById(R.id.imgAlert);
            imgAlert.setVisibility(View.VISIBLE);
            imgAlert.setImageResource(R.drawable.ic_cr_crt_success);

            TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
            txtAlertTitle.setText(local.getNameLocalized("Successfully Redeemed"));
            TextView txtAlertMsg = (TextView) dialog.findViewById(R.id.txtAlertMsg);
            txtAlertMsg.setText(local.getNameLocalized(local.getNameLocalized("Your redemption is successful.")));
            Button btnAlert = (Button) dialog.findViewById(R.id.btnAlert);
            btnAlert.setText(local.getNameLocalized("VIEW YOUR E-REWARDS"));
            btnAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    WSHelper wsHelper = new WSHelper("changi-rewards-profile/");
                    CRMyInfoListener wsListener = new CRMyInfoListener(getActivity());
                    wsHelper.getCRMyInformation(wsListener, true, null);

                    // mCurrentTab is 0 unless setCurrentItem changed it, so this normally takes
                    // the e-Voucher branch even after a parking redemption.
                    if(getCurrentItem() == 0){
                        sendFlurryEvent(true, "my_account", "e-Voucher");
                    }else {
                        sendFlurryEvent(true, "my_account", "Parking");
                    }

                }
            });

            dialog.show();


    }


    /**
     * Used only on the parking path; the reply reaches WSListenerImpl.onCRMyInformation, which
     * looks for an IU value before asking for confirmation.
     */
    private void getUserInfo() {
        WSHelper wsHelper = new WSHelper("changi-rewards-profile/");
        WSListenerImpl wsListener = new WSListenerImpl(getActivity());
        wsHelper.getCRMyInformation(wsListener, true, null);
    }

    private void gotoViewCard(Bundle bundle) {

    }

    private void gotoMyInfo() {

    }

    /**
     * message and error_code stay empty when response is null or is not valid JSON. getString
     * throws when "detail" is absent, which jumps to the catch before error_code is read.
     */
    private void showErrorDialog(String response, String endPoint) {
        String message = "",error_code = "";
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String strMessage = jsonObj.getString("detail");
                if (strMessage != null && strMessage.length() > 0) {
                    message = strMessage;
                    // an array-shaped detail keeps only its last entry
                    if (strMessage.trim().startsWith("[") && strMessage.trim().endsWith("]")) {
                        JSONArray detailsArray = jsonObj.getJSONArray("detail");
                        for (int idx = 0; idx < detailsArray.length(); idx++) {
                            message = detailsArray.get(idx).toString();

                        }
                    }


                }

                if (jsonObj.has("error_code")) {
                    error_code = jsonObj.optString("error_code");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }


        // The endpoint is matched case-insensitively against the same path strings passed to the
        // WSHelper constructors. The message switch is an exact, case-sensitive match, so any
        // other wording falls to the standard dialog.
        if("changi-rewards-voucher-issuance/".equalsIgnoreCase(endPoint)) {

            sendFlurryEvent(false, "", "e-Voucher");

            switch (message){
                case "NOT ENOUGH POINTS TO REDEEM":
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("You do not have sufficient points available for e-Voucher redemption."), error_code, getResources().getString(R.string.ok_button));
                    break;
                case "VOUCHER IS NOT REDEEMABLE":
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Sorry, your e-Voucher redemption was unsuccessful. Please try again later."), error_code, getResources().getString(R.string.ok_button));
                    break;
                default:
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, error_code, local);
                break;

            }

        }else if("changi-rewards-carpark-issuance/".equalsIgnoreCase(endPoint)){

            sendFlurryEvent(false, "", "Parking");
            switch (message){
                case "NOT ENOUGH POINTS TO REDEEM":
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("You do not have sufficient points available for e-Voucher redemption."), error_code, getResources().getString(R.string.ok_button));
                    break;
                case "VOUCHER IS NOT REDEEMABLE":
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Sorry, your e-Voucher redemption was unsuccessful. Please try again later."), error_code, getResources().getString(R.string.ok_button));
                    break;
                default:
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, error_code, local);
                    break;

            }
        }else{
            // Covers other endpoints, such as the profile fetch.
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, error_code, local);
        }


    }

    /**
     * As an inner class, it reads the fragment's fields and views when each callback runs, not
     * when the request was made.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRMyInformation(String result) {
            // The raw profile is saved first and then read back from Prefs for parsing, so the
            // stored copy is what gets checked.
            super.onCRMyInformation(result);
            if (result != null) {

                Prefs.setCRMyInformation(result);
                try {
                    JSONObject jsonObj = new JSONObject(Prefs.getCRMyInformation());
                    jsonObj = jsonObj.getJSONObject("results");
                    String IU = jsonObj.optString("IU");
                    Timber.d("RedeemLog", "IU = " + IU);
                    // A missing or empty "IU" value asks the user to update the profile instead.
                    if (!IU.isEmpty()) {
                        // The parking confirmation reuses txtValue as the amount shown to the
                        // user.
                        showConfirmationDialog(getString(R.string.Redeem_Confimation_Title), String.format(local.getNameLocalized("You have requested to redeem for %s parking. Upon confirmation, no refund or exchange for other items is allowed."), txtValue.getText()));
                    } else {

                        // A plain AlertDialog, separate from the shared dialog field, so the slot
                        // used by the confirmation and success dialogs is left untouched.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                        alertDialog.setTitle(getResources().getString(R.string.EvveRia));
                        alertDialog.setMessage(local.getNameLocalized("Please update your In-Vehicle Unit (IU) number under your member’s profile. Each IU number can be linked to only one member."));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        gotoMyInfo();
                                    }
                                });
                        alertDialog.show();

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }

        @Override
        public void onWSError(String result, String endPoint) {
            super.onWSError(result, endPoint);
            showErrorDialog(result, endPoint);
        }

        @Override
        public void onWSError(String result, String errorCode, String errorTitle, String endPoint) {
            super.onWSError(result, errorCode, errorTitle, endPoint);
            showErrorDialog(result, endPoint);
        }

        /**
         * Merges the issuance reply into the cached offline JSON instead of replacing it:
         * top-level totals, the "redeem_my_points" list, and three fields each of "current" and
         * "previous". It then writes the cache back, so the initData call after it shows the new
         * balance.
         */
        @Override
        public void onCRRedeemVoucher(String result) {
            super.onCRRedeemVoucher(result);
            Timber.d("RedeemLog", "onCRRedeem str >> " + result);
            String striveDate = "";
            String pointsRequired = "";
            String strTotalPoints = "";
            int total_active_voucher = 0;
            int total_voucher_value = 0;

            JSONObject jsonObjOffline;
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONObject jsonResult = jsonObj.getJSONObject("results");


                strTotalPoints =   jsonResult.getString("total_point_expiring").trim();
                pointsRequired = jsonResult.getString("point").trim();
                total_active_voucher = jsonResult.getInt("total_active_voucher");
                total_voucher_value = jsonResult.getInt("total_voucher_value");


                jsonObjOffline = new JSONObject(Prefs.getCrOfflineData());
                JSONObject crOfflineResult = jsonObjOffline.getJSONObject("results");
                // A value of "-1" in the reply is stored as an empty string instead.
                if(strTotalPoints.equals("-1")){
                    crOfflineResult.put("total_point_expiring" , "");
                }else {
                    crOfflineResult.put("total_point_expiring" , ""+strTotalPoints);
                }

                if(pointsRequired.equals("-1")){
                    crOfflineResult.put("point" , "");
                }else {
                    crOfflineResult.put("point", "" + pointsRequired);
                }

                crOfflineResult.put("redeem_my_points" , jsonResult.getJSONArray("redeem_my_points"));

                if (jsonResult.has("current")) {
                    try {
                        JSONObject current = jsonResult.getJSONObject("current");
                        JSONObject currentOffline = crOfflineResult.getJSONObject("current");
                        currentOffline.put("without_holding_points" , current.getString("without_holding_points"));
                        striveDate = current.getString("total_point_expiring");
                        currentOffline.put("total_point_expiring" , striveDate);
                        currentOffline.put("expired_date" , current.getString("expired_date"));

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // An empty current total becomes "0" before formatting; "12345" is stored as
                    // "12,345".
                    if(striveDate == null || striveDate .equals("")){
                        striveDate = "0";
                    }
                    Prefs.setCRPoints(formatter.format(Float.parseFloat(striveDate)));
                }
                if (jsonResult.has("previous")) {
                    try {
                        JSONObject current = jsonResult.getJSONObject("previous");
                        JSONObject currentOffline = crOfflineResult.getJSONObject("previous");
                        currentOffline.put("without_holding_points" , current.getString("without_holding_points"));
                        currentOffline.put("total_point_expiring" , current.getString("total_point_expiring"));
                        currentOffline.put("expired_date" , current.getString("expired_date"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // The active-voucher count goes both into the cache and into its own Prefs entry.
                crOfflineResult.put("total_active_voucher" , total_active_voucher);
                Prefs.setCRTotalActiveEVoucher(total_active_voucher);
                crOfflineResult.put("total_voucher_value", total_voucher_value);

                Timber.d("EvveRiaID", "update cr pref >>>" + jsonObjOffline.toString());
                // crOfflineResult is a child of jsonObjOffline, so the puts above are included
                // when the root object is serialised and saved.
                Prefs.setCrOfflineData(jsonObjOffline.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sits outside the try, so the screen refresh and success dialog happen even when
            // parsing the reply failed partway.
            initData();
            showSuccessfulDialog();

        }
        /**
         * Follows the same merge as onCRRedeemVoucher, except that the cached "redeem_my_points"
         * list is left as it was.
         */
        @Override
        public void onCRParkingIssuance(String result) {
            super.onCRParkingIssuance(result);
            Timber.d("RedeemLog", "onCRParkingIssuance str >> " + result);
            String striveDate = "";
            String pointsRequired = "";
            String strTotalPoints = "";
            int total_active_voucher = 0;
            int total_voucher_value = 0;
            JSONObject jsonObjOffline;
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONObject jsonResult = jsonObj.getJSONObject("results");


                strTotalPoints =   jsonResult.getString("total_point_expiring").trim();
                pointsRequired = jsonResult.getString("point").trim();
                total_active_voucher = jsonResult.getInt("total_active_voucher");
                total_voucher_value = jsonResult.getInt("total_voucher_value");


                jsonObjOffline = new JSONObject(Prefs.getCrOfflineData());
                JSONObject crOfflineResult = jsonObjOffline.getJSONObject("results");
                if(strTotalPoints.equals("-1")){
                    crOfflineResult.put("total_point_expiring" , "");
                }else {
                    crOfflineResult.put("total_point_expiring" , ""+strTotalPoints);
                }

                if(pointsRequired.equals("-1")){
                    crOfflineResult.put("point" , "");
                }else {
                    crOfflineResult.put("point", "" + pointsRequired);
                }
                if (jsonResult.has("current")) {
                    try {
                        JSONObject current = jsonResult.getJSONObject("current");
                        JSONObject currentOffline = crOfflineResult.getJSONObject("current");
                        currentOffline.put("without_holding_points" , current.getString("without_holding_points"));
                        striveDate = current.getString("total_point_expiring");
                        currentOffline.put("total_point_expiring" , striveDate);
                        currentOffline.put("expired_date" , current.getString("expired_date"));

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    if(striveDate == null || striveDate .equals("")){
                        striveDate = "0";
                    }
                    Prefs.setCRPoints(formatter.format(Float.parseFloat(striveDate)));
                }
                if (jsonResult.has("previous")) {
                    try {
                        JSONObject current = jsonResult.getJSONObject("previous");
                        JSONObject currentOffline = crOfflineResult.getJSONObject("previous");
                        currentOffline.put("without_holding_points" , current.getString("without_holding_points"));
                        currentOffline.put("total_point_expiring" , current.getString("total_point_expiring"));
                        currentOffline.put("expired_date" , current.getString("expired_date"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                crOfflineResult.put("total_active_voucher" , total_active_voucher);
                Prefs.setCRTotalActiveEVoucher(total_active_voucher);
                crOfflineResult.put("total_voucher_value", total_voucher_value);

                Timber.d("RedeemLog", "update cr pref >>>" + jsonObjOffline.toString());
                Prefs.setCrOfflineData(jsonObjOffline.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            initData();
            showSuccessfulDialog();
        }
        @Override
        public void onCRECard(String result) {
            super.onCRECard(result);
            Timber.d("onCRECard" , "result >> " + result);
            // A reply without a "results" object is read at its top level instead, because the
            // inner catch keeps the outer object.
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject results = jsonObject;
                try {
                    results = jsonObject.getJSONObject("results");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // getCRECard is called only when "login_needed" is present and false.
                if(results.has("login_needed")){
                    if(!results.getBoolean("login_needed")) {
                        getCRECard();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity can already be detached at this point, so the keyboard is hidden only when
        // one is present.
        if (getActivity() != null) {
            Helpers.hideKeyboard(getActivity());
        }
    }

    /**
     * Reads the cached JSON from Prefs each time, so calling it again after an issuance reply
     * picks up the merged values. setTextPointsRedeem runs at the end even when parsing fails.
     */
    private void initData() {
        String strEVouchers_crt = "";
        try {
            Timber.d("RedeemLog", "initData>> " + Prefs.getCrOfflineData());
            JSONObject jsonObj = new JSONObject(Prefs.getCrOfflineData());
            jsonObj = jsonObj.getJSONObject("results");

            // get throws JSONException when the key is absent, which sends control straight to the
            // catch and skips all of the setup below.
            jsonObj.get("total_voucher_value").toString();

            // member_id and email are optional; without them the fields keep their previous
            // values, which start as empty strings.
            if (jsonObj.has("member_id")) {
                member_id = jsonObj.getString("member_id");
            }
            if (jsonObj.has("email")) {
                email = jsonObj.getString("email");

            }
            // Caches the current programme total as a formatted string through Prefs.setCRPoints,
            // regardless of which year the item belongs to.
            if (jsonObj.has("current")) {

                String strCurpoints = jsonObj.getString("current");
                try {
                    JSONObject current = new JSONObject(strCurpoints);
                    current.getString("without_holding_points");
                    strEVouchers_crt = current.getString("total_point_expiring");
                    current.getString("expired_date");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (strEVouchers_crt == null || strEVouchers_crt.equals("")) {
                    strEVouchers_crt = "0";
                }

               try{
                   Double.parseDouble(strEVouchers_crt);
               }catch (NumberFormatException e){
                   e.printStackTrace();
               }

                Prefs.setCRPoints(formatter.format(Float.parseFloat(strEVouchers_crt)));
            }

            // getString on a nested object returns its JSON text, which
            // setPointsAccordingToProgrammeYear parses again. A missing key throws and skips the
            // item setup below.
            strPreviousProgramme = jsonObj.getString("previous");
            strCurrentProgramme = jsonObj.getString("current");
            Bundle bundle = this.getArguments();
            if (bundle != null && bundle.containsKey("CRRedeemObj")) {
                crObj = (CRRedeemObject) bundle.getSerializable("CRRedeemObj");
                Timber.d("RedeemLog", "cr redeem value obj " + crObj.getPointsAvailable() + "year = " + crObj.getProgrammeYear());

                redeemValue = crObj.getRedeemValue();

                categoryIDType = crObj.getCateoryIDType(crObj.getCategoryID());
                PROGRAMME_REDEEM_YEAR = crObj.getProgrammeYear();

                // The item's programme year decides which points block sets pointsAvailable.
                if (crObj.isCurrentYear()) {
                    setPointsAccordingToProgrammeYear(strCurrentProgramme);
                } else {
                    setPointsAccordingToProgrammeYear(strPreviousProgramme);
                }

                if (categoryIDType == CRRedeemObject.CategoryIDType.eVoucher) {
                    imgHeader.setImageResource(R.drawable.cr_redeem_detail);
                    lblDesc.setText(local.getNameLocalized("Changi Rewards e-Vouchers can be used at participating shopping and dining outlets in Changi Airport."));
                } else if (categoryIDType == CRRedeemObject.CategoryIDType.Parking) {
                    imgHeader.setImageResource(R.drawable.cr_redeem_carpark_detail);
                    lblDesc.setText(local.getNameLocalized("Parking rebates will automatically be tied to your IU number and can be used at all Changi Airport Car Parks except for Terminal 1/Jewel Car Park. All parking rebates redeemed will be valid until 31 March."));
                }
                txtRedeemName.setText(crObj.getRedeemName());

                txtRedeemPoints.setText(String.format(local.getNameLocalized("%s points each"), crObj.getRedeemValue()));
                txtValue.setText(crObj.getValue());

                // Only category ID 1 gets the value text set to 20sp; other categories keep the
                // size from the layout.
                if (crObj.getCategoryID() == 1) {
                    txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTextPointsRedeem();

    }

    /**
     * For {"without_holding_points":"1500 ","total_point_expiring":"1800"}, pointsAvailable
     * becomes 1500 after trimming and pointsInclusiveHolding becomes 1800. A missing key leaves
     * the fields not yet read as "", and those become 0. A decimal string such as "1500.0" makes
     * Integer.parseInt throw.
     */
    private void setPointsAccordingToProgrammeYear(String pyear) {
        String totalPoints = "";
        String pointsRequired = "";
        try {
            JSONObject current = new JSONObject(pyear);
            Timber.d("RedeemLog", "programme year point string > " + pyear);
            totalPoints = current.getString("without_holding_points");
            pointsRequired = current.getString("total_point_expiring");
            current.getString("expired_date");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (totalPoints == null || totalPoints.equals(""))
            totalPoints = "0";
        totalPoints = totalPoints.trim();
        pointsAvailable = Integer.parseInt(totalPoints);
        if (pointsRequired == null || pointsRequired.equals(""))
            pointsRequired = "0";
        pointsInclusiveHolding = Integer.parseInt(pointsRequired.trim());

        Timber.d("RedeemLog", "point avaliable value = " + pointsAvailable);
    }


    private void getCRECard() {

    }


    /**
     * Used only by the success dialog's button: it saves the profile reply and then moves on to
     * the rewards page. Errors share showErrorDialog with WSListenerImpl.
     */
    private class CRMyInfoListener extends WSListener {

        public CRMyInfoListener(Context context) {
            super(context);
        }

        @Override
        public void onCRMyInformation(String result) {
            super.onCRMyInformation(result);
            if (result != null) {
                Prefs.setCRMyInformation(result);
                gotoMyRewardsPage();
            }
        }

        @Override
        public void onWSError(String result, String endPoint) {
            super.onWSError(result, endPoint);
            showErrorDialog(result, endPoint);
        }

        @Override
        public void onWSError(String result, String errorCode, String errorTitle, String endPoint) {
            super.onWSError(result, errorCode, errorTitle, endPoint);
            showErrorDialog(result, endPoint);
        }


    }

    /**
     * Replaces the content of R.id.frmCRRedeem and adds the change to the back stack under the
     * class name, so Back returns to this screen. The app-rate prompt is requested right after the
     * commit.
     */
    private void gotoMyRewardsPage() {
        CRMyRewardsFragment frag_myrewards = new CRMyRewardsFragment();

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.frmCRRedeem, frag_myrewards);
        trans.addToBackStack(frag_myrewards.getClass().getName());
        trans.commit();

        HomeActivity.showAppRateView(getActivity());

    }


    private void setCurrentItem(int mCurrentTab){
        this.mCurrentTab = mCurrentTab;
    }

    private int getCurrentItem(){
        return mCurrentTab;
    }
    private void sendFlurryEvent(boolean isSuccess, String fromPage, String currentPage){
    }

    private void setCategoryIDType(){
        if(categoryIDType == CRRedeemObject.CategoryIDType.Parking ||
                categoryIDType == CRRedeemObject.CategoryIDType.eVoucher ||
                categoryIDType == CRRedeemObject.CategoryIDType.OneForOneDeal ||
                categoryIDType == CRRedeemObject.CategoryIDType.ExclusiveItems ||
                categoryIDType == CRRedeemObject.CategoryIDType.Events ||
                categoryIDType == CRRedeemObject.CategoryIDType.iShopChangi ||
                categoryIDType == CRRedeemObject.CategoryIDType.PartnerDeals ||
                categoryIDType == CRRedeemObject.CategoryIDType.TravelAndAirlineMiles ||
                categoryIDType == CRRedeemObject.CategoryIDType.TuriBeachResort){
        }

    }

    private void GoToReauthenticationPage(String notification_id) {
    }


}
