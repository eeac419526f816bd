/*
 * Lets the user choose between two registration paths with a radio group, optionally enter a promo
 * code, and then opens the matching registration screen on top of this one. On submit it first
 * runs an age check when the common login flag is 1, then a connectivity check. An empty code goes
 * straight on; any other code is sent to a web service, and only the success callback moves to the
 * next screen. Error replies are searched for a "detail" message, and "Invalid Promo Code" gets
 * its own dialog. The parent fragment given to newInstance is passed on to the next screen.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRRegisterTypeFragment extends RootFragment {

    CRRegisterTypeFragment self;
    private TextView title,btnSubmit;
    private LinearLayout layoutCRRegType;
    /**
     * Starts true, so submitting without touching the radio group takes the one-card branch in
     * gotoNextPage.
     */
    private boolean registerType = true;
    private RadioGroup radioGroup;
    private RadioButton radioTypeOne,radioTypeTwo;
    private HomeFragment homeFragment;
    private MyChangiFragment myChangiFragment;
    private EditText edPromoCode;

    public static String PROMO_CODE="PROMO_CODE";

    /**
     * Only one of homeFragment and myChangiFragment is set by each factory; gotoNextPage checks
     * homeFragment first and falls back to myChangiFragment.
     */
    public static CRRegisterTypeFragment newInstance(MyChangiFragment _myChangiFragment) {
        CRRegisterTypeFragment regFrag=new CRRegisterTypeFragment();
        regFrag.self=regFrag;
        regFrag.myChangiFragment=_myChangiFragment;
        return regFrag;
    }

    public static CRRegisterTypeFragment newInstance(HomeFragment _homeFragment) {
        CRRegisterTypeFragment regFrag=new CRRegisterTypeFragment();
        regFrag.self=regFrag;
        regFrag.homeFragment=_homeFragment;
        return regFrag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent and attachToRoot false; the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_cr_registertype, null, false);

        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(local.getNameLocalized("Changi Rewards Registration"));

        layoutCRRegType = (LinearLayout)view.findViewById(R.id.layoutCRRegType);
        // Returning false leaves the touch unconsumed, so hiding the keyboard does not block
        // normal handling of the same event.
        layoutCRRegType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Helpers.hideKeyboard(getActivity(), v);
                return false;
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.rbRegisterType);
        radioTypeOne =(RadioButton) view.findViewById(R.id.radioTypeOne);
        radioTypeTwo =(RadioButton) view.findViewById(R.id.radioTypeTwo);
        edPromoCode =(EditText)view.findViewById(R.id.edPromoCode);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group rather than the checkedId argument; when
                // neither button matches, for example -1 after the check is cleared, registerType
                // keeps its previous value.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find id of the current checked radiobutton

                if (selectedId == radioTypeOne.getId()) {
                    registerType = true;
                }else if (selectedId == radioTypeTwo.getId()) {
                    registerType = false;
                }
            }
        });

        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new OnSubmitClicked());
        return view;

    }

    /**
     * Both branches build the same arguments ("RegisterType" and PROMO_CODE) and replace the
     * frmRegisterTypeCR container, adding the step to the back stack so Back returns here.
     * Example: registerType false with an empty field gives a CRRegisterFragment with
     * RegisterType=false and PROMO_CODE="".
     */
    private void gotoNextPage(String promocode){

        HashMap<String, String> flurryParams = new HashMap<String, String>();
        FragmentTransaction fragTr = getFragmentManager().beginTransaction();
        if (registerType){
            CRRegisterOneCardFragment takeOneFragment;
            flurryParams.put("type", "takeone");
            FlurryHelper.sendFlurryEvent("Changi Reward Register Type Submit click", flurryParams);
            if (homeFragment != null) {
                takeOneFragment = CRRegisterOneCardFragment.newInstance(homeFragment);
            } else {
                takeOneFragment = CRRegisterOneCardFragment.newInstance(myChangiFragment);
            }
            Bundle args = new Bundle();
            args.putBoolean("RegisterType", registerType);
            args.putString(PROMO_CODE,promocode);
            takeOneFragment.setArguments(args);
            fragTr.replace(R.id.frmRegisterTypeCR, takeOneFragment);
            fragTr.addToBackStack(null);
            fragTr.commit();
        }else{
            flurryParams.put("type", "normal");
            FlurryHelper.sendFlurryEvent("Changi Reward Register Type Submit click", flurryParams);
            CRRegisterFragment regFragment=null;
            if (homeFragment != null) {
                regFragment = CRRegisterFragment.newInstance(homeFragment);
            } else {
                regFragment = CRRegisterFragment.newInstance(myChangiFragment);
            }
            Bundle args = new Bundle();
            args.putBoolean("RegisterType", registerType);
            args.putString(PROMO_CODE,promocode);
            regFragment.setArguments(args);
            fragTr.replace(R.id.frmRegisterTypeCR, regFragment);
            fragTr.addToBackStack(null);
            fragTr.commit();
        }
    }

    /**
     * Returns true when the stored date of birth gives an age under 16 and an alert has been
     * shown, which tells the submit handler to stop. The formatting call runs first and its return
     * value is not kept; the age is then read from getAGE.
     */
    private boolean CheckAge() {
        String userDOB = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails()).getDOB();
        Helpers.formatttedStringForDOB("yyyy-mm-dd", userDOB);
        int intAge = Helpers.getAGE();
        if (intAge < 16) {

            String title = getString(R.string.EvveRia);
            String msg = local.getNameLocalized("Sorry, applicants must be aged 16 years and above at the point of registration.");
            AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
            alertdialog.setTitle(title);
            alertdialog.setMessage(msg);
            alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Pressing OK also pops the back stack, leaving this screen.
                            getFragmentManager().popBackStack();
                        }
                    });

            alertdialog.show();
            // Dismissing by touching outside only closes the dialog and does not pop the back
            // stack.
            alertdialog.setCanceledOnTouchOutside(true);
            return true;

        }
        return false;
    }

    private class OnSubmitClicked implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // The age check runs only when isCommonLogined returns exactly 1; any other value goes
            // straight to the connection check.
            if (MyChangiFragment.isCommonLogined() == 1) {
                if (CheckAge()) {
                    return;
                }
            }
            if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
                return;
            }
            String promocode="";
            // Appending to "" keeps promocode non-null.
            promocode+=edPromoCode.getText().toString();
            if (promocode==null||promocode.equals("")){
                gotoNextPage("");
            }
            else{
                WSHelper wsHelper = new WSHelper("changi-rewards-promo-code/");
                WSListenerImpl listener = new WSListenerImpl(getActivity());
                // The code is stored on the listener before the request is sent, so the success
                // callback forwards the exact text that was checked.
                listener.checkedPromoCode = promocode;
                wsHelper.checkCRPromoCode(listener,promocode,true);
            }
        }

    }

    private void sendFlurryEvent(boolean isTypeOne) {
        HashMap<String, String> flurryParams = new HashMap<String, String>();

        FlurryHelper.sendFlurryEvent("Changi Rewards Login" + " click", flurryParams);
    }

    /**
     * Each submit with a non-empty code creates a new listener, so checkedPromoCode belongs to one
     * request only.
     */
    private class WSListenerImpl extends WSListener {
        private String checkedPromoCode = "";

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCheckCRPromoCode(String the_response) {
            super.onCheckCRPromoCode(the_response);
            // Passes on the code that was sent for checking, not the field's current text.
            gotoNextPage(checkedPromoCode);
        }

        @Override
        public void onWSError(String type, String errorMessage) {
            super.onWSError(type, errorMessage);
            // The first argument is passed as the JSON text to parse; errorMessage is not used to
            // build the dialog.
            showErrorDialog(type,errorMessage);
        }

        @Override
        public void onWSError(String type, String title, String message, String errorMessage) {
            super.onWSError(type, title, message, errorMessage);
            // The title and message arguments go only to the superclass; the dialog is built from
            // type alone.
            showErrorDialog(type,errorMessage);
        }

        /**
         * Parses type as JSON and reads its "detail" field. If that field is an array, getString
         * returns its JSON text, which starts with "[" and ends with "]", and the loop keeps only
         * the last element: {"detail":["a","b"]} gives "b", while an empty array leaves the text
         * "[]". If parsing fails, the stack trace is printed and detailsMsg stays "".
         */
        private void showErrorDialog(String type,String errorMessage){
            String detailsMsg = "";
            if (type != null) {
                try {
                    JSONObject jsonObj = new JSONObject(type);
                    //{"detail": "Unsupported Android version"}
                    detailsMsg = jsonObj.getString("detail");
                    if (detailsMsg != null && detailsMsg.length() > 0) {
                        if (detailsMsg.trim().startsWith("[") && detailsMsg.trim().endsWith("]")) {
                            JSONArray detailsArray = jsonObj.getJSONArray("detail");
                            for (int i = 0; i < detailsArray.length(); i++) {
                                detailsMsg = detailsArray.get(i).toString();
                            }
                        }
                    } else {
                        detailsMsg = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // detailsMsg cannot be null here, because it starts as "" and getString either returns
            // a value or throws. The case label must match exactly, including case.
            switch (detailsMsg) {
                case "Invalid Promo Code":
                    String msg = "promo code not valid";
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(msg), getResources().getString(R.string.ok_button));
                    break;
                default:
                    // Every other message, including "", goes to the standard error dialog helper
                    // together with homeFragment and the fragment manager.
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detailsMsg, homeFragment, getFragmentManager());
                    break;

            }
        }
    }

}
