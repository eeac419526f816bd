/*
 * Login screen that signs a user in with e-mail and password or with a Facebook account through
 * Gigya, then routes them to the rewards main page, a sign-up flow or back. A typed sign-in goes
 * straight to LoginEvveRiaID. A social sign-in first fills the email, uid, name and provider
 * fields, then asks the server whether that uid must register, must link to an existing account,
 * or can log in. Every web call reports back to a fresh WSListenerImpl, whose callbacks share the
 * fragment's fields: the progress and link dialogs, the linkSocial flag and the caller TAG. A
 * successful login stores the response, fetches the e-card, registers the device and, for accounts
 * linked to rewards, loads the rewards detail before opening the main page.
 */
package com.belnevo.changirewards;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaLoginCallback;
import com.gigya.android.sdk.network.GigyaError;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.belnevo.R;
import com.belnevo.Utils;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.changirewards.fragments.CRRegister2Fragment;
import com.belnevo.changirewards.fragments.CRTSignUpIntro;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.fragments.ChatBotFragment;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.PasswordShowHideWatcherHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SocialDataHelper;
import com.belnevo.main.AppProperties;
import com.belnevo.model.Account;
import com.belnevo.model.MyGigyaAccount;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.belnevo.wslistenerhelper.CRHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CRLoginFragment extends RootFragment {

    /**
     * Sent as the language argument of every web request made from this screen.
     */
    private static final String LANGUAGE = "en";
    /**
     * Filled from the social profile in the Gigya onSuccess callback. They are later copied into
     * the shared social data for sign-up, or sent with an account link update.
     */
    public String email, firstname, lastname, gender, uid;
    /**
     * Stays empty until a Facebook sign-in succeeds. It is sent as social_provider when an account
     * is linked.
     */
    public String socialLoginProvider = "";
    /**
     * Set after the link dialog sends its login request and read when that login response arrives.
     * performLinkSocialWithAccount then clears it, so each submit links at most once.
     */
    private boolean linkSocial = false;
    private View view;
    /**
     * Caller tag set by newInstance. The value "ChatBotFragment" makes a successful login only pop
     * the back stack, and makes onDestroy reload the chat bot web view.
     */
    private String TAG = "";
    /**
     * Holds the helper created for the most recent link-dialog login.
     */
    private WSHelper helperNew;
    /**
     * Link dialog built in the "link" branch of onMobileCheckUID. performLinkSocialWithAccount
     * dismisses it, and it can only run after this dialog has been created.
     */
    private Dialog dialog;
    /**
     * Created in onCreateView, so the eye click handler checks it for null before toggling.
     */
    private PasswordShowHideWatcherHelper passwordWatcherHelper;
    /**
     * Shown when Gigya reports an intermediate load. It is dismissed on a Gigya error, on a
     * success that sends no uid check, or when the uid check answers.
     */
    private ProgressDialog pDialog;

    @BindView(R.id.btnSignIn)
    Button btnSignIn;

    @BindView(R.id.edEmail)
    EditText edEmail;

    @BindView(R.id.edPassword)
    EditText edPassword;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.txtSignUp)
    TextView txtSignUp;

    @BindView(R.id.imgShowHidePass)
    ImageView imgShowHidePass;

    @BindView(R.id.imgChangiRewards)
    ImageView imgChangiRewards;

    @BindView(R.id.imgCR_CRTLogo)
    ImageView imgCR_CRTLogo;

    /**
     * The tag is stored on the instance and is later passed to every fragment this screen opens.
     */
    public static CRLoginFragment newInstance(String tag) {
        CRLoginFragment f = new CRLoginFragment();
        f.TAG = tag;
        return f;
    }

    /******************************
     * Override Method
     ******************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cr_act_login, container, false);
        ButterKnife.bind(this, view);

        // Pads the title bar by the status bar height so its content sits below the status bar.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusBarHeight, 0, 0);

        // Either host activity hides its main menu while this screen is shown.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }
        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }
        setCustomToolbar(view, "", ContextCompat.getColor(getContext(), R.color.background_blue));

        // The same CRT flag also picks which sign-up fragment ClickSignupBtn opens.
        if (Prefs.isEnableCRT()) {
            imgCR_CRTLogo.setVisibility(View.VISIBLE);
            imgChangiRewards.setVisibility(View.GONE);
        } else {
            imgCR_CRTLogo.setVisibility(View.GONE);
            imgChangiRewards.setVisibility(View.VISIBLE);
        }

        // The watcher keeps the password field and the eye icon in step as text changes.
        passwordWatcherHelper = new PasswordShowHideWatcherHelper(edPassword, imgShowHidePass);
        edPassword.addTextChangedListener(passwordWatcherHelper);
        return view;
    }

    @OnClick(R.id.imgShowHidePass)
    void OnClickEye() {
        if (passwordWatcherHelper != null) {
            passwordWatcherHelper.ShowHidePass();
        }
    }

    /******************************
     * On Click
     ******************************/
    @OnClick(R.id.txtForgotPassword)
    void OnClickForgetPassword() {
        // Logs the analytics events first, then opens the reset page in the internal browser,
        // picking the URL by the current language. The link dialog's forgot-password text calls
        // this method too. If no activity can handle the page, a toast is shown instead.
        try {

            AdobeHelper.StartJourney("reset-password");
            AdobeHelper.AddStateActionAA("Forget Password", "forget password", "Login:Forget Password", "Login");

            FlurryHelper.sendFlurryEvent("EvveRia ID Login Forgot Password Click", null);

            if (LocalizationHelper.isEnglish())
                Helpers.openInternalBrowser(getActivity(), AppProperties.getForgetPasswordURL());
            else
                Helpers.openInternalBrowser(getActivity(), AppProperties.getForgetPasswordURL_ZH());

        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getActivity(), "No application can handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
            exception.printStackTrace();
        }
    }

    @OnClick(R.id.btnSignup)
    void ClickSignupBtn() {
        // With CRT enabled, the sign-up intro replaces the content frame; otherwise the register
        // fragment does. Each branch pushes onto the back stack under the fragment's class name,
        // and only the analytics page path differs between them.
        if (Prefs.isEnableCRT()) {
            CRTSignUpIntro fragment = CRTSignUpIntro.newInsatance(TAG);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
            AdobeHelper.AddStateActionAA("SignUp", "SignUp", "Home:CRMain:Login:CR Sign Up", "Login");
        } else {
            CRRegister2Fragment fragment = CRRegister2Fragment.newInstance(TAG);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
            AdobeHelper.AddStateActionAA("SignUp", "SignUp", "Home:CRLogin:SelectCountryNationality", "Login");
        }
        AdobeHelper.StartJourney("SignUp");
    }

    @OnClick(R.id.btnSignIn)
    void CLickSignInBtn() {
        // The keyboard is hidden before the checks, so it closes even when no request is sent.
        Helpers.hideKeyboard(getActivity(), edPassword);
        if (!Utils.checkNetwork(context)) {
            return;
        }
        if (!validateFrom()) {
            return;
        }

        // Sends the field text exactly as typed, while validateFrom checks a copy with whitespace
        // removed. The answer arrives in onLoginEvveRiaID or onWSError.
        new WSHelper("EvveRiaID_Login").LoginEvveRiaID(new WSListenerImpl(getActivity()), edEmail.getText().toString(), edPassword.getText().toString(), LANGUAGE);

    }

    @OnClick(R.id.imgFB)
    void onClickedFacebook() {
        // Nothing happens without a connection, and the helper shows its own alert in that case.
        // Otherwise the keyboard is hidden and Gigya starts a Facebook login with no extra
        // parameters.
        Context context = getActivity();
        if (!Helpers.checkConnectionAndShowAlert(context)) {
            return;
        }
        hideKeyboard();
        Gigya.getInstance(MyGigyaAccount.class).login("facebook", new HashMap<String, Object>(), new GigyaLoginCallback<MyGigyaAccount>() {
            @Override
            public void onIntermediateLoad() {
                super.onIntermediateLoad();
                Timber.d("onIntermediateLoad");
                // The dialog cannot be cancelled by the user. It stays until one of the later
                // callbacks dismisses it.
                pDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), true);
                pDialog.setCancelable(false);
            }

            @Override
            public void onSuccess(MyGigyaAccount account) {

                Timber.d(CRLoginFragment.class.getSimpleName(), new Gson().toJson(account));
                // Email falls back to "" when there is no profile or the profile email is empty.
                // Gender and the two names stay null without a profile.
                email = account.getProfile() != null && !Strings.isNullOrEmpty(account.getProfile().getEmail()) ? account.getProfile().getEmail() : "";
                socialLoginProvider = "facebook";
                uid = account.getUID();
                String uid_signature = account.getUIDSignature();
                // A missing signature timestamp becomes 0, which then keeps the uid check below
                // from being sent.
                Long sig_timestamp = account.getSignatureTimestamp() == null ? 0 : account.getSignatureTimestamp();
                gender = account.getProfile() != null ? account.getProfile().getGender() : null;
                lastname = account.getProfile() != null ? account.getProfile().getLastName() : null;
                firstname = account.getProfile() != null ? account.getProfile().getFirstName() : null;

                // The uid check runs only with a non-empty uid, a signature and a non-zero
                // timestamp. The progress dialog shown in onIntermediateLoad is dismissed here
                // when no check is sent, otherwise in onMobileCheckUID or onError.
                if (!uid.isEmpty() && !Strings.isNullOrEmpty(uid_signature) && (sig_timestamp != 0)) {
                    WSHelper helper = new WSHelper("mobile_check_uid/");
                    // The answer arrives in onMobileCheckUID, which also dismisses the progress
                    // dialog.
                    helper.checkSocialLoginIDExist(new WSListenerImpl(getActivity()), false, uid, email, uid_signature, sig_timestamp, LANGUAGE);
                } else if (pDialog != null) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onError(GigyaError error) {
                // Dismisses the progress dialog and reports the error to the analytics journey.
                Timber.e(CRLoginFragment.class.getSimpleName(), "Error " + error.toString());
                if (pDialog != null)
                    pDialog.dismiss();
                AdobeHelper.OnJourneyError("Subscribe", error.toString());
            }

        });
    }

    /**
     * Uses whichever view currently holds focus. If no view has focus, the keyboard is left as it
     * is.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean validateFrom() {
        String userName = edEmail.getText().toString();
        String password = edPassword.getText().toString();

        String email = userName.replaceAll("\\s+", "");

        if (email.length() > 0 && Helpers.isValidEmail(email)) {
            if (password.length() > 0) {
                return true;
            }
        }

        Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.app_name), local.getNameLocalized("Unable to login. Invalid e-mail or password."), "Try again");
        AdobeHelper.OnJourneyError("Login", "Unable to login. Invalid e-mail or password.");
        return false;
    }

    /**
     * Runs after a link-dialog login succeeds. It closes the dialog, clears the flag, and then
     * sends an account update built from the stored login details plus the social provider, uid
     * and email captured at sign-in.
     */
    private void performLinkSocialWithAccount() {
        dialog.dismiss();
        linkSocial = false;
        Account deviceUserDetailsJSON = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        Timber.d("FROMLOGINCLICK", "" + linkSocial);

        // A new login helper is stored here but not used for the update request below.
        helperNew = new WSHelper("EvveRiaID_Login");

        WSHelper helper = new WSHelper("device_user_details/");
        WSListenerImpl listener = new WSListenerImpl(getActivity());

        RequestParams params = new RequestParams();
        params.put("username", deviceUserDetailsJSON.getEmail());
        params.put("phone_num", deviceUserDetailsJSON.getPhoneNum());
        params.put("timestamp", deviceUserDetailsJSON.getTimestamp());
        params.put("nationality", deviceUserDetailsJSON.getNationality());
        params.put("country_code", deviceUserDetailsJSON.getCountryCode());
        params.put("first_name", deviceUserDetailsJSON.getFirstName());
        params.put("last_name", deviceUserDetailsJSON.getLastName());
        params.put("gender", deviceUserDetailsJSON.getGender());
        params.put("residential_country", deviceUserDetailsJSON.getResidentialCountry());
        params.put("dob", deviceUserDetailsJSON.getDOB());
        params.put("address", deviceUserDetailsJSON.getAddress());
        params.put("postal_code", deviceUserDetailsJSON.getPostalCode());
        params.put("consent", deviceUserDetailsJSON.getConsent());
        params.put("social_provider", socialLoginProvider);
        params.put("social_uid", uid);
        params.put("social_email", email);

        helper.accountUpdate(listener, true, LANGUAGE, params);
    }

    /**
     * Pulls the message from the "detail" field of the JSON details. When that field holds an
     * array, the loop leaves the last element, so ["A","B"] gives "B". If details is null or not
     * JSON, error stays "" and the standard message dialog is shown. The url must be non-null
     * because it is compared below.
     */
    private void showErrorDialog(String details, String url) {

        JSONObject jsonarrayObject;
        String error = "";
        String error_code = "";

        if (details != null) {

            try {
                jsonarrayObject = new JSONObject(details);
                error = jsonarrayObject.getString("detail");

                if (error != null && error.length() > 0) {

                    // getString returns the array's text for an array value, so this bracket test
                    // is what detects a list of messages.
                    if (error.trim().startsWith("[") && error.trim().endsWith("]")) {
                        JSONArray afterHandledErrMsg = jsonarrayObject.getJSONArray("detail");
                        for (int i = 0; i < afterHandledErrMsg.length(); i++) {
                            error = afterHandledErrMsg.get(i).toString();
                        }
                    }
                }

                // error code
                if (jsonarrayObject.has("error_code"))
                    error_code = jsonarrayObject.optString("error_code");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Known server messages are matched ignoring case, with and without a trailing period, and
        // replaced with localized explanations.
        if (error.equalsIgnoreCase("Access denied.")) {
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Unable to login. Invalid e-mail or password."), error_code, local.getNameLocalized("Try again"));
        } else if (error.equalsIgnoreCase("Exceeded maximum number of tries") || error.equalsIgnoreCase("Exceeded maximum number of tries.")) {
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Please note that you have exceeded the maximum number of tries for password entry. Your account is now locked. To regain access to your account, you can either (1) reset your password or (2) wait for 1 hours before logging in to your account"), error_code, local.getNameLocalized("Ok"));
        } else if (error.equalsIgnoreCase("Account locked.") || error.equalsIgnoreCase("Account locked")) {
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Your account has been locked due to inactivity. To regain access to your account, please reset your password."), error_code, local.getNameLocalized("Ok"));
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), error, error_code, local);
        }

        // A failed rewards detail request also leaves this screen by popping the back stack.
        if (url.equalsIgnoreCase("changi-rewards-detail/")) {
            getFragmentManager().popBackStack(); // back to the main fragment
        }

        AdobeHelper.OnJourneyError("Login", error);
    }

    /**
     * Sends the login analytics event with success as "1" or "0" and type "CR".
     */
    private void sentLoginFlurry(boolean success) {
        // FLURRY
        HashMap<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("success", success ? "1" : "0");
        articleParams.put("type", "CR");
        FlurryHelper.sendFlurryEvent("Account_Login", articleParams);
    }

    private void doDeviceRegistration(String userName) {
        // Registers the stored push token with the user name and the saved locale, using "en" when
        // no locale is saved.
        new WSHelper("DEVICEREGISTER").deviceRegistration(new WSListenerImpl(getActivity()), "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), userName, Prefs.getPrefs().getString("LOCAL", "en"));
    }

    /**
     * Requests the e-card for the stored user id, sending the device's ANDROID_ID with it.
     */
    private void getCRECard() {
        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        final String SECURE_ANDROID_ID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        helper.getCRECard(new WSListenerImpl(getActivity()), true, Prefs.getUserID(), SECURE_ANDROID_ID);

    }

    /**
     * Reads results.card_number from the rewards detail response, then stores the card number and
     * the login type, which onChangiRewardsDetailReceived passes as 2. A missing key throws before
     * the type is stored and before any navigation happens. The chat bot caller only pops the back
     * stack; other callers pop and then open the rewards main fragment.
     */
    private void gointoCRMainPage(String result, int type) {

        try {
            JSONObject res = new JSONObject(result);
            JSONObject jsonObject = res.getJSONObject("results");
            Prefs.setCRCardNumber(jsonObject.getString("card_number"));
            Prefs.setCRLogin(type);
            if (TAG.equals("ChatBotFragment")) {
                getFragmentManager().popBackStack();
            } else {
                getFragmentManager().popBackStack(); // back to the main fragment
                CRMainFragment fragment = CRMainFragment.newInstance(TAG);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment);
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the social profile handed to the sign-up fragments.
        SocialDataHelper.getInstance().setSocialData(null);
        Timber.d("DevLog : check cr login view destroy tag is " + TAG);

        // Reloads the chat bot background web view only when the chat bot opened this screen and
        // login details are stored.
        if (TAG.equals("ChatBotFragment") && !Prefs.getCommonLoginDetails().equals("")) {
            ChatBotFragment.loadBackgroundWebView(getActivity(), true);
        }
    }

    /**
     * One listener type serves every request on this screen, and each request gets its own
     * instance. Which callback fires depends on the request, and all of them act on the enclosing
     * fragment's fields.
     */
    private class WSListenerImpl extends WSListener {

        private String type = "";

        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Dismisses the progress dialog first, then branches on the "results" string of the
         * answer: "register", "link" or anything else.
         */
        @Override
        public void onMobileCheckUID(String details, int errorCode) {
            super.onMobileCheckUID(details, errorCode);

            Timber.i(CRLoginFragment.class.getSimpleName(), "" + details);
            Timber.i(CRLoginFragment.class.getSimpleName(), "" + errorCode);

            String status = null;
            try {
                if (pDialog != null)
                    pDialog.dismiss();


                JSONObject jsonObject = new JSONObject(details);
                // A missing "results" field gives "", which falls through to the login branch.
                status = jsonObject.optString("results", "");

                Timber.i(CRLoginFragment.class.getSimpleName(), "Results = " + status);
                // Stores the social profile so the sign-up screens can read it, then opens the
                // same sign-up fragment choice as ClickSignupBtn.
                if (status.equals("register")) {
                    SocialDataHelper.getInstance().setSocialData(new SocialDataHelper.SData(email, gender, firstname, lastname, uid, socialLoginProvider));
                    if (Prefs.isEnableCRT()) {
                        CRTSignUpIntro fragment = CRTSignUpIntro.newInsatance(CRLoginFragment.this.TAG);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frameLayout, fragment);
                        transaction.addToBackStack(fragment.getClass().getName());
                        transaction.commit();
                    } else {
                        CRRegister2Fragment fragment = CRRegister2Fragment.newInstance(CRLoginFragment.this.TAG);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frameLayout, fragment);
                        transaction.addToBackStack(fragment.getClass().getName());
                        transaction.commit();
                    }

                } else if (status.equals("link")) {
                    // Asks for the existing account's password so the social uid can be attached
                    // to it. The dialog fills the width, and its own layout draws the visible
                    // frame.
                    dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.custom_dialog_link_social_login);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
                    final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
                    final TextView forgetPassword = (TextView) dialog.findViewById(R.id.txtforgot);

                    // The e-mail is prefilled from the social profile and can be edited.
                    etEmail.setText(email);
                    forgetPassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OnClickForgetPassword();
                        }
                    });
                    final Button btnLink = (Button) dialog.findViewById(R.id.btnLink);
                    btnLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing is sent unless both fields are filled. The flag is set
                            // afterwards, and onLoginEvveRiaID reads it when the login answer
                            // arrives.
                            if (!etEmail.getText().toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {
                                helperNew = new WSHelper("EvveRiaID_Login");
                                WSListenerImpl listener = new WSListenerImpl(getActivity());
                                helperNew.LoginEvveRiaID(listener, etEmail.getText().toString(), etPassword.getText().toString(), LANGUAGE);
                                linkSocial = true;
                            }
                        }
                    });
                    final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing hides the keyboard, dismisses the dialog and logs out of
                            // Gigya, which ends the social session without linking.
                            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            dialog.dismiss();
                            Gigya.getInstance().logout();
                        }
                    });
                    // Touches outside the dialog do not close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                } else {
                    // Any other status is handled as a ready login response.
                    onLoginEvveRiaID(details, errorCode);
                }

            } catch (Exception e) {
                Timber.d(CRLoginFragment.class.getSimpleName() + ":CHECK SL ID ", "" + e);
                // Only a parse failure falls back to treating details as a login response.
                if (status == null) {
                    onLoginEvveRiaID(details, errorCode);
                }
            }

        }

        /**
         * A null response does nothing. Otherwise the order is: store the response, clear the
         * older account data, delete any local account rows, rebuild the account from the stored
         * response, request the e-card, register the device, link the social account if flagged,
         * then route by account state.
         */
        @Override
        public void onLoginEvveRiaID(String s, int errorCode) {
            super.onLoginEvveRiaID(s, errorCode);

            if (s != null) {
                Timber.d("DevLog", "onLoginEvveRiaID : " + s);

                // Must be stored before getDeviceUserDetailsJSON, which reads it back from Prefs.
                Prefs.setCommonLoginDetails(s);
                Prefs.setMyChangiOldAccData("");


                try {
                    final AccountDataHandler handler = new AccountDataHandler(CRLoginFragment.this.context);
                    // Any failure while removing old local account rows is printed and ignored, so
                    // the login still continues.
                    if (handler.getAccountCount() > 0) {
                        handler.deleteAccount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                Account deviceUserDetailsJSON = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                Log.v("trackA " + deviceUserDetailsJSON.toString(), "account");

                getCRECard();

                doDeviceRegistration(deviceUserDetailsJSON.getEmail());

                if (linkSocial) {
                    performLinkSocialWithAccount();
                }

                // An active account that is linked to rewards loads the rewards detail, and
                // onChangiRewardsDetailReceived finishes the login from there.
                if (deviceUserDetailsJSON.isActive()) {
                    // go to CR page

                    // Then check is this one changiid linked tp CR id ?
                    if (Prefs.isLinkedEvveRiaIDWithCR()) {

                        WSHelper helper = new WSHelper("changi-rewards-detail/");
                        WSListenerImpl listener = new WSListenerImpl(getActivity());
                        helper.getChangiRewardsDetail(listener, true, 1, 10);

                    } else {
                        // An active but unlinked account returns to the chat bot when called from
                        // there. Otherwise it passes the age check and opens sign-up, where a
                        // residential country of "ID" gets the intro and any other country gets
                        // the register form. An account that fails the age check just pops the
                        // back stack.
                        if (CRLoginFragment.this.TAG.equals("ChatBotFragment")) {

                            getFragmentManager().popBackStack(); // back to the main fragment
                        }

                        else {

                            if (CRHelper.CheckAge(getActivity(), CRLoginFragment.this.local)) {
                                if (deviceUserDetailsJSON.getResidentialCountry().equals("ID")) {

                                    getFragmentManager().popBackStack(); // back to the main fragment
                                    CRTSignUpIntro fragment = CRTSignUpIntro.newInsatance(CRLoginFragment.this.TAG);
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.replace(R.id.frameLayout, fragment);
                                    transaction.addToBackStack(fragment.getClass().getName());
                                    transaction.commit();

                                } else {
                                    getFragmentManager().popBackStack(); // back to the main fragment

                                    CRRegister2Fragment fragment = CRRegister2Fragment.newInstance(CRLoginFragment.this.TAG);
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.replace(R.id.frameLayout, fragment);
                                    transaction.addToBackStack(fragment.getClass().getName());
                                    transaction.commit();

                                }
                            } else {
                                getFragmentManager().popBackStack(); // back to the main fragment

                            }
                        }


                        //adobe : complete the login procedure
                        AdobeHelper.CompleteLoginJourney(deviceUserDetailsJSON.getEmail(), getCRTierStatus(Prefs.getCrOfflineData()));
                    }

                } else {
                    // account not activated yet

                    getFragmentManager().popBackStack(); // back to the main fragment

                    // An inactive account returns to the previous screen and is asked to use the
                    // verification e-mail.
                    Helpers.showCustomErrorDialog(getActivity(), "", CRLoginFragment.this.local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), getString(R.string.ok_button));
                }
            }
        }

        @Override
        public void onChangiRewardsDetailReceived(String result) {
            super.onChangiRewardsDetailReceived(result);
            Prefs.setCrOfflineData(result);
            // sent to flurry
            sentLoginFlurry(true);

            Timber.d("DevLog", "onChangiRewardsDetailReceived result : " + result);

            //adobe : complete the login procedure
            Account deviceUserDetailsJSON = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            Timber.d("DevLog : tier >> " + getCRTierStatus(Prefs.getCrOfflineData()));
            AdobeHelper.CompleteLoginJourney(deviceUserDetailsJSON.getEmail(), getCRTierStatus(Prefs.getCrOfflineData()));

            gointoCRMainPage(result, 2);
        }

        /**
         * Reads results.tier.status from the JSON. Any missing level or invalid JSON gives "", for
         * example {"results":{"tier":{"status":"Gold"}}} gives "Gold".
         */
        private String getCRTierStatus(String receiveData) {
            String status = "";
            try {
                JSONObject main_array = new JSONObject(receiveData);
                JSONObject results_object = main_array.getJSONObject("results");
                JSONObject tier_object = results_object.getJSONObject("tier");
                status = tier_object.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        public void onWSError(String details, String ur) {
            super.onWSError(details, ur);

            if (ur.equalsIgnoreCase("changi-rewards-detail/")) {

                // sent to flurry
                sentLoginFlurry(false);
            }

            showErrorDialog(details, ur);
        }

        @Override
        public void onWSError(String error, String url, String errorCode, String PageURL) {
            super.onWSError(error, url, errorCode, PageURL);

            if (url.equalsIgnoreCase("changi-rewards-detail/")) {

                // sent to flurry
                sentLoginFlurry(false);
            }

            showErrorDialog(error, url);
        }
    }
}
