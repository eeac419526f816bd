/*
 * Runs a two-step card registration form: the user first proves identity with an NRIC or passport
 * number, then enters a card number and pin, and the collected values go to CRRegisterFragment.
 * The isValidate flag separates the steps. OnValidateClick sends the identity to the
 * validate-member endpoint. On an "ok" result, WSListenerImpl unlocks the card and pin fields,
 * locks the identity fields and sets the flag, and only then may OnRegisterCardClick send the card
 * to the validate-card endpoint. The radio group drives hasNRIC, which picks the identity field
 * that is checked, and the text and focus listeners keep the inline error labels in step with it.
 */
package com.evveria.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galterio.cagapp.R;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields marked with BindView are filled by ButterKnife.bind in onCreateView and must not be
 * touched before it runs.
 */
public class CRRegisterOneCardFragment extends RootFragment {
    private static final String CR_REGISTER = "CR_REGISTER";

    @BindView(R.id.radioGroupNRIC)
    RadioGroup radioGroupNRIC;
    @BindView(R.id.radioNRICYes)
    RadioButton radioNRICYes;
    @BindView(R.id.radioNRICNo)
    RadioButton radioNRICNo;
    @BindView(R.id.edNRIC)
    EditText edNRIC;
    @BindView(R.id.edPassportNo)
    EditText edPassportNo;
    @BindView(R.id.edCardNo)
    EditText edCardNo;
    @BindView(R.id.edPin)
    EditText edPin;
    @BindView(R.id.tvNRIC)
    TextView tvNRIC;
    @BindView(R.id.tvPassportNo)
    TextView tvPassportNo;
    @BindView(R.id.tvCardNo)
    TextView tvCardNo;
    @BindView(R.id.tvPin)
    TextView tvPin;

    @BindView(R.id.tvNRICAsterisk)
    TextView tvNRICAsterisk;
    @BindView(R.id.tvPassportAsterisk)
    TextView tvPassportAsterisk;

    TextView title;
    TextView btnValidate;
    TextView btnRegisterYourCard;
    TextView tvRegister;

    /**
     * Both factories set this to the new instance itself.
     */
    CRRegisterOneCardFragment selfReference;
    /**
     * Each factory sets exactly one of these two parents. gointoCRRegisterPage prefers
     * homeFragment when it is non-null and falls back to myChangiFragment otherwise.
     */
    private HomeFragment homeFragment;
    private MyChangiFragment myChangiFragment;

    // Background of the card field before it is greyed out, restored once validation succeeds
    private Drawable originalDrawable;
    // Background of the pin field before it is greyed out, restored once validation succeeds
    private Drawable originalPinDrawable;


    public static CRRegisterOneCardFragment newInstance(MyChangiFragment myChangiFragment){
        CRRegisterOneCardFragment crRegisterOneCardFragment = new CRRegisterOneCardFragment();
        crRegisterOneCardFragment.selfReference = crRegisterOneCardFragment;
        crRegisterOneCardFragment.myChangiFragment = myChangiFragment;
        return crRegisterOneCardFragment;
    }

    public static CRRegisterOneCardFragment newInstance(HomeFragment homeFragment){
        CRRegisterOneCardFragment crRegisterOneCardFragment = new CRRegisterOneCardFragment();
        crRegisterOneCardFragment.selfReference = crRegisterOneCardFragment;
        crRegisterOneCardFragment.homeFragment = homeFragment;

        return crRegisterOneCardFragment;
    }

    /**
     * True selects NRIC and false selects passport. The radio listener sets it, and every
     * validation and listener branch reads it.
     */
    boolean hasNRIC = true;
    private String REGISTER_TYPE = "normal";
    /**
     * Read from the "RegisterType" argument and only passed on to the next page. It stays false
     * when no arguments were given.
     */
    private boolean registerType;
    /**
     * False during the identity step and true once the validate-member call answered "ok". It
     * decides which fields checkFormValid inspects and which button is allowed to act.
     */
    private boolean isValidate = false;
    /**
     * Stays empty when there are no arguments, but becomes null if arguments exist without the
     * promo code key. It is forwarded unchanged to the next page.
     */
    private String promoCode = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cr_register_onecard, null, false);
        ButterKnife.bind(this, rootView);
        // Reset on every view creation, so a view rebuilt from the back stack starts again at the
        // identity step with the card and pin fields locked.
        isValidate = false;

        title = (TextView) rootView.findViewById(R.id.lblTopbar);
        title.setText(local.getNameLocalized("Changi Rewards Registration"));

        Bundle receivedBundle = getArguments();

        if(receivedBundle != null){
            registerType = receivedBundle.getBoolean("RegisterType");
            promoCode = receivedBundle.getString(CRRegisterTypeFragment.PROMO_CODE);
        }

        Log.d("OnChangiID","PromoCode == " + promoCode);

        tvRegister = (TextView) rootView.findViewById(R.id.tvRegister);
        tvRegister.setText(local.getNameLocalized(getString(R.string.CR_TakeOneCard)));

        // Uppercasing as the user types lets the first-letter check in isValidNRIC accept
        // lowercase input; for example, "s1234567d" becomes "S1234567D".
        edNRIC.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // The listener is registered before radioNRICYes.setChecked(true) below, so that call
        // fires it and applies the NRIC layout at start-up.
        radioGroupNRIC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = radioGroupNRIC.getCheckedRadioButtonId();

                if(selectedId == radioNRICYes.getId()){
                    hasNRIC = true;
                    edNRIC.setEnabled(true);
                    tvNRIC.setVisibility(View.GONE);
                    tvPassportNo.setVisibility(View.GONE);
                    tvNRICAsterisk.setVisibility(View.VISIBLE);
                    tvPassportAsterisk.setVisibility(View.GONE);
                }
                else if(selectedId == radioNRICNo.getId()){
                    // hasNRIC is cleared before the field is emptied, so the resulting
                    // afterTextChanged on edNRIC returns at its first guard and does not show an
                    // NRIC error.
                    hasNRIC = false;
                    edNRIC.setEnabled(false);

                    if(edNRIC.getText().toString().length() > 0){
                        edNRIC.setText("");
                    }

                    tvNRIC.setVisibility(View.GONE);
                    tvPassportNo.setVisibility(View.GONE);

                    tvNRICAsterisk.setVisibility(View.GONE);
                    tvPassportAsterisk.setVisibility(View.VISIBLE);
                }
            }
        });

        radioNRICYes.setChecked(true);

        btnValidate = (TextView) rootView.findViewById(R.id.btnValidate);
        btnValidate.setOnClickListener(new OnValidateClick());

        btnRegisterYourCard = (TextView) rootView.findViewById(R.id.btnRegisterYourCard);
        btnRegisterYourCard.setOnClickListener(new OnRegisterCardClick());

        edNRIC.setOnFocusChangeListener(new onEditTextFocusChangedListener(edNRIC, tvNRIC, "Please type in your NRIC/FIN No."));
        edNRIC.addTextChangedListener(new onTextChangedListener(edNRIC, tvNRIC, "Please type in your NRIC/FIN No."));
        edPassportNo.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPassportNo, tvPassportNo, "Please type in your Passport No."));
        edPassportNo.addTextChangedListener(new onTextChangedListener(edPassportNo, tvPassportNo, "Please type in your Passport No."));

        // The card field starts with this prefix, so checkFormValid's empty-card check only fires
        // if the user deletes it. OnRegisterCardClick strips the dashes before sending.
        edCardNo.setText("00002-001-");
        edCardNo.setOnFocusChangeListener(new onEditTextFocusChangedListener(edCardNo, tvCardNo, "Invalid card number."));
        edCardNo.addTextChangedListener(new onTextChangedListener(edCardNo, tvCardNo, "Invalid card number."));

        edPin.setOnFocusChangeListener(new onEditTextFocusChangedListener(edPin, tvPin, "Invalid pin number."));
        edPin.addTextChangedListener(new onTextChangedListener(edPin, tvPin, "Invalid pin number."));

        // The background must be captured before setBackgroundColor replaces it, or there would be
        // nothing to restore after validation.
        originalDrawable = edCardNo.getBackground();
        edCardNo.setEnabled(false);
        edCardNo.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));

        originalPinDrawable = edPin.getBackground();
        edPin.setEnabled(false);
        edPin.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));

        // Touching the form's background hides the keyboard. Returning true on ACTION_DOWN
        // consumes the gesture, while all other actions return false and pass on.
        rootView.findViewById(R.id.layoutCRRegOneCard).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Helpers.hideKeyboard(getActivity(), v);
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Returns true straight away in passport mode, so callers may invoke it without checking
     * hasNRIC. Otherwise it shows the empty or invalid message on tvNRIC and returns false, or
     * hides tvNRIC and returns true.
     */
    private boolean CheckValidNRIC(){
        if(hasNRIC != true){
            return true;
        }
        if(edNRIC.getText().toString().length() <= 0){
            tvNRIC.setText("Please type in your NRIC/FIN No.");
            tvNRIC.setVisibility(View.VISIBLE);
            return false;
        }

        boolean isNRICValid = false;
        if(edNRIC.getText().toString().length() > 0){
            isNRICValid = isValidNRIC(edNRIC.getText().toString());
            if(!isNRICValid){
                tvNRIC.setText(local.getNameLocalized("Invalid NRIC"));
                tvNRIC.setVisibility(View.VISIBLE);
                return false;
            }
            else{
                tvNRIC.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * The caller must pass a non-empty string, because substring(0,1) throws on an empty one. It
     * checks only the first letter (S, T, F or G) and a minimum length of 9, with no upper limit;
     * for example, "S1234567D" passes, "S123" fails on length and "A1234567D" fails on the letter.
     */
    private boolean isValidNRIC(String nric){
        String newNRIC = nric.substring(0,1);

        Log.d("isValidNRIC", ">> " + newNRIC);

        if(!newNRIC.matches("(S|T|F|G).*")){
            Log.d("Validate" , "NRIC.. ");
            return false;
        }

        if(nric.length() < 9){
            Log.d("Validate" , "NRIC..length ");
            return false;
        }

        return true;
    }

    /**
     * Clears a field's error while the user types once the input becomes acceptable. It never
     * shows an error here, because checkStatus returns false for empty or invalid input and stops
     * the method early.
     */
    public class onTextChangedListener implements TextWatcher{
        private EditText editText;
        private TextView tvErrorMsg;
        private String errorMsg;

        public onTextChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg){
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The identity field that the current radio choice does not use is ignored.
            if(editText.getId() == R.id.edNRIC && hasNRIC != true){
                return;
            }

            if(editText.getId() == R.id.edPassportNo && hasNRIC == true){
                return;
            }

            if(!checkStatus(editText)){
                return;
            }

            // At this point the NRIC is already known to be valid, so CheckValidNRIC only hides
            // tvNRIC. For other fields the text is non-empty and the else branch only hides the
            // label.
            if(editText.getId() == R.id.edNRIC){
                CheckValidNRIC();
            }
            else {
                if (editText.getText().toString().length() <= 0) {
                    tvErrorMsg.setText(errorMsg);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    tvErrorMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows or hides a field's error when it loses focus. Unlike the text watcher, it reports
     * empty or invalid input, so errors appear once the user leaves a field.
     */
    public class onEditTextFocusChangedListener implements View.OnFocusChangeListener {
        private EditText editText;
        private TextView tvErrorMsg;
        private String errorMsg;

        public onEditTextFocusChangedListener(EditText editText, TextView tvErrorMsg, String errorMsg){
            this.editText = editText;
            this.tvErrorMsg = tvErrorMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                Log.d("CRRegisterFrag", "onFocusChange reach !!!");

                if(v.getId() == R.id.edNRIC && hasNRIC != true){
                    return;
                }

                if(v.getId() == R.id.edPassportNo && hasNRIC == true){
                    return;
                }

                if(editText.getId() == R.id.edNRIC){
                    CheckValidNRIC();
                }
                else {
                    if (editText.getText().toString().length() <= 0) {
                        tvErrorMsg.setText(errorMsg);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                    } else {
                        tvErrorMsg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns whether a field's input is currently acceptable: non-empty, and for the NRIC field
     * also passing isValidNRIC. The identity field that is not in use counts as acceptable.
     */
    private boolean checkStatus(EditText editText){
        if(editText.getId() == R.id.edNRIC && hasNRIC != true){
            return true;
        }

        if(editText.getId() == R.id.edPassportNo && hasNRIC == true){
            return true;
        }

        if(editText.getId() == R.id.edNRIC){
            if(edNRIC.getText().toString().length() <= 0){
                return false;
            }

            boolean isNRICValid = false;
            if(edNRIC.getText().toString().length() > 0){
                isNRICValid = isValidNRIC(edNRIC.getText().toString());
                if(!isNRICValid){
                    return false;
                }
                else{
                    return true;
                }
            }
        }
        else{
            if(editText.getText().toString().length() > 0){
                return true;
            }
            else{
                return false;
            }
        }

        return false;
    }

    /**
     * In the card step, isValid follows the card field and is then forced to false by an empty
     * pin. For example, a card of "00002-001-" with an empty pin gives false and shows the message
     * on tvPin. In the identity step, only the field chosen by hasNRIC decides the result.
     */
    private boolean checkFormValid(){
        boolean isValid = false;

        if(isValidate){
            if(edCardNo.getText().length() <= 0){
                tvCardNo.setText(getString(R.string.youcannotleavethisempty));
                tvCardNo.setVisibility(View.VISIBLE);
                isValid = false;
            }
            else{
                isValid = true;
            }

            if(edPin.getText().length() <= 0){
                tvPin.setText(getString(R.string.youcannotleavethisempty));
                tvPin.setVisibility(View.VISIBLE);
                isValid = false;
            }
        }
        else {
            if (hasNRIC == true) {
                isValid = CheckValidNRIC();
            }

            if (hasNRIC != true) {
                if(edPassportNo.getText().length() <= 0){
                    tvPassportNo.setText(getString(R.string.youcannotleavethisempty));
                    tvPassportNo.setVisibility(View.VISIBLE);
                    isValid = false;
                }
                else{
                    isValid = true;
                }
            }
        }

        return isValid;
    }



    /**
     * Sends the identity for checking. It does nothing without a connection or once isValidate is
     * already true, so the identity cannot be checked again after it has been locked.
     */
    private class OnValidateClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);

            if(!Helpers.checkConnectionAndShowAlert(getActivity())){
                return;
            }
            else if(isValidate){
                return;
            }

            if(!checkFormValid()){
                return;
            }

            String validateType;
            String validateValue;

            if(hasNRIC){
                validateType = "nric";
                validateValue = edNRIC.getText().toString();
            }
            else{
                validateType = "passport";
                validateValue = edPassportNo.getText().toString();
            }

            // The endpoint string given here must match the one compared in
            // WSListenerImpl.onWSError, or failures would show no dialog.
            new WSHelper("changi-rewards-validate-member/").getCRValidateMember(new WSListenerImpl(getActivity()), true, validateType, validateValue);
        }
    }

    /**
     * Sends the card and pin only after the identity step has succeeded; before that a click is
     * silently ignored.
     */
    private class OnRegisterCardClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);

            if(!Helpers.checkConnectionAndShowAlert(getActivity())){
                return;
            }

            if(!isValidate){
                return;
            }

            if(!checkFormValid()){
                return;
            }

            String memberCardNo = edCardNo.getText().toString();
            String validatePin = edPin.getText().toString();
            // Removes the dashes and whitespace the prefix adds; for example, "00002-001-12345"
            // becomes "0000200112345".
            memberCardNo = memberCardNo.replaceAll("-", "").replaceAll("\\s+", "");


            WSHelper wsCardHelper = new WSHelper("changi-rewards-validate-card/");
            wsCardHelper.getCRValidateCard(new WSListenerImpl(getActivity()), true, memberCardNo, validatePin);

            // This analytics event is recorded when the request is sent, before any response
            // arrives.
            FlurryHelper.sendFlurryEvent("Changi Rewards Register Sign Up click", null);
        }
    }

    /**
     * Records whether an identity validation produced a response, tagged with the option chosen by
     * hasNRIC.
     */
    private void sendFlurryEventforValidate(boolean isValid){
        HashMap<String, String> param = new HashMap<String, String>();
        if(hasNRIC){
            param.put("option", "nric");
        }
        else{
            param.put("option", "passport");
        }
        if(isValid){
            param.put("success", "1");
        }
        else{
            param.put("success", "0");
        }

        FlurryHelper.sendFlurryEvent("Changi Rewards Register Card validate click", param);
    }

    /**
     * Replaces this form with CRRegisterFragment, passing the register type, identity choice, both
     * identity fields, the card number (still containing its dashes) and the promo code as
     * arguments.
     */
    private void gointoCRRegisterPage(){
        FragmentManager fragmentManager = getFragmentManager();
        CRRegisterFragment registerFragment;
        if(homeFragment != null){
            registerFragment = CRRegisterFragment.newInstance(homeFragment);
        }
        else {
            registerFragment = CRRegisterFragment.newInstance(myChangiFragment);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("RegisterType", registerType);
        bundle.putBoolean("hasNRIC", hasNRIC);
        bundle.putString("NRIC", edNRIC.getText().toString());
        bundle.putString("Passport", edPassportNo.getText().toString());
        bundle.putString("CardNo", edCardNo.getText().toString());
        bundle.putString(CRRegisterTypeFragment.PROMO_CODE, promoCode);

        registerFragment.setArguments(bundle);

        // Added to the back stack, so Back returns to this form, rebuilt in the identity step.
        fragmentTransaction.replace(R.id.frmRegisterCROneCard, registerFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRValidateMember(String result) {
            super.onCRValidateMember(result);

            try {
                sendFlurryEventforValidate(true);
                JSONObject jsonObject = new JSONObject(result);
                String value = jsonObject.getString("results");
                // The comparison ignores case, so "OK" also passes. The "member exist." branch
                // needs that exact text, including its final period.
                if(value.toLowerCase().equals("ok")){
                    edCardNo.setEnabled(true);
                    edCardNo.setBackgroundDrawable(originalDrawable);

                    edPin.setEnabled(true);
                    edPin.setBackgroundDrawable(originalPinDrawable);

                    edNRIC.setEnabled(false);
                    edNRIC.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));

                    edPassportNo.setEnabled(false);
                    edPassportNo.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));

                    radioNRICYes.setEnabled(false);
                    radioNRICNo.setEnabled(false);

                    isValidate = true;
                }
                else if(value.toLowerCase().equals("member exist.")){
                    Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("This account already exists. Please proceed to login."), getString(R.string.ok_button));
                }
                else{
                    Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Validation fail. Please try again."), getString(R.string.ok_button));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCRValidateCard(String result) {
            super.onCRValidateCard(result);
            // Go into CR Register Page
            gointoCRRegisterPage();
        }

        /**
         * Chooses the dialog by comparing endPoint with the endpoint strings passed to WSHelper in
         * the click handlers. Only this two-argument variant records the failed-validation
         * analytics event.
         */
        @Override
        public void onWSError(String strMessage, String endPoint) {
            super.onWSError(strMessage, endPoint);

            if(endPoint.equals("changi-rewards-validate-member/")){
                sendFlurryEventforValidate(false);
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Validation fail. Please try again."), getString(R.string.ok_button));
            }
            else if(endPoint.equals("changi-rewards-validate-card/")){
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Card number is not found."), getString(R.string.ok_button));
            }
        }

        @Override
        public void onWSError(String strMessage, String endPoint, String messageCode, String messageDetails) {
            super.onWSError(strMessage, endPoint, messageCode, messageDetails);

            if(endPoint.equals("changi-rewards-validate-member/")){
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Validation fail. Please try again."), getString(R.string.ok_button));
            }
            else if(endPoint.equals("changi-rewards-validate-card/")){
                Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Card number is not found."), getString(R.string.ok_button));
            }
        }
    }
}
